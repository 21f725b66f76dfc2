package com.weltanix.opinionsapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weltanix.R;
import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.fragment.MainNewFragment;
import com.weltanix.opinionsapp.model.User;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * Helpers of the feed, community and connection jobs: finding rows by their text, swiping them,
 * picking a photo. A tall screen shows the feeds below the home's header.
 */
@Config(qualifiers = "h1600dp")
public abstract class SocialTestCase extends AppTestCase {

    private NetworkInfo network;

    /** The member's main screen after a login (which also asks for the communities afresh). */
    protected DrawerActivity home(User member) throws Exception {
        storeLogin(member);
        // Set before the launch, so the starting screen reads it and loads the communities afresh.
        new AppPreference(app).setLoadCommunity(true);
        DrawerActivity drawer = follow(launch(null), DrawerActivity.class);
        waitForScreen(drawer, MainNewFragment.class);
        return drawer;
    }

    /** Takes the device's network away or gives it back. */
    protected void offline(boolean off) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the first call records the network, so a second offline(true) cannot overwrite it
        // with null. Giving it back before any call records the current network and leaves it as
        // it is.
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(off ? null : network);
    }

    /** The screen the activity asked for, once it shows the fragment. */
    protected ReturnActivity open(Activity from, Class<?> fragment) {
        ReturnActivity screen = follow(from, ReturnActivity.class);
        waitForScreen(screen, fragment);
        return screen;
    }

    /** The shown text view (not a field being typed in) that holds the text, or null. */
    protected static TextView find(View view, String text) {
        // EditText is a TextView too and is skipped, so typed text never matches. A partial match
        // counts, so "Poll 1" also finds "Poll 10"; the first hit in depth-first order wins.
        if (view instanceof TextView && !(view instanceof EditText) && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown text view that holds the text, once it shows. */
    protected TextView waitForText(Activity activity, String text) {
        TextView[] found = new TextView[1];
        // A one-element array, because the lambda can only capture effectively final locals. It
        // holds the view found by the last check.
        waitUntil("a text " + text, () -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /** The row of a list that shows the text, once it shows. */
    protected View row(Activity activity, String text) {
        View row = waitForText(activity, text);
        // Climbs from the text to the list's direct child. The text must lie inside a
        // RecyclerView's row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static void click(View row, int id) {
        View view = row.findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Runs what the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the row off its list to the right, as a finger would, and lets the animations end. */
    protected static void swipe(View row) {
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        RecyclerView list = (RecyclerView) row.getParent();
        float y = at[1] + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, at[0] + 1, y, 0));
        // Four moves, 20 ms apart, each a quarter of the row's width. For a row at x 0 and 400
        // wide, the finger goes 1, 101, 201, 301, 401, then lifts at 400 after 100 ms.
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 20, MotionEvent.ACTION_MOVE, at[0] + 1 + step * row.getWidth() / 4f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, at[0] + row.getWidth(), y, 0));
        // Two seconds of clock time let the row's slide-away and the list's removal animations run
        // out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Pulls the list down for a refresh: what the layout calls once the pull's spinner has
     * settled (that animation is never drawn here).
     */
    protected static void pull(View layout) {
        // Calls the layout's private listener field straight away and skips the drag, so renaming
        // that field breaks this. The layout's refreshing flag is set only if the listener sets
        // it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pulls the screen's list for a refresh and waits for its spinner to stop: the first load's
     * spinner is shown once the view is attached, which may be after that load has ended.
     */
    protected void refresh(Activity activity) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
        pull(layout);
        waitUntil("the list refreshed", () -> !layout.isRefreshing());
    }

    /** Hands the activity a picked photo (a small JPEG) for the gallery intent it started. */
    protected void pickPhoto(Activity activity) throws Exception {
        // The gallery intent must already be started; this takes it off the queue of started
        // intents.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("photo", ".jpg");
        // A real 16×12 JPEG, so that decoding the picked file works.
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A post made through the back end's API by the member in the community, with more parts as name, value. */
    protected static String post(User author, int cmy, String text, String... more) throws Exception {
        // The extra pairs in more go after these, so a name given again, such as "type", is sent
        // twice. An odd number of extra values throws ArrayIndexOutOfBoundsException.
        String[] parts = {"text", text, "author", author.getId(), "cmy", String.valueOf(cmy), "type", "DIALOG", "status", "PUBLISHED"};
        return multipart("https://api.example/ecforce/iv2/feeds", parts, more);
    }

    /** A comment on the feed made through the back end's API. */
    protected static String comment(User author, String feed, String text) throws Exception {
        return multipart("https://api.example/ecforce/iv2/comments", new String[] {"text", text, "author", author.getId(), "feed", feed});
    }

    /**
     * Each pair becomes "--b", a Content-Disposition line naming it, a blank line and the value.
     * The body ends with "--b--", so no value may hold a line starting with "--b".
     */
    private static String multipart(String url, String[]... lists) throws Exception {
        StringBuilder body = new StringBuilder();
        for (String[] list : lists) {
            for (int i = 0; i < list.length; i += 2) {
                body.append("--b\nContent-Disposition: form-data; name=\"").append(list[i]).append("\"\n\n").append(list[i + 1]).append('\n');
            }
        }
        return json(call("POST", url, "multipart/form-data; boundary=b", body + "--b--")).getAsJsonObject("data").get("id").getAsString();
    }

    protected void waitForToast(String text) {
        waitUntil("the notice " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so that a later wait for the same text needs a new notice.
        ShadowToast.reset();
    }

    /** Picks the first of the choices the latest dialog offers, e.g. the gallery. */
    protected static void chooseFirst() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    /** Leaves the screen for another and comes back to it, as the system pauses and resumes it. */
    protected static void comeBack(Activity activity) {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        // The lifecycle order the system uses when the screen goes behind another and comes back.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the back end lists at a feeds URL of the app, e.g. "cmy=2&postedBy=...". */
    protected static JsonObject feeds(String query) throws Exception {
        // Up to 100 feeds in one page. The query is appended after an "&".
        return json(call("GET", "https://api-one.example/ecforce/iv2/feeds?limit=100&" + query, null, null));
    }

    /** The member joins the community through the back end's API; gives the membership's id. */
    protected static String join(User member, int cmy) throws Exception {
        // The JSON is built by concatenation, so the member's id must not contain a quote.
        return json(call("POST", "https://community-api.example/ecforce/iv2/memberships", "application/json",
                "{\"author\":{\"pid\":\"" + member.getId() + "\"},\"cmy\":{\"id\":" + cmy + "}}")).getAsJsonObject("data").get("id").getAsString();
    }
}
