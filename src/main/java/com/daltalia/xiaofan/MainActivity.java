/*
 * Hosts every screen as a fragment, lets the registered top fragment handle back first, and ties
 * the App singleton's context to this activity's lifetime.
 */
package com.daltalia.xiaofan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.daltalia.App;
import com.daltalia.BackFragment;
import com.daltalia.SaveTopBackFragment;
import com.daltalia.xiaofan.view.WelcomeFragment;

/**
 * The app's one Activity: every screen is a fragment in R.id.container, starting with WelcomeFragment.
 */
public class MainActivity extends FragmentActivity implements SaveTopBackFragment {

    private BackFragment mTopBackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().setContext(this);
        setContentView(R.layout.activity_main);
        // After a recreation the fragment manager restores its fragments itself, so adding here
        // again would stack a second WelcomeFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new WelcomeFragment()).commit();
        }
    }

    @Override
    public void setTopBackFragment(BackFragment topBackFragment) {
        mTopBackFragment = topBackFragment;
    }

    @Override
    public void onBackPressed() {
        // Back falls to the activity's default handling when no fragment is registered or the
        // registered one returns false.
        if (mTopBackFragment == null || !mTopBackFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        App.getInstance().destory();
        super.onDestroy();
    }
}
