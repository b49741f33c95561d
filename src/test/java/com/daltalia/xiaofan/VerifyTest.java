/*
 * Covers a freshly registered vendor: the account is created through the app's services and logged
 * in through the screens. The merchant-data form is then checked field by field, photos are picked
 * by camera or gallery followed by a crop, the address comes from the map at a fixed location, and
 * a bank card is bound. Submission and the store tab's later states are checked at the end. Every
 * photo answer is a temporary 64×36 PNG handed over through Screen.result.
 */
package com.daltalia.xiaofan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.model.PerfectDataModel;
import com.daltalia.service.DataCacheService;
import com.daltalia.service.HanNongSite;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Merchant verification and the merchant-data form, with a freshly registered account. */

public class VerifyTest extends AppCase {

    private static final String PHONE = "13900000009";
    private static final String PASSWORD = "abc123";

    @Before
    public void placeTheDevice() {
        // The same pair later appears as the map's text "(23.12, 113.26)" and as the saved
        // latitude and longitude, so these values must change together.
        System.setProperty("baidu.location", "23.12,113.26");
    }

    @After
    public void forgetThePlace() {
        // Clearing the property keeps the fixed location from leaking into other tests.
        System.clearProperty("baidu.location");
    }

    /** Registers an account through the behaviors the register screen calls, then logs in through the screens. */
    private void registerAndLogin() throws Exception {
        // A validation code is requested for PHONE first, so that server.smsCode has a code to
        // hand to register.
        HanNongSite.getInstance().httpRequest(HanNongSite.generateRequestUrl(HanNongSite.GetValiCode, "phone", PHONE));
        App.getInstance().getUserService().register("vendor9", PHONE, PASSWORD, server.smsCode(PHONE), "2");
        toMain();
        login(PHONE, PASSWORD);
    }

    private String error(String name) {
        CharSequence error = ((TextView) screen.find(name, 1)).getError();
        // getError gives null when the field shows no error, and null is returned as is rather
        // than as the text "null".
        return error == null ? null : error.toString();
    }

