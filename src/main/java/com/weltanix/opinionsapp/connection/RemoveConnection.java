/*
 * Deletes the relationship between the user and another person on the social service and reports
 * only success or failure to the listener. doInBackground takes the user and a Connection and
 * sends a DELETE with the other person's pid as uid and the user's id as pid. It stores the
 * response that onPostExecute checks afterwards.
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

public class RemoveConnection extends Action {

	private String path = "ecforce/iv2/relationships/users/999";
	
	private ActionListener listener;
	
	private ResultListAPI defaultResult;
	
	private Context context;
	
	private User user;
	
	private String feedId;
	
	public RemoveConnection(Context ctx, Object listener){
		this.listener = (ActionListener)listener;
		this.context = ctx;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		// No data from the response is used; any result that is not one of the two failure cases
		// counts as success.
		if(defaultResult.failedWithoutMessage()){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		}
		else if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}
		else {
			listener.onSynchronizeCompleted();
		}
	}
	
	@Override
	protected Void doInBackground(Object... params) {
		
		User user = (User) params[0];
		Connection connection = (Connection) params[1]; 
		
		HTTPSConnection httpr = new HTTPSConnection(this.context);
		
		// Unlike the other social-service calls here, the last argument is true and the result is
		// cast to ResultListAPI.
		defaultResult = (ResultListAPI)httpr.connectWithoutOAuth(
						null, 
						RequestMethod.DELETE, 
						"API_USER:API_PASSWORD", 
						"https://social-api.example/" + path+"?uid="+connection.getPid()+"&pid="+user.getId() +"&cmy="+BuildConfig.COMMUNITY,
						ContentType.JSON_ECG_V2,
						true);
		
		return null;
	}
}
