/*
 * Stops the user following a feed by sending a DELETE to the relationships path plus the feed id,
 * with the user id as the pid query value. onPostExecute treats three cases as failure: no result
 * and no errors, a server error message, and a successful result with null data. Only a result
 * that carries data counts as completion.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPSConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultObjectAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.User;

public class UnfollowFeed extends Action{
	private ActionListener listener;
	/**
	 * Cast from the connection's return value in doInBackground, so a connection returning another
	 * result type throws ClassCastException.
	 */
	private ResultObjectAPI defaultResult;
	private Context context;
	private String path = "ecforce/v2/relationships/feeds/";
	private User user;
	private String feedId;
	public UnfollowFeed(Context context, Object listener){
		this.listener = (ActionListener) listener;
		this.context = context;
	}

	@Override
	protected void onPostExecute(Void result) {
		if(!defaultResult.getResult() && defaultResult.getErrors() == null){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		}
		else if(!defaultResult.getResult()&& defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null){
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}
		else if(defaultResult.getData() == null){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		}
		else{
			listener.onSynchronizeCompleted();
		}
	}

	@Override
	protected Void doInBackground(Object... params) {
		// params must be ordered feed id String, then User; the id is appended to the URL without
		// encoding.
		feedId = (String) params[0];
		User user = (User) params[1];

		String apiKey = "API_USER:API_KEY";
		String urlProject = "https://api-b.example/" + path + feedId + "?pid=" + user.getId();

		HTTPSConnection connection = new HTTPSConnection(context);
		// There is no request body, hence the null argument; the DELETE target is carried entirely
		// by the URL.
		defaultResult = (ResultObjectAPI) connection.connectWithoutOAuth(null, RequestMethod.DELETE, apiKey, urlProject, ContentType.JSON_ECG_V2, false);
		return null;
	}
}
