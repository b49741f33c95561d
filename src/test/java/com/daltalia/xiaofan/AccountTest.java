/*
 * Tests the account features against the test server in two layers. A few tests call UserService
 * directly and read its JSON replies. The rest drive the screens through screen, wait for each
 * expected toast, and then check the outcome in UserService or on the server. server.smsCode
 * yields the code the server sent, so a test can type it or a code sure to differ. Several tests
 * change the vendor's password, phone, name or images while others log in with the originals, so
 * each test depends on starting from the server's initial data.
 */
package com.daltalia.xiaofan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.daltalia.App;
import com.daltalia.service.HanNongSite;
import com.daltalia.service.UserService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AccountTest extends AppCase {

    /**
     * A phone distinct from the vendor's, used both to register a new account and as the target of
     * the rebind.
     */
    private static final String NEW_PHONE = "13900000009";

    // ---- the service layer against the server

    @Test
    public void loginServiceReturnsTheVendorOrTheServersMessage() throws Exception {
        JSONObject ok = new JSONObject(users().login(VENDOR_PHONE, VENDOR_PASSWORD, "2", ""));
        // In these replies status 1 means success and -1 failure, with the reason in msg.
        assertEquals(1, ok.getInt("status"));
        JSONObject data = ok.getJSONObject("data");
        assertEquals("zhangsan", data.getString("username"));
        assertEquals("张三", data.getString("nickname"));
        assertEquals(VENDOR_PHONE, data.getString("phone"));
        assertEquals(2, data.getInt("usertype"));
        // Only the presence of a token is checked, since its value is not fixed.
        assertFalse(data.getString("tokenid").isEmpty());

        JSONObject wrong = new JSONObject(users().login(VENDOR_PHONE, "654321", "2", ""));
        assertEquals(-1, wrong.getInt("status"));
        assertEquals("用户名或密码错误", wrong.getString("msg"));
    }

    @Test
    public void registerServiceWithTheSentCodeMakesAnAccountThatLogsIn() throws Exception {
        // newAccount requests a code first and registers with password abc123, which is what logs
        // in here.
        newAccount("lisi01", NEW_PHONE);
        JSONObject login = new JSONObject(users().login(NEW_PHONE, "abc123", "2", ""));
        assertEquals(1, login.getInt("status"));
        assertEquals("lisi01", login.getJSONObject("data").getString("username"));
    }

    // ---- the jobs through the screens

    @Test
    public void registerRejectsAWrongCodeThenLogsTheNewAccountIn() {
        toMain();
        screen.tap("tabPerson", 1);
        screen.tap("txtRegister", 1);
        screen.type("editUserName", "lisi01");
        screen.type("editPhone", NEW_PHONE);
        screen.tap("btnSendCode", 1);
        toast("验证码已发送，请注意查收");
        // wrongCode returns a six-digit code other than the one sent, so this first try must fail.
        screen.type("editVerifycode", wrongCode(NEW_PHONE));
        // The password contains a space; the successful register further on shows the form accepts
        // it.
        screen.type("editPassword", "abc 123");
        screen.tap("btnRegister", 1);
        toast("验证码错误");

        // Only the code is retyped, and the other fields keep their values; success logs the new
        // account in and asks for the merchant details.
        screen.type("editVerifycode", server.smsCode(NEW_PHONE));
        screen.tap("btnRegister", 1);
        toast("请先完善商户资料");
        assertEquals(NEW_PHONE, users().getCurrentUser().mPhone);
        assertNotNull(screen.find("完善资料", 1));
    }

    @Test
    public void loginChecksItsFieldsThenOpensTheMainScreenAndSetsThePushAlias() {
        // Gives the shadowed telephony service a device id before the app starts.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        toMain();
        screen.tap("tabPerson", 1);
        // The checks come in this order: empty phone, a phone too short, a password under six
        // characters, and then the server's wrong-password reply.
        screen.type("editPhone", "");
        screen.tap("btnLogin", 1);
        toast("请输入用户名或手机号");
        screen.type("editPhone", "1380000");
        screen.tap("btnLogin", 1);
        toast("请输入正确的手机号");
        screen.type("editPhone", VENDOR_PHONE);
        screen.type("editPassword", "123");
        screen.tap("btnLogin", 1);
        toast("输入的密码需6位以上");
        screen.type("editPassword", "654321");
        screen.tap("btnLogin", 1);
        toast("用户名或密码错误");

        screen.type("editPassword", VENDOR_PASSWORD);
        screen.tap("btnLogin", 1);
        screen.waitFor("tabHome");
        assertTrue(users().isLogin());
        assertTrue(users().isVerify());
        // The first log line under the jpush tag shows the push tag and alias were set after
        // login.
        assertEquals("Set tag and alias success", ShadowLog.getLogsForTag("jpush").get(0).msg);
        screen.tap("tabPerson", 1);
        screen.waitFor("张三");
        assertNotNull(screen.find("已登录", 1));
    }

    @Test
    public void logoutFromSettingsKeepsThePhoneForTheNextLogin() throws Exception {
        openSettings();
        screen.tap("btnLogout", 1);
        toast("已退出登录");
        // Two idle passes let the logout finish before the state is checked.
        screen.idle();
        screen.idle();
        assertFalse(users().isLogin());
        assertNull(screen.find("btnLogin", 1));

        screen.tap("tabPerson", 1);
        // The logged-out login screen still has the phone filled in.
        assertEquals(VENDOR_PHONE, screen.text("editPhone", 1));
    }

    @Test
    public void forgotPasswordChecksTheCodeAndTheRepeatThenSetsANewOne() throws Exception {
        toMain();
        screen.tap("tabPerson", 1);
        screen.tap("forgetpsw", 1);
        screen.type("editPhone", VENDOR_PHONE);
        screen.tap("btnGetCode", 1);
        toast("验证码已发送");
        screen.type("editValicode", wrongCode(VENDOR_PHONE));
        screen.tap("btnEnter", 1);
        toast("验证码错误");
        screen.type("editValicode", server.smsCode(VENDOR_PHONE));
        screen.tap("btnEnter", 1);
        toast("验证成功");

        screen.type("edBindingPhone", VENDOR_PHONE);
        screen.type("edNewPwd", "new 456");
        screen.type("edConfigPwd", "new457");
        screen.tap("txtSubmitPwd", 1);
        // The mismatched repeat is reported as an error on the confirm field, not as a toast.
        assertEquals("两次输入的密码不一致", String.valueOf(((EditText) screen.find("edConfigPwd", 1)).getError()));
        screen.type("edConfigPwd", "new 456");
        // A phone other than the verified one is refused, even with matching passwords.
        screen.type("edBindingPhone", NEW_PHONE);
        screen.tap("txtSubmitPwd", 1);
        toast("请先验证手机号码");
        screen.type("edBindingPhone", VENDOR_PHONE);
        screen.tap("txtSubmitPwd", 1);
        toast("密码重置成功，请用新密码登录");

        screen.type("editPhone", VENDOR_PHONE);
        screen.type("editPassword", VENDOR_PASSWORD);
        screen.tap("btnLogin", 1);
        // After the reset the old password fails, while the new one, space included, logs in.
        toast("用户名或密码错误");
        screen.type("editPassword", "new 456");
        screen.tap("btnLogin", 1);
        screen.waitFor("tabHome");
        assertTrue(users().isLogin());
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheRepeatThenAsksForLogin() throws Exception {
        toMain();
        login(VENDOR_PHONE, VENDOR_PASSWORD);
        screen.tap("tabPerson", 1);
        screen.tap("safeContainer", 1);
        screen.tap("pwdContainer", 1);
        screen.tap("btnFindPwd", 1);
        // From change-password, the forgot-password link opens with the current phone filled in,
        // and back returns here.
        assertEquals(VENDOR_PHONE, screen.text("editPhone", 1));
        screen.back();

        // The old password is wrong and the repeat differs, yet the mismatch toast comes first, so
        // the repeat is checked before the old password.
        screen.type("editOldPwd", "654321");
        screen.type("editNewPwd", "new456");
        screen.type("editReNewPwd", "new457");
        screen.tap("btnAlterPwd", 1);
        toast("2次输入的新密码不相同,请重新输入");
        screen.type("editReNewPwd", "new456");
        screen.tap("btnAlterPwd", 1);
        toast("原密码错误");
        screen.type("editOldPwd", VENDOR_PASSWORD);
        screen.tap("btnAlterPwd", 1);
        toast("密码修改成功，请重新登录");
        screen.waitFor("btnLogin");

        // The same result is confirmed through the service: the old password is refused and the
        // new one accepted.
        assertEquals(-1, new JSONObject(users().login(VENDOR_PHONE, VENDOR_PASSWORD, "2", "")).getInt("status"));
        assertEquals(1, new JSONObject(users().login(VENDOR_PHONE, "new456", "2", "")).getInt("status"));
    }

    @Test
    public void changeTheBoundPhoneAfterThePasswordAndACodeToTheNewPhone() throws Exception {
        toMain();
        login(VENDOR_PHONE, VENDOR_PASSWORD);
        screen.tap("tabPerson", 1);
        screen.tap("safeContainer", 1);
        screen.tap("phoneContainer", 1);
        assertEquals(VENDOR_PHONE, screen.text("phone", 1));
        screen.tap("btnEnter", 1);
        // The account password must be confirmed before a new phone can be entered.
        screen.type("editPwd", "654321");
        screen.tap("btnNext", 1);
        toast("密码错误");
        screen.type("editPwd", VENDOR_PASSWORD);
        screen.tap("btnNext", 1);
        toast("验证成功");

        screen.type("editNewPhone", NEW_PHONE);
        screen.tap("btnGetCode", 1);
        toast("验证码已发送，请注意查收");
        screen.type("editValicode", server.smsCode(NEW_PHONE));
        screen.tap("btnEnter", 1);
        toast("手机号绑定成功");
        assertEquals(NEW_PHONE, users().getCurrentUser().mPhone);
        // The rebound phone logs in with the unchanged password.
        assertEquals(1, new JSONObject(users().login(NEW_PHONE, VENDOR_PASSWORD, "2", "")).getInt("status"));
    }

    @Test
    public void personTabShowsCountsAndTakesAnAvatarFromTheGallery() throws Exception {
        toMain();
        login(VENDOR_PHONE, VENDOR_PASSWORD);
        screen.tap("tabPerson", 1);
        // Waiting for the message count 7 ensures the counts have loaded before they are read.
        screen.waitFor("7");
        assertEquals("3", screen.text("orderNum", 1));
        assertEquals("7", screen.text("msgNum", 1));
        assertEquals(View.VISIBLE, screen.find("redspot", 1).getVisibility());

        screen.tap("imgAvatar", 1);
        screen.tap("从相册选择", 1);
        // Two results are needed: the first answers the gallery pick, the second the crop.
        screen.result(png());
        screen.result(png());
        toast("修改头像成功");
        assertTrue(avatarOnServer().contains("/files/"));
    }

    @Test
    public void avatarFromTheCameraLeavesTheStoreImageAfterAVisitToBaseInfo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openBaseInfo();
        // Two backs lead from base info through settings to the person tab, where the avatar is.
        screen.back();
        screen.back();

        screen.tap("imgAvatar", 1);
        screen.tap("拍照", 1);
        screen.result(png());
        // The crop returns an image 20 wide against the camera's 40, so the width checked below
        // shows which image was uploaded.
        screen.result(png(20));
        toast("修改头像成功");
        // The avatar change leaves the store image at its initial value.
        assertEquals("img/store-zhangji.png", server.storeOf(VENDOR_PHONE).getString("imgurl"));
        assertTrue(avatarOnServer().contains("/files/"));
        assertEquals(20, ImageIO.read(new URL(avatarOnServer())).getWidth()); // the cropped photo, not the camera's
    }

    @Test
    public void storeImageFromTheCameraIsTheCroppedPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openBaseInfo();

        // The camera closed without a photo: nothing is cropped.
        screen.tap("layoutstroeimg", 1);
        screen.tap("拍照", 1);
        // The camera's request is answered with RESULT_CANCELED and no data, and afterwards no
        // crop activity has been started.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        screen.idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // An 80-pixel photo cropped to the 40-pixel png().
        screen.tap("layoutstroeimg", 1);
        screen.tap("拍照", 1);
        screen.result(png(80));
        screen.result(png());
        // The 80-pixel photo went to the crop, which returned 40 pixels, so a 40-wide upload shows
        // the cropped image is the one stored; hannong.site is prepended because the stored path
        // is relative.
        assertEquals(40, ImageIO.read(new URL(System.getProperty("hannong.site") + uploadedStoreImage())).getWidth());
    }

    @Test
    public void baseInfoShowsTheStoreChangesItsImageAndEditsTheName() throws Exception {
        openBaseInfo();
        assertEquals("城南农贸市场A区12号", screen.text("txtStoreAddress", 1));
        assertEquals("6222020200112233445", screen.text("txtBankNum", 1));

        screen.tap("layoutstroeimg", 1);
        screen.tap("从相册选择", 1);
        screen.result(png());
        screen.result(png());
        // An uploaded image is stored as a path under files/, unlike the initial one.
        assertTrue(uploadedStoreImage().startsWith("files/"));

        screen.tap("btnEdit", 1);
        screen.type("txtName", "张小三");
        // Cancelling and choosing 放弃 throws the edit away and restores the name.
        screen.tap("btnCancel", 1);
        screen.tap("放弃", 1);
        assertEquals("张三", screen.text("txtName", 1));
        screen.tap("btnEdit", 1);
        screen.type("txtName", "张小三");
        screen.tap("btnSave", 1);
        screen.tap("保存", 2);
        toast("资料保存成功");
        assertEquals("张小三", screen.text("txtName", 1));
        // The new name is what the server now returns as nickname.
        assertEquals("张小三", new JSONObject(users().login(VENDOR_PHONE, VENDOR_PASSWORD, "2", ""))
                .getJSONObject("data").getString("nickname"));
    }

    @Test
    public void feedbackAsksForTextThenSendsIt() {
        openSettings();
        screen.tap("noteContainer", 1);
        screen.tap("btnSubmit", 1);
        // Empty feedback is refused before anything is sent.
        toast("请输入你宝贵的意见或者建议");
        screen.type("feedbackContent", "希望增加夜间配送，谢谢! OK");
        screen.tap("btnSubmit", 1);
        toast("感谢您的反馈");
        // After sending, the screen is back on settings.
        assertNotNull(screen.find("safeContainer", 1));
    }

    @Test
    public void settingsShowVersionAboutHelpHotlineAndUpdate() throws Exception {
        openSettings();
        assertEquals("1.0", screen.text("txtCode", 1));
        screen.tap("aboutUsContainer", 1);
        // About-us shows the app name and the version separated by a tab.
        assertEquals("禾田电商\t1.0", screen.text("txtCode", 1));
        screen.back();

        screen.tap("helpContainer", 1);
        // The shadow WebView records the last URL it loaded, and fetching that URL checks the page
        // content itself.
        String help = shadowOf((WebView) screen.find("webView", 1)).getLastLoadedUrl();
        assertEquals(HanNongSite.HelpCenter, help);
        assertTrue(HanNongSite.getInstance().httpRequest(help).contains("如何上架商品"));
        screen.back();

        screen.tap("hotlineContainer", 1);
        assertEquals("10086", screen.text("hotline", 1));
        screen.tap("一键拨打", 1);
        // The dial button starts an ACTION_CALL intent carrying the hotline number.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        screen.tap("appContainer", 1);
        // The update check reports the current version as the latest.
        toast("已是最新版本");
    }

    @Test
    public void anExpiredTokenOpensTheLoginScreen() throws Exception {
        toMain();
        login(VENDOR_PHONE, VENDOR_PASSWORD);
        screen.waitFor("tabHome");
        // A second login through the service, outside the app, leaves the app holding a superseded
        // token, which its next request from the person tab reports as expired.
        users().login(VENDOR_PHONE, VENDOR_PASSWORD, "2", "");
        screen.tap("tabPerson", 1);
        toast("登录已过期，请重新登录");
        screen.waitFor("btnLogin");

        screen.tap("forgetpsw", 1); // the app still sends its expired token with the phone check
        screen.type("editPhone", VENDOR_PHONE);
        screen.tap("btnGetCode", 1);
        toast("验证码已发送");
        screen.type("editValicode", server.smsCode(VENDOR_PHONE));
        screen.tap("btnEnter", 1);
        toast("验证成功");
    }

    // ---- helpers

    private static UserService users() {
        return App.getInstance().getUserService();
    }

    /** An account made through the service with the code the server sent; password abc123. */
    private void newAccount(String name, String phone) throws Exception {
        // The code is requested first, so smsCode has the code just sent to this phone.
        call(HanNongSite.GetValiCode, "phone", phone);
        JSONObject reply = new JSONObject(users().register(name, phone, "abc123", server.smsCode(phone), "2"));
        // The reply text serves as the assertion message, so a failure shows the server's answer.
        assertEquals(reply.toString(), 1, reply.getInt("status"));
    }

    /** A six-digit code other than the one the server sent to phone. */
    private String wrongCode(String phone) {
        // E.g. a sent 000000 gives 111111, and any other code gives 000000.
        return server.smsCode(phone).equals("000000") ? "111111" : "000000";
    }

    private static JSONObject call(String url, String... params) throws Exception {
        // params alternate names and values, as in "phone", phone.
        return new JSONObject(HanNongSite.getInstance().httpRequest(HanNongSite.generateRequestUrl(url, params)));
    }

    /** Logged in as the vendor, through 我的 to 设置. */
    private void openSettings() {
        toMain();
        login(VENDOR_PHONE, VENDOR_PASSWORD);
        screen.tap("tabPerson", 1);
        screen.tap("setting", 1);
    }

    /** Logged in as the vendor, through 我的 → 设置 to the store's base info. */
    private void openBaseInfo() {
        openSettings();
        screen.tap("infoContainer", 1);
        screen.waitFor("张记蔬菜档");
    }

    /** Idles, at most ten times, until the store's image is an uploaded file; its path on the server. */
    private String uploadedStoreImage() throws Exception {
        // Stops early once the path starts with files/; after ten idles it returns the stored path
        // either way.
        for (int i = 0; i < 10 && !server.storeOf(VENDOR_PHONE).getString("imgurl").startsWith("files/"); i++) {
            screen.idle();
        }
        return server.storeOf(VENDOR_PHONE).getString("imgurl");
    }

    private String avatarOnServer() throws Exception {
        // A fresh login returns the avatar URL under the key "avator".
        return new JSONObject(users().login(VENDOR_PHONE, VENDOR_PASSWORD, "2", "")).getJSONObject("data").getString("avator");
    }


    /** Idles until this toast shows, at most about 15 seconds. */
    private void toast(String text) {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            // Toasts are gathered across passes, so one that appeared on an earlier pass still
            // counts.
            seen.addAll(screen.newToasts());
            if (seen.contains(text)) {
                return;
            }
            screen.idle();
        }
        // The failure lists every toast seen and dumps the screen.
        fail("no toast " + text + ", saw " + seen + "\n" + screen.show());
    }

    private static File png() throws Exception {
        return png(40);
    }

    /** A png this many pixels wide, at 5:2. */
    private static File png(int width) throws Exception {
        File file = File.createTempFile("photo", ".png");
        // The height is width * 2 / 5 in integer arithmetic: 40 gives 16, 20 gives 8 and 80 gives
        // 32.
        ImageIO.write(new BufferedImage(width, width * 2 / 5, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
