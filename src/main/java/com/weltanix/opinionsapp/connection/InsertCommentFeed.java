/*
 * Posts a comment, with an optional image, on a feed as a multipart form and gives the created
 * comment to an ActionListener. doInBackground appends form parts to multipartEntities, which is
 * inherited from Action, and sends them without OAuth. onPostExecute checks for failures, then
 * reads the response's "data" object into a CommentData. It adds one to the feed's comment count
 * in memory and passes the comment to the listener. The Feed passed in is kept in a field, so the
 * count change is visible to whoever holds that object.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.rest.ContentDisposition;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPSConnection;
import com.weltanix.opinionsapp.connection.rest.MultipartEntity;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.CommentData;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

public class InsertCommentFeed extends Action {

    private ResultAPI defaultResult;
    private String path = "ecforce/iv2/comments";
    private ActionListener listener;
    private Context context;

    private String period;
    private String nextPage;

    private static String TAG = "FindListProjectPoint";

    private User user;
    private Feed feed;

    public InsertCommentFeed(Context pContext, Object pListener) {
        listener = (ActionListener) pListener;
        this.context = pContext;
    }

    @Override
    protected Void doInBackground(Object... params) {

        // params must hold, in order, a User, a Feed, a File or null, and the comment text.
        this.user = (User) params[0];
        this.feed = (Feed) params[1];
        File image = (File) params[2];
        String text = (String) params[3];

        if (image != null) {
            // At most one image is sent, under the indexed name "images[0]". It has no explicit
            // content type, and the part is left out when the file is null.
            multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "images[0]", null, image));
        }
        multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "text", ContentType.TEXT_PLAIN.getDescription(), text));
        multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "author", ContentType.TEXT_PLAIN.getDescription(), this.user.getId()));
        multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "feed", ContentType.TEXT_PLAIN.getDescription(), this.feed.getId()));
        // Util.selectLanguage maps the user's language setting to the value the server expects.
        multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "language", ContentType.TEXT_PLAIN.getDescription(), Util.selectLanguage(this.user.getLanguage())));
        // Comments are always created already published.
        multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "status", ContentType.TEXT_PLAIN.getDescription(), "PUBLISHED"));

        HTTPSConnection httpConnection = new HTTPSConnection(context);
        defaultResult = httpConnection.multipartConnectWithoutAOUTH(multipartEntities, ContentType.MULTIPART, "https://api.example/" + path,
                "YOUR_API_CREDENTIALS");
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A failure with no error object gets the generic message. A failure whose error has no
        // message passes both checks and goes on to the response checks below.
        if (!defaultResult.getResult() && defaultResult.getErrors() == null) {
            listener.onSynchronizeFailed(context.getString(R.string.problem_request));
            return;
        }

        if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
            listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
            return;
        }

        if (defaultResult.getResponse() == null) {
            listener.onSynchronizeFailed(context.getString(R.string.problem_request));
            return;
        }

        JsonParser parser = new JsonParser();
        // The body must be a JSON object with an object under "data". A missing "data" or other
        // shape throws, and nothing here catches it.
        JsonObject json = parser.parse(defaultResult.getResponse()).getAsJsonObject();

        JsonObject data = json.get("data").getAsJsonObject();

        CommentData comment = new Gson().fromJson(data, CommentData.class);

        // The count is increased in memory rather than read from the server, for example 4 becomes
        // 5.
        this.feed.setTotalComments(this.feed.getTotalComments()+1);

        listener.onSynchronizeCompleted(comment);
    }
}
