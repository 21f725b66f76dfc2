/*
 * Asks the panel service to enable a user's account and gives the same User back to the listener
 * on success. doInBackground takes the user and sends a GET with the user id and community in the
 * query string. onPostExecute checks the stored response afterwards and passes on no response
 * data.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.User;

public class SendActivationAccountDOI extends Action {

	/**
	 * The path ends with "pid=", so the user id is appended directly as that query value.
	 */
	private String path = "rest/ecforce/enableAccount?pid=";
	
	private ActionListener listener;
	
	private ResultAPI defaultResult;
	
	private Context context;
	
	private User user;
	
	
	public SendActivationAccountDOI(Context ctx, Object listener){
		this.listener = (ActionListener)listener;
		this.context = ctx;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		if(defaultResult.failedWithoutMessage()){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		}
		else if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}
		else {
			// The user is returned as it was passed in; nothing from the response body is read.
			listener.onSynchronizeCompleted(user);
		}
	}

	@Override
	protected Void doInBackground(Object... params) {
		
		user = (User) params[0];
		
		HTTPConnection httpr = new HTTPConnection(this.context);
		
		defaultResult = httpr.connect(
						null, 
						RequestMethod.GET, 
						"API_USER:API_PASSWORD", 
						"https://panel-api.example/" + path+user.getId()+"&cmy="+BuildConfig.COMMUNITY,
						ContentType.JSON);
		
		return null;
	}
	

}
