/*
 * Downloads the diamond ranking of the current community for a user, replaces the stored ranking,
 * and reports the list to the listener. When the matching preference is on, it finds the user's
 * own entry, raises a notification if the position changed since the last saved one, and saves the
 * new position. The listener must also be an android.app.Fragment and the context a BaseActivity,
 * since both are cast, the latter for preference access in onPostExecute. doInBackground must run
 * first so that defaultResult and user are set.
 */
package com.weltanix.opinionsapp.connection;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.connection.rest.ResultListAPI;
import com.weltanix.opinionsapp.dao.NotificationDAO;
import com.weltanix.opinionsapp.dao.RankingDAO;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.Notification;
import com.weltanix.opinionsapp.model.Ranking;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.NotificationType;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindRanking extends Action {

    private ActionListener listener;
    private Context context;
    private ResultAPI defaultResult;
    private String path = "v2/incentive/diamond/ranking/";
    private User user;
    private String period;
    private Fragment fragment;

    public FindRanking(Context context, Object listener) {
        this.listener = (ActionListener) listener;
        // A listener that is an ActionListener but not a Fragment fails here with
        // ClassCastException.
        this.fragment=(Fragment)listener;
        this.context = context;

    }

    @Override
    protected void onPostExecute(Void param) {
        if (defaultResult.failedWithoutMessage()) {
            listener.onSynchronizeFailed(context.getString(R.string.problem_request));
        } else if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
            listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
        } else {

            JsonElement je = new JsonParser().parse(defaultResult.getResponse());
            JsonObject jo = je.getAsJsonObject();
            // An explicit false result means no ranking exists; a missing result key lets
            // processing continue.
            if (jo.get("result") != null && !jo.get("result").getAsBoolean()) {
                listener.onSynchronizeFailed(context.getString(R.string.no_ranking_found));
                return;
            }

            // The same response is parsed a second time as ResultListAPI just to reach its data
            // list.
            ResultListAPI resultAPI = new Gson().fromJson(defaultResult.getResponse(), ResultListAPI.class);
            List<Ranking> lRanking = null;

            if (resultAPI.getData() != null && resultAPI.getData().size() > 0) {
                lRanking = processList(resultAPI.getData().toString());
            }

            // The stored ranking is cleared before inserting, so absent or empty data leaves no
            // ranking rows at all.
            new RankingDAO(context).remove(true);
            if (lRanking != null && lRanking.size() > 0) {
                new RankingDAO(context).insert(lRanking, true);
            }

            // Skipped entirely when the preference is off or no list was parsed.
            if (((BaseActivity)context).getAppPreference().isNotifyNewPositionRanking() && lRanking!=null){
                Long lastRankingPosition=((BaseActivity)context).getAppPreference().getMyPositionRanking();
                for (Ranking ranking : lRanking){
                    // The user's id is matched against the MD5 of the entry's person id rendered
                    // as a decimal string, e.g. md5("42") for person 42.
                    if (user.getId().equals(Util.md5(ranking.getIdPersonSocialPoint()+""))){
                        // A notification is raised only if a previous position was saved (greater
                        // than zero) and it differs, e.g. last 5 and new 3 notify with 3, while
                        // last 0 just saves 3.
                        if (lastRankingPosition>0 && !lastRankingPosition.equals(ranking.getRank())){
                            createNotification(R.drawable.icon_progress, Util.now(), context.getString(R.string.changed_your_position)+" "+ranking.getRank(), NotificationType.INTERNAL);
                        }
                        ((BaseActivity)context).getAppPreference().setMyPositionRanking(ranking.getRank());
                    }
                }
            }

            ((BaseActivity) context).getAppPreference().setLoadListRanking(false);
            // lRanking is null here when the response carried no data.
            listener.onSynchronizeCompleted(lRanking);

        }
    }

    private List<Ranking> processList(String itens) {
        Type listType = new TypeToken<ArrayList<Ranking>>() {
        }.getType();
        return new Gson().fromJson(itens, listType);
    }


    @Override
    protected Void doInBackground(Object... args) {

        user = (User) args[0];

        HTTPConnection http = new HTTPConnection(context);
        // Path is the user's net id followed by /cmy/ and the community id.
        defaultResult = http.connect(null, RequestMethod.GET, "API_KEY:", "https://api.panel-platform.example/" + path + user.getIdUserNet() + "/cmy/" + BuildConfig.COMMUNITY, ContentType.URL_ENCODED);
        return null;

    }

    /**
     * Shows a system notification and also persists the same icon, date, description and type
     * through NotificationDAO.
     */
    private void createNotification(Integer icon, String date, String description, NotificationType type) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(mBuilder);
        bigTextStyle.bigText(description).setBigContentTitle(context.getString(R.string.app_name)).setSummaryText(context.getString(R.string.app_name));
        // The vibrate pattern waits 1000 ms and then alternates vibration and pause of 1000 ms
        // each.
        mBuilder.setStyle(bigTextStyle)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo))
                .setSmallIcon(icon);

        // The notification id is fixed, so a later position change replaces the earlier
        // notification in the tray rather than adding another.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(123456, mBuilder.build());

        // The stored record keeps the type as the value of getType() instead of the enum itself.
        Notification notification = new Notification();
        notification.setIcon(icon);
        notification.setDate(date);
        notification.setDescription(description);
        notification.setType(type.getType());
        new NotificationDAO(context).insert(notification);

    }
}
