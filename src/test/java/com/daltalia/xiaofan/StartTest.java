/*
 * Checks first-run and restart behaviour: the guide leads to the main tabs, the store tab demands
 * a login, a closed welcome screen opens nothing later, and a second launch skips the guide.
 */
package com.daltalia.xiaofan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppCase {

    @Test
    public void guideOnFirstRunThenMainTabsAndStoreAsksForLogin() {
        toMain();
        assertNotNull(screen.find("首页", 1));
        assertNotNull(screen.find("商铺", 1));
        assertNotNull(screen.find("我的", 1));
        assertNull(screen.find("btnLogin", 1));

        screen.tap("tabStore", 1);
        assertEquals("查看商铺信息，请先登录", screen.lastToast());
        assertNotNull(screen.find("btnLogin", 1));
    }

    @Test
    public void anAppClosedOnItsWelcomeScreenOpensNothingAfter() {
        // A second MainActivity is created and destroyed at once. Three seconds of idling follow,
        // and this test's screen must still show the guide.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        screen.idle();
        screen.idle();
        screen.idle();
        screen.waitFor("btnGuideEnter");
    }

    @Test
    public void noGuideOnTheNextRun() {
        toMain();
        activity.finish();
        // screen is replaced so that lookups search the new activity's windows.
        screen = new Screen(org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get());
        screen.waitFor("tabHome");
        assertNull(screen.find("btnGuideEnter", 1));
    }
}
