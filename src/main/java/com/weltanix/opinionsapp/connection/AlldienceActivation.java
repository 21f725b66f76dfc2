/*
 * Sends a user's activation flag as a JSON POST on a background thread, then turns the stored
 * result into a listener callback on the UI thread. doInBackground builds the body and keeps the
 * ResultAPI in defaultResult. onPostExecute, which AsyncTask runs after it, checks that result in
 * order. On success it records in the app preferences that track audio may be sent.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.RatingData;
import com.weltanix.opinionsapp.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class AlldienceActivation extends Action {

	private static String TAG = "AlldienceActivation";
	private ActionListener listener;
	private Context context;
	private ResultAPI defaultResult;
	private String path = "external/v2/audience/activations";
	private User user;
	private Feed feed;
	private RatingData rating;
	
	/**
	 * The listener must implement ActionListener; otherwise the cast throws ClassCastException
	 * here at construction, before any request starts.
	 */
	public AlldienceActivation(Context context, Object listener) {
		this.listener = (ActionListener)listener;
		this.context = context;
	}	
	
	@Override
	protected void onPostExecute(Void result) {
		// Checks run in order: a failure with no error object, then a failure with a message, then
		// a missing response. An error object without a message falls through to the response
		// check.
		if(!defaultResult.getResult() && defaultResult.getErrors() == null){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
			return;
		}
		if(!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null){
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
			return;
		}
		if(defaultResult.getResponse() == null){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
			return;
		}
		
		((BaseActivity)context).getAppPreference().setSendTrackAudio(true);
		
		listener.onSynchronizeCompleted();
	}



	@Override
	protected Void doInBackground(Object... params) {
		// Expects execute(user, active) in this order; a different order or type throws
		// ClassCastException on the worker thread.
		User user = (User) params[0];
		Boolean active = (Boolean) params[1];
		
		this.params = new JSONObject();
		
		try {
			this.params.put("pid", user.getId());
			this.params.put("active", active);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		defaultResult = new HTTPConnection(context).connect(this.params.toString(), 
				RequestMethod.POST, "YOUR_AUDIENCE_API_USER:YOUR_AUDIENCE_API_KEY", "https://activation-api.example/"+path, ContentType.JSON_ECG_V2);

		return null;
	}

	
}
