/*
 * Drives the app against AppCase's fresh server to check the home banner pager, the news list
 * opened from infoContainer and the message center opened from the Person tab after login. Some
 * tests edit the server's stored lists through reflection before toMain, so the app's first
 * requests already see the changed data. Dates the app shows are matched against day(n), built
 * from the host's clock, so the checks hold on whatever day the tests run.
 */
package com.daltalia.xiaofan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * Home banners, the news list and the message center. The Store tab's page lies beneath each screen here, so its
 * listView and swipe_refresh come first on screen: this screen's are the second.
 */
public class InfoTest extends AppCase {

    /**
     * Same port property and default as AppCase uses to start the server, so loaded page URLs can
     * be compared as this base plus a page path.
     */
    private final String site = "http://127.0.0.1:" + Integer.getInteger("server.port", 18080) + "/hannong/";

    @Test
    public void bannersShowWithTheirDotsAndALinkedOneOpensItsPage() {
        toMain();
        screen.waitFor("img").idle();
        // The seed holds three banners; the count is read from the pager's adapter rather than
        // from views on screen.
        assertEquals(3, ((ViewPager) screen.find("advViewpager", 1)).getAdapter().getCount());
        assertNotNull(screen.find("advIndicator", 1));
        // The server's 64-pixel banner image, not the 48-pixel placeholder shown while loading.
        assertEquals(64, ((BitmapDrawable) ((ImageView) screen.find("img", 1)).getDrawable()).getBitmap().getWidth());

        // Tapping the first banner opens a WebView whose last loaded URL is news 10's page.
        screen.tap("img", 1);
        assertEquals(site + "pages/admin/newsapp.hoyip?nid=10", shadowOf((WebView) screen.find("webView", 1)).getLastLoadedUrl());
        screen.back();
        assertNull(screen.find("webView", 1));
    }

    @Test
    public void aBannerWithoutALinkOpensNothing() {
        // Removes the first two banners from the server's live list, leaving first the one with no
        // link; this has to happen before toMain, since the banners load when the main screen
        // first shows.
        stored("banners").subList(0, 2).clear();
        toMain();
        screen.waitFor("img").tap("img", 1);
        assertNull(screen.find("webView", 1));
    }

    @Test
    public void newsListPagesRefreshesAndOpensANewsPage() throws Exception {
        toMain();
        screen.tap("infoContainer", 1);
        screen.waitFor("餐厅采购需求增长");
        // The first row's time shows only today's date, with no clock time.
        assertEquals(day(0), screen.text("txtHotSpotTime", 1));

        // An item added to the server after the list has loaded shows up only once the pull to
        // refresh asks again.
        stored("news").add(new JSONObject().put("newsid", 12).put("title", "早市延长营业").put("contents", "早市延长一小时。")
                .put("createtime", day(0) + " 23:59:00").put("newstype", "1"));
        screen.pull("swipe_refresh", 1);
        screen.waitFor("早市延长营业");

        // Two load-more scrolls bring in older pages until the oldest item, news 1, can be tapped.
        screen.scroll("listView", 1);
        screen.scroll("listView", 1);
        screen.tap("农贸市场升级改造启动", 1);
        assertEquals(site + "pages/admin/newsapp.hoyip?nid=1", shadowOf((WebView) screen.find("webView", 1)).getLastLoadedUrl());
    }

    @Test
    public void anEmptyNewsListSaysSo() {
        stored("news").clear();
        toMain();
        screen.tap("infoContainer", 1);
        // With no news the screen shows a toast, no rows, and the refresh spinner stopped rather
        // than left turning.
        assertEquals("暂无实时热点", screen.lastToast());
        assertNull(screen.find("txtHotSpotTitle", 1));
        assertFalse(((SwipeRefreshLayout) screen.find("swipe_refresh", 1)).isRefreshing());
    }

    @Test
    public void messageCenterDotsListsByDayPagesAndOpensAnOrder() {
        toMain();
        login(VENDOR_PHONE, VENDOR_PASSWORD);
        screen.tap("tabPerson", 1);
        screen.tap("msgContainer", 1);
        screen.waitFor("消息中心");
        assertNotNull(screen.find("redspot1", 1));
        assertNotNull(screen.find("redspot2", 1));
        assertNotNull(screen.find("redspot3", 1));

        screen.tap("msgSystem", 1);
        // Messages from today, yesterday and the day before carry a relative day word before the
        // time; the one from ten days ago shows its full date.
        screen.waitFor("今天07:00:00");
        assertNotNull(screen.find("昨天08:30:00", 1));
        assertNotNull(screen.find("前天14:10:00", 1));
        screen.scroll("listView", 1);
        screen.scroll("listView", 1);
        screen.waitFor("欢迎入驻平台，祝您生意兴隆。");
        assertNotNull(screen.find(day(10) + " 09:00:00", 1));

        screen.back();
        // Reading a list clears its dot: redspot3 is gone after the system list, redspot1 after
        // the order list, while redspot2, whose list is still unread, stays.
        assertNull(screen.find("redspot3", 1));
        screen.tap("msgOrder", 1);
        screen.waitFor("今天08:11:00");
        assertEquals("你的订单XF0001已经下单完成，感谢您对青橙平台 的支持，欢迎再次光临。", screen.text("msgContent", 1));
        screen.tap("msgContent", 1);
        screen.waitFor("订单详情");
        assertNotNull(screen.find("大白菜", 1));

        // Three backs close the order details, the order list and the message center; reopening
        // the center reads the dots again.
        screen.back();
        screen.back();
        screen.back();
        screen.tap("msgContainer", 1);
        screen.waitFor("消息中心");
        assertNull(screen.find("redspot1", 1));
        assertNotNull(screen.find("redspot2", 1));
        assertNull(screen.find("redspot3", 1));

        screen.tap("msgSpecial", 1);
        screen.waitFor("今天06:00:00");
        assertEquals("猪肉特价12.50元/斤", screen.text("msgContent", 1));
    }

    /** One of the server's stored lists (banners, news, …). */
    private List<Object> stored(String name) {
        // Reads the server's private state field and then the named list in it; the live list
        // comes back, so changes reach the server's later replies.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(server, "state"), name);
    }

    private static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Locale.ROOT keeps the digits and pattern the same whatever the host's default locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(day.getTime());
    }

}
