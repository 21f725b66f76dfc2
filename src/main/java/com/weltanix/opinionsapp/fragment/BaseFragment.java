/*
 * Base for framework fragments: it gives subclasses the hosting BaseActivity, a styled snackbar
 * and empty ActionListener callbacks. It adds three helpers. The first posts a system notification
 * and also stores it through NotificationDAO. The second sets a batch of preference flags so that
 * screens checking them fetch fresh data. The third sends analytics screen views. initAnalytics
 * must run before setScreenTracking, which uses the tracker it stores.
 */
package com.weltanix.opinionsapp.fragment;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.AnalyticsApplication;
import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.dao.NotificationDAO;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.enums.CodeErro;
import com.weltanix.opinionsapp.model.enums.NotificationType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class BaseFragment extends Fragment implements ActionListener {

    /**
     * The most recent snackbar; hideSnackBar dismisses only this one.
     */
    private Snackbar snack;
    /**
     * Null until initAnalytics runs.
     */
    private Tracker mTracker;

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void hideSnackBar() {
        if (snack != null) {
            snack.dismiss();
        }
    }

    /**
     * Shows the notification first and then saves a copy in the local database, so the stored list
     * matches what was posted.
     */
    public void createNotification(Integer icon, String title, String description, NotificationType type) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getBaseActivity());

        // The expanded view shows the description, with the app name as both title and summary
        // text.
        NotificationCompat.BigTextStyle bTS = new NotificationCompat.BigTextStyle(mBuilder).bigText(description)
                .setBigContentTitle(getString(R.string.app_name))
                .setSummaryText(getString(R.string.app_name));
        mBuilder.setStyle(bTS)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                .setSmallIcon(icon);
        NotificationManager mNotificationManager =
                (NotificationManager) getBaseActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification note = mBuilder.build();
        // With a fixed id, each new notification replaces any earlier one from this method still
        // in the tray.
        int notificationId = 123456;
        mNotificationManager.notify(notificationId, note);
        com.weltanix.opinionsapp.model.Notification not = new com.weltanix.opinionsapp.model.Notification();
        not.setIcon(icon);
        not.setDate(title);
        not.setDescription(description);
        // The record stores the enum's getType value rather than the enum itself.
        not.setType(type.getType());
        NotificationDAO nDAO = new NotificationDAO(getBaseActivity());
        nDAO.insert(not);
    }

    public void showSnackBar(View view, String message, Integer duration, int textColor, int backgroundColor) {
        snack = Snackbar.make(view, message, duration);
        View sbView = snack.getView();
        TextView textView = (TextView) snack.getView().findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(getBaseActivity(), textColor));
        sbView.setBackgroundColor(ContextCompat.getColor(getBaseActivity(), backgroundColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snack.show();
    }

    /**
     * Sets every load and notify flag to true, so screens that check these flags on resume fetch
     * their data again.
     */
    protected void setLoadMainScreenAppPreferences() {
        getBaseActivity().getAppPreference().setLoadBalancePoint(true);
        getBaseActivity().getAppPreference().setLoadBalanceSocialPoint(true);
        getBaseActivity().getAppPreference().setLoadCountSocialPointProject(true);
        getBaseActivity().getAppPreference().setLoadCountPointProject(true);
        getBaseActivity().getAppPreference().setLoadListBotton(true);
        getBaseActivity().getAppPreference().setLoadListRanking(true);
        getBaseActivity().getAppPreference().setLoadFeed(true);
        getBaseActivity().getAppPreference().setLoadProjectPoint(true);
        getBaseActivity().getAppPreference().setLoadChannel(true);
        getBaseActivity().getAppPreference().setNotifySuvey(true);
        getBaseActivity().getAppPreference().setNotifyEarnDiamond(true);
        getBaseActivity().getAppPreference().setNotifyNewBotton(true);
        getBaseActivity().getAppPreference().setNotifyNewPositionRanking(true);
        getBaseActivity().getAppPreference().setNotifyBuyStore(true);
        getBaseActivity().getAppPreference().setLoadOpinionScore(true);
        getBaseActivity().getAppPreference().setLoadAttributeOpinionScore(true);
        getBaseActivity().getAppPreference().setLoadCommunity(true);
        getBaseActivity().getAppPreference().setLoadChannel(true);
        // The stored GCM token is reset to an empty string only when the preferences report a
        // first run.
        if (getBaseActivity().getAppPreference().isFirstTime()) {
            getBaseActivity().getAppPreference().setGcmToken("");
        }
    }

    public void initAnalytics() {
        // Requires the application class to be AnalyticsApplication; the cast fails otherwise.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    public void setScreenTracking(String name) {
        // The name is prefixed, so "Feed" is tracked as "Screen Feed". The screen-view hit is sent
        // after the screen name is set on the tracker.
        mTracker.setScreenName("Screen " + name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The callbacks below do nothing by default; subclasses override the ones their actions call.
     */
    @Override
    public void onSynchronizeCompleted(Object object) {

    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> lObjects) {

    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> lObjects, String message) {

    }

    @Override
    public void onSynchronizeCompleted() {

    }

    @Override
    public void onSynchronizeFailed(CodeErro codeErro) {

    }

    @Override
    public void onSynchronizeFailed(String message) {

    }

    @Override
    public void getOAuthToken() {

    }
}
