/*
 * Keeps the current user both in memory and in the user_info shared preferences, and sends login,
 * logout and registration requests. The constructor loads the stored fields into a new model, so
 * getCurrentUser returns a model even before login, with empty strings where nothing was saved.
 * initUser is where models are built: the role picks the class, the fields are copied in, and push
 * is resumed with the device id as alias. Login state is judged from the stored preferences, not
 * from the in-memory user. The network methods return the raw reply string and let IO errors
 * propagate to the caller.
 */
package com.daltalia.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;

import cn.jpush.android.api.JPushInterface;

import com.daltalia.App;
import com.daltalia.model.CaiFanModel;
import com.daltalia.model.CanGuanModel;
import com.daltalia.model.User;
import com.daltalia.util.AppUtil;
import com.daltalia.view.third.JPushControl;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;

/**
 * 用户逻辑部分
 * 登录，注册
 * @method isLogin 判断当前用户是否登录
 * @method login 登录方法
 */
public class UserService extends BaseService {
	private App mApp;
	/**
	 * Replaced by every initUser call and by setUser; the save and clear methods do their work
	 * only while it is non-null.
	 */
	private User mUser;

	public UserService() {
		mApp = App.getInstance();
		loadUserFromPreferences();
	}

	/**
	 * Logged in means a stored username or phone plus a stored tokenid. For example, an empty
	 * username with Phone and tokenid set gives true, while any state without tokenid gives false.
	 */
	public boolean isLogin() {
		SharedPreferences sp = mApp.getContext().getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		boolean ret = (!"".equals(sp.getString("username", "")) || !"".equals(sp
				.getString("Phone", "")))
				&& !"".equals(sp
						.getString("tokenid", ""));
		return ret;
	}

	public boolean isVerify() {
		SharedPreferences sp = mApp.getContext().getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return sp.getBoolean("IsVerify", false);
	}

	/**
	 * Only the password is URL-encoded as UTF-8. The device type is fixed to android, and the raw
	 * reply is returned for the caller to parse.
	 */
	public String login(String phone, String passwd, String utype,
			String deviceid) throws ClientProtocolException, IOException {
		String url = HanNongSite.generateRequestUrl(HanNongSite.Login,
				new String[] { "username", phone, "password", URLEncoder.encode(passwd, "utf-8"),
						"usertype", utype, "deviceid", deviceid, "devicetype",
						"android" });
		return HanNongSite.getInstance().httpRequest(url);
	}

	public String logout(String userid, String tokenid)
			throws ClientProtocolException, IOException {
		String url = HanNongSite.generateRequestUrl(HanNongSite.Logout,
				new String[] { "userid", userid, "tokenid", tokenid });
		return HanNongSite.getInstance().httpRequest(url);
	}

	public User initUser(String userid, String username, String nickname,
			String phone, int sex, String tokenid, String avatar,
			String deviceid, int roleid, boolean isSave) {
		return initUser(userid, username, nickname, phone, sex, tokenid, avatar,
				deviceid, roleid, null, isSave);
	}

	/**
	 * Role_CaiFan builds a CaiFanModel and every other role a CanGuanModel. Push is resumed on
	 * each call, including the one made while loading preferences. The alias is set only when
	 * AppUtil does not report the device id as empty.
	 */
	public User initUser(String userid, String username, String nickname,
			String phone, int sex, String tokenid, String avatar,
			String deviceid, int roleid, Location location, boolean isSave) {
		switch (roleid) {
		case User.Role_CaiFan:
			mUser = new CaiFanModel();
			break;
		default:
			mUser = new CanGuanModel();
			break;
		}
		if (mUser != null) {
			mUser.mUserID = userid;
			mUser.mUserName = username;
			mUser.mNickName = nickname;
			mUser.mTokenID = tokenid;
			mUser.mPhone = phone;
			mUser.mAvatar = avatar;
			mUser.mRole = roleid;
			mUser.mDeviceID = deviceid;
			mUser.mSex = sex;
			// With isSave false the preferences are left as they were, which is how
			// loadUserFromPreferences rebuilds the user without rewriting them.
			if (isSave) {
				saveUserToPreferences();
			}
			JPushInterface.resumePush(App.getInstance().getApplicationContext());
			if (!AppUtil.isEmpty(deviceid)) {
				JPushControl.create().setAlias(deviceid);
			}
		}
		return mUser;
	}

