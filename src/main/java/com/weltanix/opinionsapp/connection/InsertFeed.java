/*
 * Publishes a new feed post of type DIALOG as a multipart form, then saves the created feed on the
 * device. doInBackground reads five params and adds parts for an image or a shared link, then the
 * common fields. It sends them without OAuth and keeps the result. onPostExecute checks for
 * failures and reads the response's "data" object into a Feed. It sets the community from the
 * request, inserts the feed through FeedDAO and hands it to the activity's AppPreference before
 * notifying the listener. The context must therefore be a BaseActivity.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.rest.ContentDisposition;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPSConnection;
import com.weltanix.opinionsapp.connection.rest.MultipartEntity;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.dao.FeedDAO;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.ResourceData;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

public class InsertFeed extends Action {

    private ResultAPI defaultResult;
    private String path = "ecforce/iv2/feeds";
    private ActionListener listener;
    private Context context;
    private Integer communityId;

    private String period;
    private String nextPage;

    private static String TAG = InsertFeed.class.getSimpleName();

    private User user;

    public InsertFeed(Context pContext, Object pListener) {
        listener = (ActionListener) pListener;
        this.context = pContext;
    }

    @Override
    protected Void doInBackground(Object... params) {

        // params must hold, in order, a User, the text, a File or null, a ResourceData link or
        // null, and an Integer community id.
        this.user = (User) params[0];
        String text = (String) params[1];
        File image = (File) params[2];
        ResourceData link = (ResourceData) params[3];
        // Kept in a field because onPostExecute sets this id on the Feed it parses.
        this.communityId = (Integer) params[4];

        // An image takes precedence, and the link parts are added only when there is no image.
        // With both null, only text and metadata are sent.
        if (image != null) {
            multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "images[0]", null, image));
        } else if (link != null) {
            // The link becomes a single resource at index 0 with bracketed field names, and its
            // type is always SHARED_URL.
            multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "resources[0][path]", ContentType.TEXT_PLAIN.getDescription(), link.getPath()));
            multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "resources[0][title]", ContentType.TEXT_PLAIN.getDescription(), link.getTitle()));
            multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "resources[0][description]", ContentType.TEXT_PLAIN.getDescription(), link.getDescription()));
            multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "resources[0][url]", ContentType.TEXT_PLAIN.getDescription(), link.getUrl()));
            multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "resources[0][type]", ContentType.TEXT_PLAIN.getDescription(), "SHARED_URL"));
        }
        multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "text", ContentType.TEXT_PLAIN.getDescription(), text));
        multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "author", ContentType.TEXT_PLAIN.getDescription(), this.user.getId()));
        // A null community id is sent as the text "null", because string concatenation turns a
        // null Integer into that word.
        multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "cmy", ContentType.TEXT_PLAIN.getDescription(), this.communityId + ""));
        // Every post is created as a published DIALOG.
        multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "type", ContentType.TEXT_PLAIN.getDescription(), "DIALOG"));
        multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "language", ContentType.TEXT_PLAIN.getDescription(), Util.selectLanguage(this.user.getLanguage())));
        multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "status", ContentType.TEXT_PLAIN.getDescription(), "PUBLISHED"));

        HTTPSConnection httpConnection = new HTTPSConnection(context);
        defaultResult = httpConnection.multipartConnectWithoutAOUTH(multipartEntities, ContentType.MULTIPART, "https://api.example/" + path,
                "YOUR_API_CREDENTIALS");
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Same failure order as the comment insert. A failure with an error but no message passes
        // on to the null-response check.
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
        JsonObject json = parser.parse(defaultResult.getResponse()).getAsJsonObject();

        // The response must be a JSON object with an object under "data". A different shape throws
        // here, and nothing catches it.
        JsonObject data = json.get("data").getAsJsonObject();

        Feed feed = new Gson().fromJson(data, Feed.class);
        // The id sent with the request is set on the parsed feed before it is stored locally.
        feed.setCommunityId(this.communityId);
        // The feed is inserted into the local store, then passed to AppPreference.setFeedInserted
        // through the BaseActivity cast, and only then is the listener told of completion.
        FeedDAO dao = new FeedDAO(context);
        dao.insert(feed);

        ((BaseActivity) context).getAppPreference().setFeedInserted(feed);

        listener.onSynchronizeCompleted();
    }
}
