/*
 * Deletes a comment by id with a DELETE request and reports success or failure to the listener.
 * doInBackground sends no body and stores a ResultListAPI. onPostExecute, run after it on the UI
 * thread, requires a successful result with data before calling onSynchronizeCompleted.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPSConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultListAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.RatingData;
import com.weltanix.opinionsapp.model.User;

public class DeleteComment extends Action {

	private static String TAG = "RateComment";
	private ActionListener listener;
	private Context context;
	private ResultListAPI defaultResult;
	private String path = "ecforce/iv2/comments/";
	private User user;
	private Feed feed;
	private RatingData rating;
	
	public DeleteComment(Context context, Object listener) {
		this.listener = (ActionListener)listener;
		this.context = context;
	}	
	
	@Override
	protected void onPostExecute(Void result) {
		// Checks run in order, so a failure without an error object and a failure with a message
		// are both reported before the data check. An error object lacking a message goes on to
		// that check.
		if(!defaultResult.getResult() && defaultResult.getErrors() == null){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
			return;
		}
		if(!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null){
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
			return;
		}
		
		if(defaultResult.getData() == null){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
			return;
		}
		
		listener.onSynchronizeCompleted();
	}



	@Override
	protected Void doInBackground(Object... params) {
		// Expects execute(commentId, feed); the id is appended to the path, so "42" targets
		// comments/42.
		String id = (String)params[0];
		feed = (Feed)params[1];
		
		defaultResult = (ResultListAPI) new HTTPSConnection(context).connectWithoutOAuth(null, 
				RequestMethod.DELETE, "YOUR_API_USER:YOUR_API_KEY", "https://community-api.example/"+path+id, ContentType.JSON_ECG_V2, true);
		
		return null;
	}

	
}
