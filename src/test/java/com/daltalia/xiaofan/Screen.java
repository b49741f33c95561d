/*
 * Acts as the user of a Robolectric-hosted app. Every lookup walks the root view of each window
 * depth-first, the activity's decor view first and then popups and dialogs. Views are matched by
 * resource entry name or exact text, and hidden views and non-current ViewPager pages are skipped.
 * Each action ends with idle(), which advances the main looper's clock in 50 ms steps alongside
 * real sleeps, so posted work and replies from other threads can arrive before the next check.
 * Lookups that must succeed throw an AssertionError carrying show()'s dump of the screen. The only
 * mutable state is the toast cursor used by newToasts.
 */
package com.daltalia.xiaofan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's screen and finger for the running app: finds visible views by id name or text, taps, types, scrolls,
 * answers camera/gallery/crop requests, and runs the main looper with Robolectric's clock.
 */
public class Screen {

    /**
     * This activity supplies the decor view placed first in roots(), the resources used for id
     * names, the back press, result requests and the application whose toasts are read.
     */
    private final Activity activity;
    /**
     * This is the index of the first shown toast that newToasts has not yet returned. It only
     * grows.
     */
    private int toastsSeen;

    public Screen(Activity activity) {
        this.activity = activity;
    }

    /** Runs the main looper, and the clock with it, for about a second. */
    public void idle() {
        // 20 steps of 50 ms give one second of looper time and about one second of wall time. The
        // real sleep lets work running on other threads finish and post back to the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
    }

    /** Idles until a visible view with this id name or text shows, at most about 15 seconds. */
    public Screen waitFor(String name) {
        // The check runs before the first idle, so a view already on screen costs no waiting. The
        // loop is capped at 15 idles, about 15 seconds.
        for (int i = 0; i < 15 && find(name, 1) == null; i++) {
            idle();
        }
        // The loop can end by its count, so presence is checked once more before failing.
        if (find(name, 1) == null) {
            throw new AssertionError("not on screen: " + name + "\n" + show());
        }
        return this;
    }