    private static File png() throws Exception {
        // The image's width of 64 is what the photo test checks, which shows the picture came from
        // this file.
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Picks a photo for an image of the form: the source's answer, then the crop's. */
    private void photo(String image, String source) throws Exception {
        // The first tap opens the source menu and the second picks a source by its text. The two
        // results answer the source request and then the crop request, in that order.
        screen.tap(image, 1);
        screen.tap(source, 1);
        screen.result(png());
        screen.result(png());
    }

    private void bindCard() {
        screen.tap("editBankNum", 1);
        screen.type("phone", "13900000009");
        screen.type("nickName", "李四");
        screen.type("bankNum", "6222020200112233445");
        screen.type("bankName", "人民路支行");
        // Only 确定 on the bind-card screen is tapped, which leaves the form with a bound card.
        screen.tap("确定", 1);
    }

    @Test
    public void gateSendsANewAccountToTheFormAndOpensForAnApprovedOne() throws Exception {
        registerAndLogin();
        assertEquals("请先完善商户资料", screen.lastToast());
        assertNotNull(screen.find("完善资料", 1));

        screen.tap("退出登录", 1); // the form's, then its dialog's
        // Index 2 picks the dialog's button, because the dialog's window comes after the
        // activity's and both buttons share the text.
        screen.tap("退出登录", 2);
        login(VENDOR_PHONE, VENDOR_PASSWORD);
        screen.tap("tabStore", 1);
        assertNull(screen.find("完善资料", 1));
        // waitFor returns the Screen, so the store name lookup runs after the store tab has
        // loaded.
        assertNotNull(screen.waitFor("store_name").find("张记蔬菜档", 1));
    }

    @Test
    public void formChecksItsFieldsInOrder() throws Exception {
        registerAndLogin();
        // Each submit stops at the first failing field, so the fields are filled one at a time to
        // reach each check in turn.
        screen.tap("btnSubmit", 1);
        assertEquals("店铺名称不能为空！", error("editStore"));
        screen.type("editStore", "李记蔬菜");
        screen.tap("btnSubmit", 1);
        assertEquals("负责人不能为空！", error("editContacts"));
        screen.type("editContacts", "李四");
        screen.tap("btnSubmit", 1);
        assertEquals("身份证不能为空！", error("editIDNum"));
        screen.type("editIDNum", "1234567890");
        screen.tap("btnSubmit", 1);
        // 10 digits fail the length check. 18 characters ending in A fail the format check, and a
        // trailing X is accepted.
        assertEquals("身份证为15或18位！", error("editIDNum"));
        screen.type("editIDNum", "12345678901234567A");
        screen.tap("btnSubmit", 1);
        assertEquals("请输入正确的身份证！", error("editIDNum"));
        screen.type("editIDNum", "11010119800101123X");
        screen.tap("btnSubmit", 1);
        assertEquals("店铺地址不能为空！", error("editAddress"));
        // Opening the map and backing out fills the address, because the next submit moves on to
        // the bank card.
        screen.tap("editAddress", 1);
        screen.back();
        screen.tap("btnSubmit", 1);
        assertEquals("银行卡号不能为空", error("editBankNum"));
        bindCard();
        screen.tap("btnSubmit", 1);
        // The missing-photo checks report by toast, not as field errors.
        assertEquals("缺少身份证正面！", screen.lastToast());
        photo("imgNumFg", "从相册选择");
        screen.tap("btnSubmit", 1);
        assertEquals("缺少身份证反面！", screen.lastToast());
    }

    @Test
    public void photosShowAfterCameraOrGalleryAndCropAndDeletePutsThePlaceholderBack() throws Exception {
        registerAndLogin();
        photo("imgNumFg", "拍照");
        photo("imgNumBg", "从相册选择");
        ImageView front = (ImageView) screen.find("imgNumFg", 1);
        // A width of 64 matches the PNG handed over, so both images show the answered files.
        assertEquals(64, ((BitmapDrawable) front.getDrawable()).getBitmap().getWidth());
        assertEquals(64, ((BitmapDrawable) ((ImageView) screen.find("imgNumBg", 1)).getDrawable()).getBitmap().getWidth());
        screen.tap("imgNumFg", 1);
        screen.tap("删除", 1);
        // After 删除 the image no longer holds a bitmap, and its tag is reset to "".
        assertFalse(front.getDrawable() instanceof BitmapDrawable);
        assertEquals("", front.getTag());
    }

    @Test
    public void mapFindsTheStoreAndHandsTheTypedAddressBack() throws Exception {
        registerAndLogin();
        screen.tap("editAddress", 1);
        // The map shows the fixed location as "(lat, lng)".
        assertNotNull(screen.find("(23.12, 113.26)", 1));
        screen.type("editAddress", "天河路1号");
        for (int i = 0; i < 7; i++) {
            screen.idle();
        }
        screen.back();
        assertEquals("天河路1号", screen.text("editAddress", 1));
        // The form's data sits in the data cache under Per_Data, with the coordinates kept as the
        // strings taken from the property.
        PerfectDataModel model = (PerfectDataModel) App.getInstance()
                .getService("DataCache_Service", DataCacheService.class).get("Per_Data");
        assertEquals("23.12", model.mLatitude);
        assertEquals("113.26", model.mLongtitude);
    }

    @Test
    public void bindBankChecksAndReturnsTheCardNumber() throws Exception {
        registerAndLogin();
        screen.tap("editBankNum", 1);
        screen.tap("确定", 1);
        assertEquals("手机号不能为空", error("phone"));
        screen.type("phone", "1390000");
        screen.tap("确定", 1);
        assertEquals(activity.getString(R.string.pls_input_regular_phone), error("phone"));
        screen.type("phone", "13900000009");
        screen.tap("确定", 1);
        assertEquals("持卡人不能为空", error("nickName"));
        screen.type("nickName", "李四");
        screen.tap("确定", 1);
        assertEquals("银行卡号不能为空", error("bankNum"));
        screen.type("bankNum", "622202020011223");
        // The card field groups digits in fours as they are typed: 15 digits show as 4+4+4+3.
        assertEquals("6222 0202 0011 223", screen.text("bankNum", 1));
        screen.tap("确定", 1);
        // 15 digits are refused. The 19-digit number is accepted and appears on the form grouped
        // as 4-4-4-4-3.
        assertEquals("银行卡号是大于等于16位或小于等于19位", error("bankNum"));
        screen.type("bankNum", "6222020200112233445");
        screen.tap("确定", 1);
        assertEquals("支行名称不能为空", error("bankName"));
        screen.type("bankName", "人民路支行");
        screen.tap("确定", 1);
        assertEquals("6222 0202 0011 2233 445", screen.text("editBankNum", 1));
    }

    @Test
    public void submitSendsTheFormAndTheGateThenSaysUnderReview() throws Exception {
        registerAndLogin();
        screen.type("editStore", "李记蔬菜");
        screen.type("editContacts", "李四");
        screen.type("editIDNum", "11010119800101123X");
        screen.tap("editAddress", 1);
        screen.back();
        bindCard();
        photo("imgNumFg", "拍照");
        photo("imgNumBg", "从相册选择");
        photo("imgLicense", "从相册选择");
        screen.tap("btnSubmit", 1);
        // Submitting first asks for confirmation.
        screen.tap("确定提交", 1);
        screen.waitFor("资料已提交，请耐心等待审核。");
        assertEquals("已提交，正在等待审核···", screen.lastToast());
        JSONObject store = server.storeOf(PHONE);
        // All stored fields are joined with | so a single assertion shows every mismatch. The file
        // ids 1, 2, 3 follow the order the three photos were added.
        assertEquals("李记蔬菜|李四|11010119800101123X|(23.12, 113.26)|23.12|113.26|6222020200112233445|人民路支行|1|2|3",
                String.join("|", store.getString("storename"), store.getString("contract"), store.getString("idnum"),
                        store.getString("address"), store.getString("latitude"), store.getString("longitude"),
                        store.getString("payusers"), store.getString("b_branch"), store.getString("fileid1"),
                        store.getString("fileid2"), store.getString("fileid3")));
        screen.tap("知道了", 1);
        // Once 知道了 is tapped, the form is gone.
        assertNull(screen.find("完善资料", 1));

        screen.tap("tabStore", 1);
        assertNotNull(screen.find("资料审核中,可继续查看综合信息或退出登录", 1));
        screen.tap("退出登录", 1);
        // Logging out from the under-review view must leave the store tab asking for a login
        // again.
        assertEquals(activity.getString(R.string.logout_success), screen.lastToast());
        screen.tap("tabStore", 1);
        assertEquals("查看商铺信息，请先登录", screen.lastToast());
    }

    @Test
    public void gateSendsAnExpiredLoginToTheLoginScreen() throws Exception {
        registerAndLogin();
        App.getInstance().getUserService().login(PHONE, PASSWORD, "2", ""); // another device: the app's token expires
        // Back leaves the form before the store tab is opened with the expired token.
        screen.back();
        screen.tap("tabStore", 1);
        assertEquals("登录已过期，请重新登录", screen.lastToast());
        assertNotNull(screen.find("btnLogin", 1));
    }
}
