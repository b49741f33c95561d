/*
 * Logs in as the seed's vendor and checks the order screens opened from Home tiles: orders by
 * delivery mode, order details with the restaurant dialog and sorting, the merged purchase list,
 * the sorted list and receipts. Screens open on top of each other inside R.id.container, so
 * views() keeps only matches under its last child, keeping lists of screens underneath out of the
 * checks. sortElsewhere marks orders as sorted on the server over HTTP with the current user's
 * token, a change the open screens have not loaded yet. Expected values follow the server's seed
 * orders, numbered in the comments.
 */
package com.daltalia.xiaofan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.model.User;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** Orders, order details and sorting, the merged purchase list, sorted lists, receipts. */
public class OrderTest extends AppCase {

    @Test
    public void orderTabsShowDeliveryAndPickupOrders() {
        open("orderContainer");
        screen.waitFor("btnOrderDetail");
        // Delivery: orders 1 and 5, newest first.
        assertEquals(Arrays.asList("好味道餐厅", "好味道餐厅"), texts("txtDistributorName"));
        assertEquals(Arrays.asList("3种", "2种"), texts("txtVariety"));
        assertEquals(Arrays.asList("35斤", "45斤"), texts("txtTotal"));
        // Order 1's total: 20×1.50 + 10×3.20 + 5×12.50 = 124.50, times its 0.9 discount gives
        // 112.05; its weight is 20+10+5 = 35.
        assertEquals(Arrays.asList("￥112.05", "￥77.50"), texts("txtTotalPrice"));
        assertEquals(Arrays.asList("10:00-11:30", "09:00-10:00"), texts("txtDeliveryTime"));
        assertEquals(Arrays.asList("0.9倍", "1.0倍"), texts("txtDiscount"));
        assertEquals(day(0) + " 08:10:00", texts("txtOrderTime").get(0));
        assertEquals(2, views("layoutDelivery").size());

        // Load-more at the end of the list (the seed holds less than a page) repeats nothing.
        ListView delivery = (ListView) views("listView").get(0);
        // The row count is taken before the load-more scroll and compared after it.
        int rows = delivery.getCount();
        screen.scroll("listView", 1);
        assertEquals(rows, delivery.getCount());

        // Pick-up: order 2.
        screen.tap("上门自提", 1);
        assertEquals(Arrays.asList("家常菜馆"), texts("txtDistributorName"));
        assertEquals(Arrays.asList("2种", "38斤", "￥83.20"),
                Arrays.asList(text("txtVariety"), text("txtTotal"), text("txtTotalPrice")));
        // Pick-up rows show layoutSince where delivery rows show layoutDelivery.
        assertEquals(1, views("layoutSince").size());
    }

    @Test
    public void orderDetailsCallTheRestaurantAndSortTheOrder() {
        open("orderContainer");
        screen.waitFor("btnOrderDetail").tap("btnOrderDetail", 1);
        screen.waitFor("btnSorting");
        assertEquals(Arrays.asList("大白菜", "西红柿", "猪肉"), texts("txtItemName"));
        assertEquals(Arrays.asList("单价:", "特价:", "特价:"), texts("priceName"));
        assertEquals(Arrays.asList("￥1.50", "￥3.20", "￥12.50"), texts("txtPrice1"));
        // Only items on special show an original price, so this list has two entries against three
        // items.
        assertEquals(Arrays.asList("原价:￥3.80", "原价:￥14.00"), texts("txtPrice2"));
        assertEquals(Arrays.asList("x20", "x10", "x5"), texts("txtNum"));
        assertEquals(Arrays.asList("3种", "35斤", "￥112.05"),
                Arrays.asList(text("txtVariety"), text("txtTotal"), text("txtTotalPrice")));

        screen.tap("phone", 1);
        assertEquals("好味道餐厅", screen.text("txtCanGuanName", 1));
        assertEquals("李经理", screen.text("txtPeddlerName", 1));
        assertEquals("13900000002", screen.text("txtPeddlerPhone", 1));
        assertEquals("人民路88号", screen.text("txtPeddlerAdress", 1));
        screen.tap("txtCallPhone", 1);
        // The call button starts an ACTION_CALL intent to the restaurant's number, read back as
        // the next started activity.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
        // The dialog is closed before sorting so the button underneath can be tapped.
        screen.tap("txtInformationCancel", 1);

        screen.tap("btnSorting", 1);
        screen.waitFor("已分拣清单");
        // Sorting shows a toast and moves to the sorted list, with the order just sorted first.
        assertEquals("分拣完成", screen.lastToast());
        // Delivery tab: the order just sorted, then order 4.
        assertEquals(Arrays.asList("好味道餐厅", "家常菜馆"), texts("txtRestaurantName"));
        assertEquals("3种", texts("txtVariety").get(0));
    }

