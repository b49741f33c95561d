// Stand-in for the app's backend: accounts (register, log in and out, passwords, phone, avatar,
// feedback, counts), the SMS gateway (codes are printed as "SMS <phone> <code>"), merchant
// verification and store data, and image uploads.
// An account's "verify" is 1 approved, -3 no merchant data yet, -1 data submitted and under review.
package com.daltalia.server;

import com.daltalia.server.Server.Reply;
import com.daltalia.server.Server.Req;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class Accounts {

    private static final Random RANDOM = new Random();

    static void register(Server s) {
        s.on("role/Login.hoyip", "Login", Accounts::login);
        s.on("index.hoyip", "Logout", Accounts::logout);
        s.on("role/Reg.hoyip", "register", Accounts::register);
        s.on("role/Reg.hoyip", "sendphonevalicode", Accounts::sendCode);
        s.on("basic/Toer.hoyip", "yzPhone", Accounts::checkPhoneCode);
        s.on("bcpswd.hoyip", "chpwd", Accounts::resetPassword);
        s.on("basic/Toer.hoyip", "chaPwdNoVa", Accounts::changePassword);
        s.on("basic/Toer.hoyip", "verifyPhone", Accounts::verifyPhone);
        s.on("basic/Toer.hoyip", "chaPhone", Accounts::changePhone);
        s.on("basic/Toer.hoyip", "alterAvator", Accounts::changeAvatar);
        s.on("basic/Toer.hoyip", "getNum", Accounts::counts);
        s.on("basic/Toer.hoyip", "bcSugest", Accounts::feedback);
        s.on("basic/StoreInit.hoyip", "verifyStore", Accounts::verifyStore);
        s.on("basic/StoreInit.hoyip", "InitStoreInfo", Accounts::submitStore);
        s.on("basic/StoreInit.hoyip", "ReplaceStoreInfo", Accounts::changeNickname);
        s.on("basic/StoreInit.hoyip", "ReplaceStorePhone", Accounts::changeStorePhone);
        s.on("basic/StoreInit.hoyip", "updateStoreImgurl", Accounts::changeStoreImage);
        s.on("toolutils/UploadImg.hoyip", "uploadimage", Accounts::upload);
        s.on("toolutils/UploadImage.hoyip", "uploadimage", Accounts::upload);
    }

    private static JSONObject byPhone(Req r, String phone) {
        return State.find(r.state.accounts, "phone", phone);
    }

    /** username is the phone (or the user name), password plain. */
    private static Reply login(Req r) throws Exception {
        JSONObject a = byPhone(r, r.p("username"));
        if (a == null) {
            a = State.find(r.state.accounts, "username", r.p("username"));
        }
        if (a == null || !State.passwordMatches(a, r.p("password"))) {
            return Reply.fail("用户名或密码错误");
        }
        a.put("tokenid", UUID.randomUUID().toString().replace("-", ""));
        return Reply.ok("登录成功", State.obj("userid", a.opt("userid"), "tokenid", a.opt("tokenid"),
                "username", a.opt("username"), "phone", a.opt("phone"), "avator", r.url(a.optString("avator")),
                "nickname", a.opt("nickname"), "sex", a.optInt("sex", 2), "usertype", a.optInt("usertype")));
    }

    /**
     * The token stays valid until the account's next login or password change: right after logging out from
     * 设置 the app still reads the Person tab's counts with it, and must not be sent to the login screen for that.
     */
    private static Reply logout(Req r) throws Exception {
        r.account();
        return Reply.ok("已退出登录");
    }

    private static Reply sendCode(Req r) throws Exception {
        String phone = r.p("phone");
        if (phone.isEmpty()) {
            return Reply.fail("请输入手机号码");
        }
        if (r.params.containsKey("tokenid")) {
            r.account();
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        r.state.codes.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
        return Reply.ok("验证码已发送");
    }

    /** Whether code is the last one sent to phone; a matching code is used up. */
    private static boolean takeCode(Req r, String phone, String code) {
        if (phone.isEmpty() || !code.equals(r.state.codes.get(phone))) {
            return false;
        }
        r.state.codes.remove(phone);
        return true;
    }

    private static Reply register(Req r) throws Exception {
        String phone = r.p("phone");
        if (r.p("username").isEmpty() || phone.isEmpty() || r.p("password").isEmpty()) {
            return Reply.fail("请填写完整的注册信息");
        }
        if (byPhone(r, phone) != null) {
            return Reply.fail("该手机号已注册");
        }
        if (State.find(r.state.accounts, "username", r.p("username")) != null) {
            return Reply.fail("该用户名已被使用");
        }
        if (!takeCode(r, phone, r.p("valicode"))) {
            return Reply.fail("验证码错误");
        }
        r.state.accounts.add(State.obj("userid", State.nextId(r.state.accounts, "userid"), "username", r.p("username"),
                "nickname", r.p("username"), "phone", phone, "pwd", State.md5(r.p("password")),
                "sex", Server.number(r.p("sex"), 2), "usertype", Server.number(r.p("usertype"), 2),
                "avator", "", "tokenid", "", "verify", -3));
        return Reply.ok("注册成功");
    }

    /**
     * The phone check before a new password: type, phone, contents (the code). The app adds userid and tokenid while
     * it holds a token, which may have expired (the login screen's 忘记密码): the code alone proves the phone.
     */
    private static Reply checkPhoneCode(Req r) throws Exception {
        String phone = r.p("phone");
        if (byPhone(r, phone) == null) {
            return Reply.fail("该手机号尚未注册");
        }
        if (!takeCode(r, phone, r.p("contents"))) {
            return Reply.fail("验证码错误");
        }
        r.state.verifiedPhones.add(phone);
        return Reply.ok("验证成功");
    }

    /** Forgot password: phone, pwd (plain), after yzPhone accepted the phone's code. */
    private static Reply resetPassword(Req r) throws Exception {
        String phone = r.p("phone");
        JSONObject a = byPhone(r, phone);
        if (a == null || !r.state.verifiedPhones.contains(phone)) {
            return Reply.fail("请先验证手机号码");
        }
        if (r.p("pwd").isEmpty()) {
            return Reply.fail("请输入新密码");
        }
        r.state.verifiedPhones.remove(phone);
        a.put("pwd", State.md5(r.p("pwd")));
        return Reply.ok("密码重置成功，请用新密码登录");
    }

    /** odPwd plain, nPwd as MD5 hex; the session ends. */
    private static Reply changePassword(Req r) throws Exception {
        JSONObject a = r.account();
        if (!State.passwordMatches(a, r.p("odPwd"))) {
            return Reply.fail("原密码错误");
        }
        if (!r.p("nPwd").matches("[0-9a-fA-F]{32}")) {
            return Reply.fail("请输入新密码");
        }
        a.put("pwd", r.p("nPwd").toLowerCase());
        a.put("tokenid", "");
        return Reply.ok("密码修改成功，请重新登录");
    }

    /** The password check before binding a new phone: phone (the current one), pwd as MD5 hex. */
    private static Reply verifyPhone(Req r) throws Exception {
        JSONObject a = r.account();
        if (!r.p("phone").equals(a.optString("phone"))) {
            return Reply.fail("手机号与当前账号不符");
        }
        if (!State.passwordMatches(a, r.p("pwd"))) {
            return Reply.fail("密码错误");
        }
        return Reply.ok("验证成功");
    }

    private static Reply changePhone(Req r) throws Exception {
        JSONObject a = r.account();
        String phone = r.p("phone");
        JSONObject holder = byPhone(r, phone);
        if (holder != null) {
            return Reply.fail(holder == a ? "新手机号与原手机号相同" : "该手机号已被其他账号绑定");
        }
        if (!takeCode(r, phone, r.p("contents"))) {
            return Reply.fail("验证码错误");
        }
        a.put("phone", phone);
        return Reply.ok("手机号绑定成功");
    }

    private static Reply changeAvatar(Req r) throws Exception {
        JSONObject a = r.account();
        if (r.p("url").isEmpty()) {
            return Reply.fail("请先上传头像");
        }
        a.put("avator", r.p("url"));
        return Reply.ok("头像修改成功");
    }

    /** ordernum: the store's orders still to be sorted; msgnum: unread messages; isread "1" when none is unread. */
    private static Reply counts(Req r) throws Exception {
        JSONObject a = r.account();
        JSONObject store = State.find(r.state.stores, "userid", a.opt("userid"));
        int orders = 0;
        for (JSONObject o : r.state.orders) {
            if (store != null && o.optInt("storeid") == store.optInt("storeid") && o.optInt("sorting") != 2) {
                orders++;
            }
        }
        int unread = 0;
        for (JSONObject m : r.state.messages) {
            if (m.optInt("userid") == a.optInt("userid") && m.optInt("state") == 0) {
                unread++;
            }
        }
        return Reply.ok("", State.obj("ordernum", orders, "msgnum", unread, "isread", unread == 0 ? "1" : "0"));
    }

    private static Reply feedback(Req r) throws Exception {
        JSONObject a = r.account();
        if (r.p("content").trim().isEmpty()) {
            return Reply.fail("请输入反馈内容");
        }
        r.state.feedback.add(State.obj("userid", a.opt("userid"), "content", r.p("content"), "time", State.now()));
        return Reply.ok("感谢您的反馈");
    }

    private static Reply verifyStore(Req r) throws Exception {
        switch (r.account().optInt("verify")) {
            case 1:
                return Reply.ok("商户已认证");
            case -1:
                return Reply.fail("资料审核中，请耐心等待");
            default:
                return new Reply(200, -3, "请先完善商户资料");
        }
    }

    /** The merchant-data form: its fields become the account's store, which then awaits review. */
    private static Reply submitStore(Req r) throws Exception {
        JSONObject a = r.account();
        if (a.optInt("verify") == 1) {
            return Reply.fail("商户已认证，无需重复提交");
        }
        if (r.p("storename").trim().isEmpty()) {
            return Reply.fail("请输入档口名称");
        }
        if (!r.state.files.containsKey(r.p("fileid1")) || !r.state.files.containsKey(r.p("fileid2"))) {
            return Reply.fail("请上传身份证正反面照片");
        }
        JSONObject store = State.find(r.state.stores, "userid", a.opt("userid"));
        if (store == null) {
            store = State.obj("storeid", State.nextId(r.state.stores, "storeid"), "userid", a.opt("userid"), "imgurl", "");
            r.state.stores.add(store);
        }
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().equals("behavior") && !e.getKey().equals("userid") && !e.getKey().equals("tokenid")) {
                store.put(e.getKey(), e.getValue());
            }
        }
        a.put("verify", -1);
        return Reply.ok("资料已提交，等待审核");
    }

    /** Only the nickname is edited. */
    private static Reply changeNickname(Req r) throws Exception {
        JSONObject a = r.account();
        if (r.p("nickname").trim().isEmpty()) {
            return Reply.fail("姓名不能为空");
        }
        a.put("nickname", r.p("nickname"));
        return Reply.ok("资料保存成功");
    }

    private static Reply changeStorePhone(Req r) throws Exception {
        JSONObject store = r.store();
        String phone = r.p("phone");
        if (!phone.matches("1\\d{10}")) {
            return Reply.fail("手机号码不合法");
        }
        if (phone.equals(store.optString("phone"))) {
            return Reply.fail("新号码与原号码相同");
        }
        store.put("phone", phone);
        return Reply.ok("档口电话修改成功");
    }

    /** fileid: an upload's id, which becomes the store image. */
    private static Reply changeStoreImage(Req r) throws Exception {
        JSONObject store = r.store();
        if (!r.state.files.containsKey(r.p("fileid"))) {
            return Reply.fail("图片不存在，请重新上传");
        }
        store.put("imgurl", fileUrl(r, r.p("fileid")));
        return Reply.ok("档口图片修改成功");
    }

    private static String fileUrl(Req r, String id) {
        return "files/" + id + ((r.state.files.get(id)[0] & 0xff) == 0xff ? ".jpg" : ".png");
    }

    /** Every non-empty part (file, or file0..file2) is kept; data lists {id, url} in part order. */
    private static Reply upload(Req r) throws Exception {
        r.account();
        JSONArray data = new JSONArray();
        for (byte[] bytes : r.parts.values()) {
            if (bytes.length > 0) {
                String id = String.valueOf(r.state.files.size() + 1);
                r.state.files.put(id, bytes);
                data.put(State.obj("id", id, "url", r.url(fileUrl(r, id))));
            }
        }
        if (data.length() == 0) {
            return Reply.fail("没有收到图片");
        }
        return Reply.ok("上传成功", data);
    }

    private Accounts() {
    }
}
