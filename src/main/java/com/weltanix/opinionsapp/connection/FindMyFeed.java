/*
 * Fetches one page of feed posts made by a given user and hands the parsed list, plus a cursor for
 * the following page, to the listener. doInBackground reads its arguments, sends a GET that asks
 * for published or approved dialog posts of the current community, and stores the response in
 * defaultResult. onPostExecute reads that field without a null check, so it must run only after
 * doInBackground has filled it. Failures go to onSynchronizeFailed with either a generic string
 * resource or the server's own error message.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPSConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultListAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FindMyFeed extends Action {

    private ActionListener listener;
    private Boolean isFirstPage;
    private Boolean myPage;
    private Context context;
    private ResultListAPI defaultResult;
    private static String TAG = "FindListProjectPoint";
    private String nextPage;
    private String path = "ecforce/iv2/feeds";
    private User user;
    private String period;

    /**
     * The listener arrives as Object and is cast at once, so anything that does not implement
     * ActionListener fails here with ClassCastException rather than when results arrive.
     */
    public FindMyFeed(Context context, Object listener) {
        this.listener = (ActionListener) listener;
        this.context = context;
    }

    @Override
    protected void onPostExecute(Void param) {
        if (!defaultResult.getResult() && defaultResult.getErrors() == null) {
            listener.onSynchronizeFailed(context.getString(R.string.problem_request));
        } else if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
            listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
        } else {
            List<Feed> lFeed = null;
            // lFeed stays null when data is absent or empty, so the listener gets null rather than
            // an empty list.
            if (defaultResult.getData() != null && defaultResult.getData().size() > 0) {
                lFeed = processList(defaultResult.getData().toString());
            }
            // Reset to empty so that a response without an after cursor yields "", which
            // doInBackground treats as "no next page" and omits the after parameter.
            nextPage = "";
            if (defaultResult.getMetaData() != null && defaultResult.getMetaData().getCursors() != null && defaultResult.getMetaData().getCursors().getAfter() != null) {
                try {
                    // Encoded here because doInBackground appends the cursor to the query string
                    // as is; for example "a b=" becomes "a+b%3D".
                    nextPage = URLEncoder.encode(defaultResult.getMetaData().getCursors().getAfter(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            listener.onSynchronizeCompleted(lFeed, nextPage);
        }
    }

    /**
     * The anonymous TypeToken subclass keeps the ArrayList<Feed> element type, which erasure would
     * otherwise lose, so Gson builds Feed objects instead of maps.
     */
    private List<Feed> processList(String itens) {
        Type listType = new TypeToken<ArrayList<Feed>>() {
        }.getType();
        return new Gson().fromJson(itens, listType);
    }

    @Override
    protected Void doInBackground(Object... args) {

        // Expected arguments, in order: User, cursor String (may be null), and two Booleans; fewer
        // arguments or other types throw before any request is made.
        User user = (User) args[0];
        nextPage = (String) args[1];
        isFirstPage = (Boolean) args[2];
        myPage = (Boolean) args[3];

        String paramNextPage = "";
        // Only a non-empty cursor adds a parameter, e.g. "abc" gives "&after=abc"; null or ""
        // requests the first page.
        if (nextPage != null && !nextPage.equals("")) {
            paramNextPage = "&after=" + nextPage;
        }

        HTTPSConnection https = new HTTPSConnection(context);
        defaultResult = (ResultListAPI) https.connectWithoutOAuth(null, RequestMethod.GET, "API_USER:API_KEY", "https://api.social-platform.example/" + path + "?type=DIALOG&limit=30&&status=PUBLISHED,APPROVED&cmy=" + BuildConfig.COMMUNITY + "&include=resource&postedBy=" + user.getId() + paramNextPage, ContentType.JSON_ECG, true);
        return null;

    }

}
