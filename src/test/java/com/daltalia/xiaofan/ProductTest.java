/*
 * Drives the vendor's store screens through Screen while logged in as the seeded vendor. It covers
 * the store tab's header and product rows, editing the store phone, editing a product's price,
 * shelving, unshelving and deleting products, adding a catalog item, special offers, and the
 * full-screen product image. Each test starts with openStore or openFromHome, then taps and types
 * by id name or visible text and checks texts, field errors and the latest toast. Later steps
 * often read what earlier steps saved, for example the special-offer search showing a price set on
 * the store tab, so the order of steps within a test matters.
 */
package com.daltalia.xiaofan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class ProductTest extends AppCase {


    /** A text in the first row of the special offers' search results. */
    private String searchRow(int id) {
        // Only the first visible listviewSearch is used. getChildAt(0) is the first row that is
        // laid out, which is the first result only while the list is at its top, and the row must
        // hold a TextView with the given id or the cast and getText fail.
        ListView list = (ListView) screen.find("listviewSearch", 1);
        return String.valueOf(((TextView) list.getChildAt(0).findViewById(id)).getText());
    }

    /**
     * Waiting for 大白菜 is the sign that the product list has loaded, and the tests that call this
     * expect that row to be first.
     */
    private void openStore() {
        toMain();
        login(VENDOR_PHONE, VENDOR_PASSWORD);
        screen.tap("tabStore", 1);
        screen.waitFor("大白菜");
    }

    /**
     * The tile is the id name of a home-screen container, and the title is text that marks the
     * opened screen as loaded. waitFor gives up with an AssertionError after about 15 seconds.
     */
    private void openFromHome(String tile, String title) {
        toMain();
        login(VENDOR_PHONE, VENDOR_PASSWORD);
        screen.tap("tabHome", 1);
        screen.tap(tile, 1);
        screen.waitFor(title);
    }

    @Test
    public void storeTabShowsTheStoreAndItsProducts() {
        openStore();
        // n = 1 takes the first match in Screen's search order, which is the activity window first
        // and then depth-first, so these read the header above the list.
        assertEquals("张记蔬菜档", screen.text("store_name", 1));
        assertEquals("张三", screen.text("storeContact", 1));
        assertEquals("13800000001", screen.text("storePhone", 1));
        assertEquals("城南农贸市场A区12号", screen.text("storeAddr", 1));
        assertEquals("1.50元/斤", screen.text("txtPrice", 1));
        assertEquals("已上架", screen.text("num", 1));

        // Scrolling to the end lays out the last rows so that 芹菜 can be found. The shelving label
        // then read is expected to be 未上架.
        screen.scroll("listView");
        screen.waitFor("芹菜");
        assertEquals("未上架", screen.text("num", 1));
        // pull shows the spinner and runs the refresh listener. The assertion requires the screen
        // to turn the spinner off again within the idled second, with the list still holding 芹菜.
        screen.pull("swipe_refresh", 1);
        assertFalse(((SwipeRefreshLayout) screen.find("swipe_refresh", 1)).isRefreshing());
        assertNotNull(screen.find("芹菜", 1));
    }

    @Test
    public void storePhoneIsEditedAndSaved() {
        openStore();
        // txtEditInfo toggles: its first tap enters edit mode and relabels it 保存, and its second
        // tap saves.
        screen.tap("txtEditInfo", 1);
        assertEquals("保存", screen.text("txtEditInfo", 1));
        screen.type("storePhone", "13900000002");
        screen.tap("txtEditInfo", 1);
        assertEquals("档口电话修改成功", screen.lastToast());
        assertEquals("编辑", screen.text("txtEditInfo", 1));
        // After a successful save the phone field is locked again and the button reads 编辑.
        assertFalse(screen.find("storePhone", 1).isEnabled());

        // The field is cleared and the screen refreshed, so the expected number can only come from
        // the reloaded store data and not from the typed text.
        screen.type("storePhone", "");
        screen.pull("swipe_refresh", 1);
        assertEquals("13900000002", screen.text("storePhone", 1));
    }

    @Test
    public void storePhoneChecks() {
        openStore();
        screen.tap("txtEditInfo", 1);
        EditText phone = (EditText) screen.find("storePhone", 1);
        // Empty input and a seven-digit number are refused on the field itself through setError,
        // before anything is sent.
        screen.type("storePhone", "");
        screen.tap("txtEditInfo", 1);
        assertEquals("手机号码不能为空", String.valueOf(phone.getError()));
        screen.type("storePhone", "1380000");
        screen.tap("txtEditInfo", 1);
        assertEquals("手机号码不合法！", String.valueOf(phone.getError()));

        // The server refuses the unchanged number; the phone loaded from the store is put back.
        screen.type("storePhone", "13800000001");
        screen.tap("txtEditInfo", 1);
        assertEquals("新号码与原号码相同", screen.lastToast());
        assertEquals("13800000001", screen.text("storePhone", 1));
        assertEquals("编辑", screen.text("txtEditInfo", 1));
    }

    @Test
    public void storeProductsAreEditedShelvedAndDeleted() {
        openStore();
        // The long tap opens the row's menu. Cancelling it with txtquxiao must leave 大白菜 as the
        // first row, and the second long tap then deletes it.
        screen.longTap("大白菜", 1);
        screen.tap("txtquxiao", 1);
        assertEquals("大白菜", screen.text("txtItemName", 1));
        screen.longTap("大白菜", 1);
        screen.tap("txtShanChu", 1);
        assertEquals("删除成功", screen.lastToast());
        // After the delete, 土豆 is the first row, so the edits below apply to it.
        assertEquals("土豆", screen.text("txtItemName", 1));

        // txtEditProductInfo toggles edit mode for the first row, and editPrice shows the current
        // price with two decimals.
        screen.tap("txtEditProductInfo", 1);
        assertEquals("2.00", screen.text("editPrice", 1));
        screen.type("editPrice", ""); // a cleared price keeps the one before
        screen.tap("txtEditProductInfo", 1);
        // The saved price is shown as price with two decimals plus the unit, e.g. 2.2 becomes
        // 2.20元/斤.
        assertEquals("2.00元/斤", screen.text("txtPrice", 1));
        screen.tap("txtEditProductInfo", 1);
        screen.type("editPrice", "2.2");
        screen.tap("txtEditProductInfo", 1);
        assertEquals("保存成功", screen.lastToast());
        assertEquals("2.20元/斤", screen.text("txtPrice", 1));

        // Each shelving action needs edit mode. The extra tap after each one leaves edit mode so
        // that num shows the new state.
        screen.tap("txtEditProductInfo", 1);
        screen.tap("txtXiaJia", 1);
        assertEquals("下架成功", screen.lastToast());
        screen.tap("txtEditProductInfo", 1);
        assertEquals("未上架", screen.text("num", 1));
        screen.tap("txtEditProductInfo", 1);
        screen.tap("txtShangJia", 1);
        assertEquals("上架成功", screen.lastToast());
        screen.tap("txtEditProductInfo", 1);
        assertEquals("已上架", screen.text("num", 1));

        // The stock was sent back unchanged with the price and the shelving.
        screen.tap("tabHome", 1);
        // The special-offer screen's search reads the same product data, so it shows the price
        // saved above.
        screen.tap("specialContainer", 1);
        screen.type("editSearch", "土豆");
        screen.waitFor("listviewSearch");
        assertEquals("2.20", searchRow(R.id.txtPrice));
        // A stock of 150 here means the price and shelving requests did not change the stored
        // stock.
        assertEquals("150", searchRow(R.id.txtNum));
    }

    @Test
    public void productManagementFromHome() {
        openFromHome("productContainer", "商品管理");
        screen.tap("txtEditInfo", 1);
        screen.type("editPrice", "");
        screen.tap("txtEditInfo", 1);
        // As on the store tab, clearing the price and saving keeps the earlier 1.50.
        assertEquals("1.50元/斤", screen.text("txtPrice", 1));
        screen.tap("txtEditInfo", 1);
        EditText price = (EditText) screen.find("editPrice", 1);
        price.getText().insert(0, "1"); // a key before the dot of two decimals
        // The field accepts the extra digit ahead of the dot, so 1.50 becomes 11.50.
        assertEquals("11.50", String.valueOf(price.getText()));
        // type replaces the whole text, so the 11.50 from the insert is discarded.
        screen.type("editPrice", "1.6");
        screen.tap("txtEditInfo", 1);
        assertEquals("保存成功", screen.lastToast());
        // The row is found by its full text, because Screen matches text exactly.
        assertNotNull(screen.find("1.60元/斤", 1));

        screen.tap("txtEditInfo", 1);
        screen.tap("txtXiaJia", 1);
        assertEquals("下架成功", screen.lastToast());
        screen.tap("txtEditInfo", 1);
        assertNotNull(screen.find("未上架", 1));

        screen.longTap("土豆", 1);
        screen.tap("txtShanChu", 1);
        assertEquals("删除成功", screen.lastToast());
        assertNull(screen.find("土豆", 1));

        screen.tap("txtEditInfo", 1);
        // The server is stopped between entering and leaving edit mode, so the save request fails
        // and the screen must show the server-error toast.
        server.stop();
        screen.tap("txtEditInfo", 1);
        assertEquals("服务器异常，请稍后再试", screen.lastToast());
    }

    @Test
    public void catalogItemIsAddedToTheStore() {
        openStore();
        screen.tap("addProduct", 1);
        screen.waitFor("平台全部商品");
        // The catalog header counts 12 items, and the first row is already in the store, so its
        // button reads 已添加.
        assertEquals("12种", screen.text("txtProductNum", 1));
        assertEquals("已添加", screen.text("btnShelves", 1));
        screen.scroll("listView");
        screen.scroll("listView");
        screen.waitFor("鸡蛋");

        // The search replaces the catalog list with results under the 搜索结果 heading. 茄 matches 茄子.
        screen.type("editSearch", "茄");
        screen.waitFor("搜索结果");
        assertEquals("茄子", screen.text("txtItemName", 1));
        screen.type("editPrice", "3.3");
        // The button is found by its text 添加. Once the item is added, it reads 已添加 and the price
        // is shown as 3.30.
        screen.tap("添加", 1);
        assertEquals("添加成功", screen.lastToast());
        assertEquals("已添加", screen.text("btnShelves", 1));
        assertEquals("3.30", screen.text("editPrice", 1));

        // Back on the store tab the list is refreshed and scrolled to its end, because the new
        // product is listed there and starts unshelved.
        screen.back();
        screen.pull("swipe_refresh", 1);
        screen.scroll("listView");
        screen.waitFor("茄子");
        assertEquals("3.30元/斤", screen.text("txtPrice", 1));
        assertEquals("未上架", screen.text("num", 1));
    }

    @Test
    public void addingNeedsAPrice() {
        openStore();
        screen.tap("addProduct", 1);
        screen.type("editSearch", "茄");
        screen.waitFor("搜索结果");
        // An empty price is refused first, and a price of 0 is refused next with a different
        // toast. The unchanged 添加 label shows that nothing was added.
        screen.tap("添加", 1);
        assertEquals("请输入单价", screen.lastToast());
        screen.type("editPrice", "0");
        screen.tap("添加", 1);
        assertEquals("请输入正确的价格", screen.lastToast());
        assertEquals("添加", screen.text("btnShelves", 1));
    }

    @Test
    public void specialOffersAreSetShelvedAndDeleted() {
        openFromHome("specialContainer", "特价商品管理");
        assertEquals("西红柿", screen.text("txtItemName", 1));
        assertEquals("3.20", screen.text("txtSlacePrice", 1));
        assertEquals("80", screen.text("txtNum", 1));

        screen.type("editSearch", "黄瓜");
        // type puts 黄瓜 into the search field, so match 1 is the field itself and match 2 is the
        // result row that opens the offer dialog.
        screen.tap("黄瓜", 2);
        // The dialog shows the product's current price in ediPrice and its stock in ediNum before
        // the new values are typed.
        assertEquals("2.90", screen.text("ediPrice", 1));
        assertEquals("60", screen.text("ediNum", 1));
        screen.type("ediNewPrice", "2.5");
        screen.type("ediNum", "50");
        screen.tap("btnConfirm", 1);
        assertEquals("保存成功", screen.lastToast());
        // Clearing the search hides the results list. Index 2 then means the second offer row,
        // after 西红柿.
        screen.type("editSearch", "");
        assertNull(screen.find("listviewSearch", 1));
        assertEquals("黄瓜", screen.text("txtItemName", 2));
        assertEquals("2.50", screen.text("txtSlacePrice", 2));
        assertEquals("50", screen.text("txtNum", 2));

        screen.tap("btnShelves", 2);
        assertEquals("上架成功", screen.lastToast());
        screen.tap("btnUndercarriage", 2);
        assertEquals("下架成功", screen.lastToast());
        // The long tap on the row's layout opens the delete choice, and btnDelete removes the
        // offer so no 黄瓜 text is left visible.
        screen.longTap("layoutOrderItem", 2);
        screen.tap("btnDelete", 1);
        assertNull(screen.find("黄瓜", 1));
    }

    @Test
    public void specialOfferNeedsStockAndPrice() {
        // 芹菜 is out of stock in the seed.
        openFromHome("specialContainer", "特价商品管理");
        screen.type("editSearch", "芹菜");
        // As above, index 2 skips the search field's own text.
        screen.tap("芹菜", 2);
        // A stock of 0 is refused before the special price is checked, and only then is the
        // missing price reported.
        screen.type("ediNum", "0");
        screen.tap("btnConfirm", 1);
        assertEquals("请输入数量", screen.lastToast());
        screen.type("ediNum", "5");
        screen.tap("btnConfirm", 1);
        assertEquals("特价不能为空", screen.lastToast());
        screen.tap("btnInformationCancel", 1);
        // The refused values are not kept.
        screen.tap("芹菜", 2);
        assertEquals("0", screen.text("ediNum", 1));
        screen.tap("btnInformationCancel", 1);
        // Shelving the third row without a special price and stock is refused with a single
        // combined toast.
        screen.tap("btnShelves", 3);
        assertEquals("特价和库存不能为空", screen.lastToast());

        // The server is gone: the spinner hides all the same.
        server.stop();
        // This request fails, and the progress spinner must still be hidden afterwards.
        screen.tap("btnUndercarriage", 1);
        assertNull(screen.find("progressBar", 1));
    }

    @Test
    public void productImageOpensFullScreen() {
        openStore();
        // Tapping the row's image opens a screen titled 商品图片 whose image view must hold a
        // drawable.
        screen.tap("image", 1);
        screen.waitFor("商品图片");
        assertNotNull(((ImageView) screen.find("imgProductLogo", 1)).getDrawable());
    }
}
