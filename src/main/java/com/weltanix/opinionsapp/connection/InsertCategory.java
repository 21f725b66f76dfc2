/*
 * Posts a user's category choices to the relationships endpoint as JSON and reports success or
 * failure to an ActionListener. doInBackground builds a body with an author object, the community,
 * the user id and a categories array. It sends the body without OAuth and keeps the result cast to
 * ResultListAPI. onPostExecute first handles failures with no usable message, then failures that
 * carry a server message, and otherwise reports completion.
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
import com.weltanix.opinionsapp.model.User;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsertCategory extends Action {

    private ResultListAPI defaultResult;
    private String path = "ecforce/iv2/relationships/categories";
    private ActionListener listener;
    private Context context;

    private static String TAG = InsertCategory.class.getSimpleName();

    private User user;

    public InsertCategory(Context pContext, Object pListener) {
        listener = (ActionListener) pListener;
        this.context = pContext;
    }

    @Override
    protected Void doInBackground(Object... params) {

        this.user = (User) params[0];
        // params[1] is a raw List whose elements go into the JSON array as they are, so they
        // should be values JSONArray can serialize, such as ids or strings.
        List categories = (List) params[1];

        JSONObject body = new JSONObject();

        try {
            JSONObject author = new JSONObject();
            author.put("pid",this.user.getId());

            body.put("author",author);
            // Appending "" sends the community as a JSON string rather than a number.
            body.put("cmy",BuildConfig.COMMUNITY + "");
            body.put("pid",this.user.getId());
            body.put("categories",new JSONArray(categories));
        } catch (JSONException e) {
            // A JSONException is only printed. The body keeps the fields added before it and is
            // still sent.
            e.printStackTrace();
        }

        HTTPSConnection httpConnection = new HTTPSConnection(context);

        // connectWithoutOAuth must return a ResultListAPI at runtime, or this cast throws
        // ClassCastException.
        defaultResult = (ResultListAPI) httpConnection.connectWithoutOAuth(body.toString(), RequestMethod.POST,
                "YOUR_API_CREDENTIALS", "https://api.example/" + path,
                ContentType.JSON_ECG_V2,true);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A failure with no error object, or whose error has no message, gives the generic message.
        if (defaultResult.failedWithoutMessage()) {
            listener.onSynchronizeFailed(context.getString(R.string.problem_request));
            return;
        }

        // A failure that carries a message forwards the server's text to the listener unchanged.
        if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
            listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
            return;
        }

        // Only a successful result gets here, since every failure has been handled by one of the
        // two checks above.
        listener.onSynchronizeCompleted();
    }
}
