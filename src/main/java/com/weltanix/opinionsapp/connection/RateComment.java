/*
 * Posts a rating for one comment to the social service and hands the parsed rating back to the
 * listener. doInBackground takes the user, the comment id and a rating type, builds a JSON body
 * with the rating value and the author's pid, and stores the response. onPostExecute reads that
 * stored response, so it must run after doInBackground.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPSConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultObjectAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.RatingData;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.RatingType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class RateComment extends Action {

	private String path = "ecforce/iv2/comments/";
	
	private ActionListener listener;
	
	private User user;
	
	private ResultObjectAPI defaultResult;
	
	private Context context;
	
	private static String TAG = "RateComment";
	
	public RateComment(Context ctx, Object listener){
		this.listener = (ActionListener)listener;
		this.context = ctx;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		// Three cases end in onSynchronizeFailed: a failure with no error details, a failure with
		// a message, and a success with no data. A failure whose errors object has a null message
		// falls through to the data check.
		if(!defaultResult.getResult() && defaultResult.getErrors() == null){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		}
		else if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}
		else if(defaultResult.getData() == null){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		}
		else {
		
			Gson gson = new Gson();
			// The data element is turned back into JSON text and parsed as RatingData before it is
			// passed to onSynchronizeCompleted.
			RatingData feedRaitng = gson.fromJson(defaultResult.getData().toString(), RatingData.class);
			listener.onSynchronizeCompleted(feedRaitng);
		}
	}

	@Override
	protected Void doInBackground(Object... params) {
		
		user = (User) params[0];
		String idComment = (String) params[1];
		RatingType ratingType = (RatingType)params[2]; 
		
		JsonObject json = new JsonObject();		
		// getType() is appended to an empty string, so the value always goes out as a JSON string
		// rather than a number.
		json.addProperty("value", ratingType.getType()+"");
		
		JsonObject author = new JsonObject();		
		author.addProperty("pid", user.getId());
		json.add("author", author);		
		
		HTTPSConnection httpr = new HTTPSConnection(this.context);
		// The body has the form {"value":"...","author":{"pid":"<user id>"}}, and the comment id
		// is placed in the path just before /ratings.
		defaultResult = (ResultObjectAPI)httpr.connectWithoutOAuth(
						json.toString(), 
						RequestMethod.POST, 
						"API_USER:API_PASSWORD", 
						"https://social-api.example/" + path+idComment+"/ratings",
						ContentType.JSON_ECG_V2,
						false);
		
		return null;
	}
	
}