    @Test
    public void mergedListSumsTheGoodsOfOrdersToSortPerProduct() {
        open("mergeContainer");
        screen.waitFor("mergeItem");
        // Orders 1, 2 and 5: 大白菜 20+25, 土豆 30+20.
        assertEquals(Arrays.asList("大白菜", "西红柿", "猪肉", "土豆", "黄瓜"), texts("txtItemName"));
        // Quantities of the same product across the orders still to sort are added: 大白菜 20+25 =
        // 45, 土豆 30+20 = 50.
        assertEquals(Arrays.asList("x45", "x10", "x5", "x50", "x8"), texts("txtNum"));
    }

    @Test
    public void sortedListOpensAnOrdersSortDetails() {
        open("sortContainer");
        screen.waitFor("txtRestaurantName");
        // The sorted list opens on delivery with order 4 alone; its pick-up tab holds two orders.
        assertEquals(Arrays.asList("家常菜馆"), texts("txtRestaurantName"));
        screen.tap("上门自提", 1);
        assertEquals(Arrays.asList("好味道餐厅", "家常菜馆"), texts("txtRestaurantName"));
        screen.tap("送货上门", 1);
        screen.tap("家常菜馆", 1);
        assertEquals(Arrays.asList("猪肉", "西红柿"), texts("txtItemName"));
        assertEquals(Arrays.asList("￥122.40", "18斤", "11:00-12:00"),
                Arrays.asList(text("txtTotalPrice"), text("txtTotal"), text("txtDeliveryTime")));

        screen.tap("layoutOrderItem", 1);
        screen.waitFor("订单详情");
        assertEquals(Arrays.asList("猪肉", "西红柿"), texts("txtItemName"));
        // The details show unit prices without the currency sign.
        assertEquals(Arrays.asList("14.00", "3.80"), texts("txtPrice1"));
        assertEquals(Arrays.asList("x6", "x12"), texts("txtNum"));
        // 129.60 = 6×14.00 + 12×3.80 at a 1.0 discount.
        assertEquals(Arrays.asList("2种", "18斤", "￥129.60", day(1) + " 11:00:00", "1.0倍"),
                Arrays.asList(text("txtVariety"), text("txtTotal"), text("txtTotalPrice"),
                        text("txtDeliveryTime"), text("txtDiscount")));
        // Each product's picture comes from the server (a 64-pixel placeholder), not the empty photo.
        screen.idle();
        ImageView image = (ImageView) views("image").get(0);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        screen.tap("phone", 1);
        screen.tap("txtCallPhone", 1);
        assertEquals(Arrays.asList("家常菜馆", "王师傅", "13900000003", "解放路16号", "tel:13900000003"),
                Arrays.asList(screen.text("txtCanGuanName", 1), screen.text("txtPeddlerName", 1),
                        screen.text("txtPeddlerPhone", 1), screen.text("txtPeddlerAdress", 1),
                        shadowOf(activity).getNextStartedActivity().getDataString()));
    }

    @Test
    public void receiptsFromHomeAndFromThePersonTab() {
        open("receiveContainer");
        screen.waitFor("txtTodayMoney");
        screen.idle();
        // Today's paid orders 2 and 5: 83.20 + 77.50.
        assertEquals("160", text("txtTodayMoney"));
        // 未收款: orders 1 (today) and 3 (yesterday); 已收款: 2 and 5, 4, 6 by day.
        assertEquals(Arrays.asList(day(0), day(1)), texts("txt2"));
        assertFalse(((SwipeRefreshLayout) views("swipe_refresh").get(0)).isRefreshing());
        screen.tap("已收款", 1);
        assertEquals(Arrays.asList(day(0), day(1), day(2)), texts("txt2"));
        assertFalse(((SwipeRefreshLayout) views("swipe_refresh").get(0)).isRefreshing());
        screen.tap("未收款", 1);
        // The badge is the child after badgeTwo in the same parent, shown while the unpaid tab is
        // chosen.
        View badge = ((ViewGroup) views("badgeTwo").get(0).getParent()).getChildAt(1);
        assertTrue(badge.isShown());

        screen.tap(day(0), 1);
        assertEquals(Arrays.asList("好味道餐厅"), texts("txt1"));
        // Opening a day adds its orders under it; txt2 at index 1 is then the order's amount,
        // after the day headers.
        assertEquals("+112.05", texts("txt2").get(1));
        assertEquals(1, texts("待收款").size());
        screen.tap("好味道餐厅", 1);
        screen.waitFor("btnSorting");
        assertEquals(Arrays.asList("大白菜", "西红柿", "猪肉"), texts("txtItemName"));

        screen.back();
        screen.back();
        // The Person tab's collectContainer opens the same receipts screen, with the same total.
        screen.tap("tabPerson", 1);
        screen.tap("collectContainer", 1);
        screen.waitFor("收款明细");
        screen.idle();
        assertEquals("160", text("txtTodayMoney"));
    }