    /** The toasts shown since the last call. */
    public List<String> newToasts() {
        List<Toast> shown = shadowOf(activity.getApplication()).getShownToasts();
        List<String> texts = new ArrayList<>();
        // Advancing the cursor returns each toast exactly once. A second call with no new toasts
        // gives an empty list.
        for (; toastsSeen < shown.size(); toastsSeen++) {
            // The text is read from the toast shadow's private field by reflection.
            texts.add(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(shown.get(toastsSeen)), "text")));
        }
        return texts;
    }

    public String lastToast() {
        // This is the latest toast of the whole run, and newToasts does not reset it. After an
        // action that shows no toast, an older text is still returned.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * n is 1-based among the matches, counted in window order and then depth-first.
     */
    public void tap(String name, int n) {
        View view = need(name, n);
        AdapterView<?> list = listOf(view);
        View clickable = view;
        // The walk climbs to the nearest clickable ancestor but stops below the list. A
        // non-clickable text inside a list row is therefore handed to the row instead of something
        // outside it.
        while (!clickable.isClickable() && clickable.getParent() instanceof View && clickable.getParent() != list) {
            clickable = (View) clickable.getParent();
        }
        // Example: a search row's 黄瓜 text with no click handler of its own becomes
        // performItemClick on its row, passing the adapter position and the adapter's item id.
        if (!clickable.isClickable() && list != null) {
            View row = rowOf(view, list);
            // getPositionForView gives the adapter position, which allows for scrolling, not the
            // child index.
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            clickable.performClick();
        }
        idle();
    }

    public void longTap(String name, int n) {
        View view = need(name, n);
        AdapterView<?> list = listOf(view);
        // When the list has an item long-click listener it is called directly. Otherwise the
        // matched view itself gets performLongClick, with no climb to a clickable ancestor.
        if (list != null && list.getOnItemLongClickListener() != null) {
            View row = rowOf(view, list);
            int position = list.getPositionForView(row);
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        } else {
            view.performLongClick();
        }
        idle();
    }

    public void type(String name, String text) {
        // Only the first match is typed into. setText replaces the whole content, so "" clears the
        // field, and text watchers fire as on input.
        View view = need(name, 1);
        if (!(view instanceof EditText)) {
            throw new AssertionError("not a text field: " + name);
        }
        ((EditText) view).setText(text);
        idle();
    }

    public void scroll(String name) {
        scroll(name, 1);
    }

    /** Scrolls the N-th list NAME to its end (a pager page beneath the top screen may hold a list of the same id). */
    public void scroll(String name, int n) {
        AbsListView list = (AbsListView) need(name, n);
        // Selecting the last adapter position lays out the final rows. The idle that follows gives
        // any work started by reaching the end time to run.
        list.setSelection(list.getCount() - 1);
        idle();
    }

    /** Pulls the N-th refresh layout NAME down, as a finger does: its spinner shows and its refresh listener runs. */
    public void pull(String name, int n) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) need(name, n);
        // setRefreshing(true) only shows the spinner and does not call the listener. The listener
        // is therefore fetched from the private mListener field and run by hand, which requires a
        // listener to be set.
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        idle();
    }

    public void back() {
        activity.onBackPressed();
        idle();
    }

    /** Answers the last startActivityForResult as a camera, gallery or crop app would. */
    public void result(File file) throws Exception {
        // Each call consumes one pending request, so a source request followed by a crop request
        // needs two calls.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) {
            throw new AssertionError("no request for a result");
        }
        // A request that names an EXTRA_OUTPUT uri gets the file copied to that path, where the
        // app expects the picture. Every answer also carries the file's uri as data, as a gallery
        // answer would.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            Files.copy(file.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** Each visible view with an id or text as "idName: text", and an open dialog's title, message and buttons. */
    public String show() {
        // Views are printed in the same order find searches them, so the dump lines up with the n
        // used in failing lookups.
        StringBuilder out = new StringBuilder();
        for (View root : roots()) {
            print(root, out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            AlertDialog alert = (AlertDialog) dialog;
            // The dialog's title is read from its shadow's private field.
            out.append("dialog: ").append(ReflectionHelpers.<Object>getField(Shadow.extract(alert), "title")).append('\n');
            // Only the buttons that exist and are shown are listed.
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = alert.getButton(which);
                if (button != null && button.isShown()) {
                    out.append("button: ").append(button.getText()).append('\n');
                }
            }
        }
        return out.toString();
    }

    /** The text of the N-th visible view whose id name or text is NAME. */
    public String text(String name, int n) {
        return String.valueOf(((TextView) need(name, n)).getText());
    }

    public View find(String name, int n) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, name, found);
        }
        // n beyond the number of matches gives null rather than failing, so find doubles as a
        // check that a view is absent.
        return found.size() >= n ? found.get(n - 1) : null;
    }

    private View need(String name, int n) {
        View view = find(name, n);
        if (view == null) {
            // The failure names the view and index and dumps the screen to explain what was
            // visible.
            throw new AssertionError("not on screen: " + name + " " + n + "\n" + show());
        }
        return view;
    }

    private void collect(View view, String name, List<View> found) {
        // isShown also covers ancestors' visibility. A hidden or off-page view is pruned together
        // with its whole subtree.
        if (!view.isShown() || offPage(view)) {
            return;
        }
        // A text match is exact and covers the whole text, so "1.60元/斤" matches but "1.60" would
        // not.
        if (name.equals(idName(view)) || view instanceof TextView && name.equals(String.valueOf(((TextView) view).getText()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), name, found);
            }
        }
    }

    private void print(View view, StringBuilder out) {
        if (!view.isShown() || offPage(view)) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()) : null;
        // A line is written only for views with an id or non-empty text. An id'd empty field
        // prints, for example, "editPrice: ".
        if (id != null || text != null && !text.isEmpty()) {
            out.append(id == null ? "" : id).append(": ").append(text == null ? "" : text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A pager's page other than its current one is out of sight (the host draws no scrolling in between). */
    private static boolean offPage(View view) {
        // Decor children of a pager always count as on the page. Other children compare their
        // private position field with the pager's current item.
        return view.getParent() instanceof ViewPager && !((ViewPager.LayoutParams) view.getLayoutParams()).isDecor
                && ReflectionHelpers.<Integer>getField(view.getLayoutParams(), "position")
                        != ((ViewPager) view.getParent()).getCurrentItem();
    }

    private String idName(View view) {
        try {
            // getResourceEntryName throws for ids that have no resource entry. Those views then
            // simply have no id name.
            return view.getId() == View.NO_ID ? null : activity.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static AdapterView<?> listOf(View view) {
        // The walk climbs to the nearest AdapterView ancestor. It returns null when the view is
        // not inside a list.
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof AdapterView) {
                return (AdapterView<?>) parent;
            }
        }
        return null;
    }

    private static View rowOf(View view, AdapterView<?> list) {
        // The precondition is that view lies inside list. The loop climbs to list's direct child,
        // the row.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The windows on screen, the activity's first: popups and dialogs sit in windows of their own. */
    private List<View> roots() {
        // WindowManagerGlobal's private mViews list holds the root view of every added window. It
        // is copied so the reordering below leaves the platform's list untouched.
        Object global = ReflectionHelpers.callStaticMethod(classOf("android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        // Moving the decor view to the front gives the activity's views the lowest indexes.
        // Matches in popups and dialogs then follow, as with VerifyTest's second 退出登录.
        views.remove(activity.getWindow().getDecorView());
        views.add(0, activity.getWindow().getDecorView());
        return views;
    }

    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown unchecked, so roots() needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that callers can still see it. The sleep then ends
            // early.
            Thread.currentThread().interrupt();
        }
    }
}
