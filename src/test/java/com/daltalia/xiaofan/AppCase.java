package com.daltalia.xiaofan;

import com.daltalia.App;
import com.daltalia.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each test: a fresh server from its seed on the surefire port, and the app started from MainActivity. */
@Config(shadows = FileImageDecoderShadow.class)
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected static final String VENDOR_PHONE = "13800000001";
    protected static final String VENDOR_PASSWORD = "123456";

    protected Server server;
    protected MainActivity activity;
    protected Screen screen;

    @Before
    public void startApp() {
        App.IsOpenLogin = false; // a new process: the app's statics start over
        server = Server.start(Integer.getInteger("server.port", 18080));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = new Screen(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Past the welcome screen and the first run's guide, to the main screen. */
    protected void toMain() {
        screen.waitFor("btnGuideEnter").tap("btnGuideEnter", 1);
        screen.idle();
    }

    /** From the main screen, logs in through the login screen that the Person tab opens. */
    protected void login(String phone, String password) {
        screen.tap("tabPerson", 1);
        screen.type("editPhone", phone);
        screen.type("editPassword", password);
        screen.tap("btnLogin", 1);
        screen.idle();
    }
}