    @Test
    public void anOrderAlreadySortedIsNotSortedAgain() throws Exception {
        open("receiveContainer");
        screen.waitFor(day(1)).tap(day(1), 1);
        // Order 3, sorted yesterday: its button does nothing.
        screen.tap("好味道餐厅", 1);
        screen.waitFor("btnSorting");
        // Draining earlier toasts here means the check below sees only what the tap itself raised.
        screen.newToasts();
        screen.tap("btnSorting", 1);
        assertTrue(screen.newToasts().isEmpty());
        assertEquals("订单详情", text("txtTitle"));

        // Order 1, sorted on another device while its details are open: the server refuses.
        screen.back();
        screen.tap(day(0), 1);
        screen.tap("好味道餐厅", 1);
        screen.waitFor("btnSorting");
        // The order is sorted on the server after its details have loaded, so the app still offers
        // the button and the server's refusal comes back as a toast.
        sortElsewhere(1);
        screen.tap("btnSorting", 1);
        assertEquals("该订单已分拣", screen.lastToast());
        assertEquals("订单详情", text("txtTitle"));
    }

    @Test
    public void aReloadedSortedListShowsEachOrdersOwnGoods() throws Exception {
        open("sortContainer");
        screen.waitFor("txtRestaurantName");
        // Order 1 is sorted on the server after the list loaded; the pull reloads it, and tapping
        // its new row must show order 1's own goods.
        sortElsewhere(1);
        screen.pull("swipe_refresh", 1);
        assertEquals(Arrays.asList("好味道餐厅", "家常菜馆"), texts("txtRestaurantName"));
        screen.tap("好味道餐厅", 1);
        assertEquals(Arrays.asList("大白菜", "西红柿", "猪肉"), texts("txtItemName"));
    }

    @Test
    public void tabsWithNoOrdersShowNothing() throws Exception {
        toMain();
        login(VENDOR_PHONE, VENDOR_PASSWORD);
        for (int order : new int[] {1, 2, 5}) {
            // Orders 1, 2 and 5 are the ones still to sort, so sorting them leaves the order tabs
            // and the merged list with no rows.
            sortElsewhere(order);
        }
        screen.tap("tabHome", 1);
        screen.tap("orderContainer", 1);
        screen.waitFor("上门自提");
        screen.idle();
        assertTrue(texts("txtDistributorName").isEmpty());
        screen.back();
        screen.tap("mergeContainer", 1);
        screen.waitFor("采购合并订单");
        screen.idle();
        assertTrue(texts("txtItemName").isEmpty());
    }

    /** Logs in as the seed's vendor and opens a Home tile. */
    private void open(String tile) {
        toMain();
        login(VENDOR_PHONE, VENDOR_PASSWORD);
        screen.tap("tabHome", 1);
        screen.tap(tile, 1);
    }

    /** The visible views named name on the screen opened last (the container's last child). */
    private List<View> views(String name) {
        // Screens are stacked in this container; the last child is the one on top.
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        View top = container.getChildAt(container.getChildCount() - 1);
        List<View> found = new ArrayList<>();
        // Walks each numbered match from Screen.find up its parents and keeps it only if the top
        // screen is an ancestor; the loop stops at the first number with no match.
        for (int n = 1; screen.find(name, n) != null; n++) {
            for (View v = screen.find(name, n); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v == top) {
                    found.add(screen.find(name, n));
                    break;
                }
            }
        }
        return found;
    }

    private List<String> texts(String name) {
        List<String> texts = new ArrayList<>();
        for (View v : views(name)) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    private String text(String name) {
        return texts(name).get(0);
    }

    /** yyyy-MM-dd of the day daysAgo days before today. */
    private static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Formats with the host's default locale, unlike InfoTest's day.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Sorts an order as another of the vendor's devices would. */
    private void sortElsewhere(int orderid) throws Exception {
        // The current user's id and token are read from the app so the request acts for the
        // logged-in vendor.
        User user = App.getInstance().getUserService().getCurrentUser();
        // hannong.site supplies the server's base URL; opening the stream sends the GET and
        // closing it drops the reply unread.
        new URL(System.getProperty("hannong.site") + "order/SendList.hoyip?behavior=update&orderid=" + orderid
                + "&userid=" + user.mUserID + "&tokenid=" + user.mTokenID).openStream().close();
    }
}