	public void saveUserToPreferences() {
		if (mUser != null) {
			SharedPreferences sp = mApp.getContext().getSharedPreferences(
					"user_info", Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString("userid", mUser.mUserID);
			editor.putString("username", mUser.mUserName);
			editor.putString("nickname", mUser.mNickName);
			editor.putString("Phone", mUser.mPhone);
			editor.putInt("Sex", mUser.mSex);
			editor.putString("tokenid", mUser.mTokenID);
			editor.putString("avatar", mUser.mAvatar);
			editor.putString("DeviceID", mUser.mDeviceID);
			editor.putInt("roleid", mUser.mRole);
			editor.commit();
		}
	}

	public void clearUser() {
		if (mUser != null) {
			SharedPreferences sp = mApp.getContext().getSharedPreferences(
					"user_info", Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			// username and Phone stay stored, but removing tokenid is enough to make isLogin
			// return false. The in-memory mUser keeps its old fields, and ShowGuide is untouched.
			editor.remove("userid");
			editor.remove("nickname");
			editor.remove("Sex");
			editor.remove("tokenid");
			editor.remove("avatar");
			editor.remove("roleid");
			editor.remove("DeviceID");
			editor.remove("IsVerify");
			editor.remove("PayType");
			editor.commit();
		}
	}

	public void clearPayType() {
		if (mUser != null) {
			SharedPreferences sp = mApp.getContext().getSharedPreferences(
					"user_info", Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.remove("IsVerify");
			editor.remove("PayType");
			editor.commit();
		}
	}

	/**
	 * Missing keys fall back to empty strings, sex 2 and role Role_CanGuan. With nothing stored,
	 * this builds a CanGuanModel with empty fields.
	 */
	public void loadUserFromPreferences() {
		SharedPreferences sp = mApp.getContext().getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		String userid = sp.getString("userid", "");
		String username = sp.getString("username", "");
		String nickname = sp.getString("nickname", "");
		String phone = sp.getString("Phone", "");
		int sex = sp.getInt("Sex", 2);
		String tokenid = sp.getString("tokenid", "");
		String avatar = sp.getString("avatar", "");
		String deviceid = sp.getString("DeviceID", "");
		int roleid = sp.getInt("roleid", User.Role_CanGuan);
		sp.getInt("PayType", 0);
		sp.getBoolean("IsVerify", false);
		initUser(userid, username, nickname, phone, sex, tokenid, avatar,
				deviceid, roleid, false);
	}

	public User getCurrentUser() {
		return mUser;
	}

	/**
	 * Replaces the in-memory user without writing anything to preferences.
	 */
	public void setUser(User mUser) {
		this.mUser = mUser;
	}

	// 保存电话号码
	public boolean savePhone(String phone) {
		// Writes only to preferences; mUser keeps its old phone until loadUserFromPreferences runs
		// again. Returns commit's success flag, as the other save methods do.
		SharedPreferences sp = mApp.getContext().getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("Phone", phone);
		return edit.commit();
	}
	// 保存是否实名认证
	public boolean saveVerify(boolean Isverify) {
		SharedPreferences sp = mApp.getContext().getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean("IsVerify", Isverify);
		return edit.commit();
	}

	/**
	 * 保存昵称
	 * @param nickname
	 */
	public boolean saveNickName(String nickname) {
		// As with savePhone, mUser's nickname is not updated here.
		SharedPreferences sp = mApp.getContext().getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("nickname", nickname);
		return edit.commit();
	}
	
	
	/**
	 * Writes nickname, sex and pay type in a single commit; none of these fields on mUser change.
	 */
	public boolean saveRes(String nickname, int sex, int paytype) {
		SharedPreferences sp = mApp.getContext().getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("nickname", nickname);
		edit.putInt("Sex", sex);
		edit.putInt("PayType", paytype);
		return edit.commit();
	}

	public boolean savePayType(int paytype) {
		SharedPreferences sp = mApp.getContext().getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("PayType", paytype);
		return edit.commit();
	}

	/**
	 * Returns 0 when no pay type is stored, including after clearUser or clearPayType removed it.
	 */
	public int getPayType() {
		SharedPreferences sp = mApp.getContext().getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return sp.getInt("PayType", 0);
	}

	// 注册
	public String register(String username, String phone, String password,
			String varcode, String usertype) throws ClientProtocolException,
			IOException {
		// Registration fixes regtype to 0 and sex to 2, the same sex value loadUserFromPreferences
		// uses as its default. Only the password is URL-encoded.
		String url = HanNongSite.generateRequestUrl(HanNongSite.Register,
				new String[] { "username", username, "phone", phone,
						"password", URLEncoder.encode(password, "utf-8"), "valicode", varcode, "regtype",
						"0", "usertype", usertype, "sex", "2" });
		return HanNongSite.getInstance().httpRequest(url);
	}
	
	public void setShowGuide(boolean val) {
		SharedPreferences sp = mApp.getContext().getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean("ShowGuide", val);
		edit.commit();
	}

	/**
	 * Defaults to true, so the guide shows until setShowGuide(false) is called.
	 */
	public boolean isShowGuide() {
		SharedPreferences sp = mApp.getContext().getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return sp.getBoolean("ShowGuide", true);
	}
}
