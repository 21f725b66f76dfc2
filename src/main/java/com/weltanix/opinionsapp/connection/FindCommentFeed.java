/*
 * Loads one page of up to 30 comments for a feed with a GET and returns them together with a
 * URL-encoded cursor for the previous page. doInBackground takes the User, the Feed and a
 * before-cursor from params[0] to params[2], appends the cursor when it is non-empty, and stores
 * the reply in defaultResult. onPostExecute turns errors into onSynchronizeFailed, or otherwise
 * parses the data and the paging metadata. The cursor returned can be passed back as params[2] and
 * goes into the URL unchanged.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPSConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultListAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.CommentData;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FindCommentFeed extends Action {

	private static String TAG = "FindListProjectPoint";
	private ResultListAPI defaultResult;
	private ActionListener listener;
	private Context context;
	private User user;
	private String period;
	/**
	 * Holds the incoming cursor during the request, then the encoded before-cursor of the reply,
	 * or an empty string when the reply has none.
	 */
	private String beforePage;
	
	private String path = "ecforce/iv2/feeds/";
	
	public FindCommentFeed(Context context, Object listener) {

		this.listener = (ActionListener) listener;
		this.context = context;
	}

	@Override
	protected void onPostExecute(Void result) {

		if (!defaultResult.getResult() && defaultResult.getErrors() == null) {
			listener.onSynchronizeFailed(context
					.getString(R.string.problem_request));
		}else if (!defaultResult.getResult() && defaultResult.getErrors() != null
				&& defaultResult.getErrors().getMessage() != null) {
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}else {
			List<CommentData> comments = new ArrayList<CommentData>();
			// When data is absent or empty, comments stays an empty list rather than null.
			if(defaultResult.getData() != null && defaultResult.getData().size() > 0){
				comments = processList(defaultResult.getData().toString());
			}
			
			// Reset before reading the metadata, so a reply without cursors yields an empty
			// string, which doInBackground treats as no paging.
			beforePage = "";
			if(defaultResult.getMetaData() != null &&
					defaultResult.getMetaData().getCursors() != null &&
					defaultResult.getMetaData().getCursors().getBefore() != null){
				
				try {
					// The cursor is encoded as UTF-8 because it is later pasted into a query
					// string; a cursor containing = or + becomes %3D or %2B. If encoding throws,
					// the stack trace is printed and beforePage stays empty.
					beforePage = URLEncoder.encode(defaultResult.getMetaData().getCursors().getBefore(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			listener.onSynchronizeCompleted(comments, beforePage);
		}
	}

	private List<CommentData> processList(String response) {
		
		Type listType = new TypeToken<ArrayList<CommentData>>() {}.getType();
		return new Gson().fromJson(response, listType);
	}

	@Override
	protected Void doInBackground(Object... params) {

		User user = (User) params[0];
		Feed feed = (Feed) params[1];
		beforePage = (String) params[2];
		
		// With cursor abc, page becomes &before=abc and follows contextUser; a null or empty
		// cursor requests the first page.
		String page = "";
		if(beforePage != null && !beforePage.equals("")){
			page = "&before="+beforePage;
		}		
		
		HTTPSConnection connectionAPI = new HTTPSConnection(context);
		// The reply is cast to ResultListAPI so that onPostExecute can read both the list data and
		// the paging metadata.
		defaultResult = (ResultListAPI) connectionAPI.connectWithoutOAuth(
				null,
				RequestMethod.GET,
				"API_USER:API_SECRET",
				"https://api.research-lab.example/"+path+feed.getId()+"/comments?include=resource,rating&limit=30&reverseOrder=false&contextUser="
						+user.getId()+page, 
						ContentType.JSON_ECG_V2,
						true);
		
		return null;
	}

}
