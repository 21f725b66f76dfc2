/*
 * Fetches one page of up to 100 recommended users for the given user and passes the parsed
 * connections to the listener. doInBackground turns a page number into an offset, sends the GET,
 * and stores the response; onPostExecute reads it afterwards and reports failure or the list.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindSuggestedConnection extends Action {

    private ActionListener listener;
    private Context context;
    private ResultListAPI defaultResult;
    private static String TAG = "FindConnection";
    private String nextPage;
    private Integer limit = 100;
    /**
     * Fields initialise in declaration order, so limit must stay above path; otherwise the query
     * would read limit=null.
     */
    private String path = "ecforce/iv2/recomendations?type=users&limit="+limit;
    private User user;

    public FindSuggestedConnection(Context context, Object listener) {
        this.listener = (ActionListener) listener;
        this.context = context;
    }

    @Override
    protected void onPostExecute(Void param) {
        // A failure without an error object gets the generic string resource.
        if (!defaultResult.getResult() && defaultResult.getErrors() == null) {
            listener.onSynchronizeFailed(context.getString(R.string.problem_request));
        } else if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
            listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
        } else {
            List<Connection> lConnection = null;
            if (defaultResult.getData() != null && defaultResult.getData().size() > 0) {
                lConnection = processList(defaultResult.getData().toString());
            }
            // The listener gets null rather than an empty list when data is absent or empty.
            listener.onSynchronizeCompleted(lConnection);

        }
    }

    private List<Connection> processList(String itens) {
        Type listType = new TypeToken<ArrayList<Connection>>() {}.getType();
        return new Gson().fromJson(itens, listType);
    }

    @Override
    protected Void doInBackground(Object... args) {

        User user = (User) args[0];
        // Expected arguments: User, then a zero-based Integer page; a null page throws on unboxing
        // below.
        Integer page = (Integer) args[1];

        // Offset counts items, not pages: page 0 gives 0, page 2 gives 200.
        Integer offset=page*limit;
        HTTPSConnection https = new HTTPSConnection(context);
        defaultResult = (ResultListAPI) https.connectWithoutOAuth(null, RequestMethod.GET, "API_USER:API_KEY",
                "https://api.social-platform.example/" + path+"&offset="+offset+"&cmy="+BuildConfig.COMMUNITY+"&pid="+user.getId() , ContentType.JSON_ECG, true);
        return null;

    }

}
