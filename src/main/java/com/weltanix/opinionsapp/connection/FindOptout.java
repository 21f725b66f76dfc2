/*
 * Looks up the opt-out record of one user in the current community and passes that single record,
 * or null, to the listener. doInBackground stores the user and the response; onPostExecute then
 * classifies the result and reduces the returned list to its first element. Failures are reported
 * through onSynchronizeFailed with a generic string or the server message.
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
import com.weltanix.opinionsapp.model.Optout;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindOptout extends Action {

    private ActionListener listener;
    private Context context;
    private ResultListAPI defaultResult;
    private static String TAG = "InsertFeed";
    private String nextPage;
    private String path = "ecforce/iv2/users/";
    private User user;
    private String period;
    private Integer communityId;

    public FindOptout(Context context, Object listener) {
        this.listener = (ActionListener) listener;
        this.context = context;
    }

    @Override
    protected void onPostExecute(Void param) {
        // No error object means no usable message from the server, so a string resource is shown
        // instead.
        if (!defaultResult.getResult() && defaultResult.getErrors() == null) {
            listener.onSynchronizeFailed(context.getString(R.string.problem_request));
        } else if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
            listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
        } else {
            List<Optout> lOptout = null;
            if (defaultResult.getData() != null && defaultResult.getData().size() > 0) {
                // Data is re-serialised to JSON text and parsed into typed Optout objects.
                lOptout = processList(defaultResult.getData().toString());
            }

            Optout optout = null;
            // Only the first entry is delivered; absent or empty data leaves optout null and the
            // listener still gets onSynchronizeCompleted.
            if (lOptout != null && lOptout.size() > 0) {
                optout = lOptout.get(0);
            }
            listener.onSynchronizeCompleted(optout);

        }
    }

    private List<Optout> processList(String itens) {
        Type listType = new TypeToken<ArrayList<Optout>>() {
        }.getType();
        return new Gson().fromJson(itens, listType);
    }

    @Override
    protected Void doInBackground(Object... args) {

        // args[0] must be a User; its id forms the path segment before /optout.
        user = (User) args[0];

        HTTPSConnection https = new HTTPSConnection(context);
        // Builds users/{id}/optout with the community as the cmy query parameter.
        defaultResult = (ResultListAPI) https.connectWithoutOAuth(null, RequestMethod.GET, "API_USER:API_KEY", "https://api.social-platform.example/" + path + user.getId() + "/optout?cmy=" + BuildConfig.COMMUNITY, ContentType.JSON_ECG_V2, true);
        return null;

    }
}
