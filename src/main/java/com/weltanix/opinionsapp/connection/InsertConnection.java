/*
 * Creates a follow-style relationship from the current user to another user by posting JSON
 * without OAuth, then reports the outcome to an ActionListener. doInBackground sends the
 * community, the current user's id as "pid" and the other user's pid as "uid". It keeps the result
 * cast to ResultListAPI. onPostExecute applies the same three-way outcome as the category insert:
 * generic failure, server message, or completion.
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
import com.weltanix.opinionsapp.model.Connection;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.JsonObject;

public class InsertConnection extends Action {

    private ResultListAPI defaultResult;
    private String path = "ecforce/iv2/relationships/users";
    private ActionListener listener;
    private Context context;
    private Integer communityId;

    private String period;
    private String nextPage;

    private static String TAG = InsertConnection.class.getSimpleName();

    private User user;

    public InsertConnection(Context pContext, Object pListener) {
        listener = (ActionListener) pListener;
        this.context = pContext;
    }

    @Override
    protected Void doInBackground(Object... params) {

        this.user = (User) params[0];
        // params[1] must be a Connection, and its pid identifies the user being connected to.
        Connection connection = (Connection) params[1];

        JsonObject body = new JsonObject();
        // Gson's JsonObject is used here, and toString gives compact JSON. The community is sent
        // as a string.
        body.addProperty("cmy", BuildConfig.COMMUNITY + "");
        body.addProperty("pid", this.user.getId());
        body.addProperty("uid", connection.getPid());

        HTTPSConnection httpConnection = new HTTPSConnection(context);

        // The returned result must be a ResultListAPI, or the cast throws ClassCastException.
        defaultResult = (ResultListAPI) httpConnection.connectWithoutOAuth(body.toString(), RequestMethod.POST,
                "YOUR_API_CREDENTIALS", "https://api.example/" + path, ContentType.JSON_ECG_V2,true);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Failures with no error or no error message get the generic text. Those with a message
        // forward it unchanged, and anything else counts as success.
        if (defaultResult.failedWithoutMessage()) {
            listener.onSynchronizeFailed(context.getString(R.string.problem_request));
            return;
        }

        if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
            listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
            return;
        }

        listener.onSynchronizeCompleted();
    }
}
