/*
 * Logs a user in by POSTing form-encoded credentials and, on success, hands the listener a User
 * built from the response. doInBackground keeps the email and plain password in fields so that
 * onPostExecute, run afterwards on the UI thread, can copy them onto the parsed User. Failures are
 * reported through onSynchronizeFailed with either the server message or a local string.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;
import android.net.Uri;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Authentication extends Action {

	private static String TAG = "Authentication";
	private ActionListener listener;
	private Context context;
	private ResultAPI defaultResult;
	private String path = "v2/user/login";
	private String email, password;
	
	public Authentication(Context context, Object listener) {
		this.listener = (ActionListener)listener;
		this.context = context;
	}	
	
	@Override
	protected void onPostExecute(Void result) {
		if(defaultResult.failedWithoutMessage()){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
			return;
		}
		if(!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null){
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
			return;
		}
		
		// A response whose result is false means rejected credentials; a response without a result
		// member is treated as success.
		JsonObject jobject = new JsonParser().parse(defaultResult.getResponse()).getAsJsonObject();
		if(jobject.get("result") != null && !jobject.get("result").getAsBoolean()){
			listener.onSynchronizeFailed(context.getString(R.string.authentication_problem));
			return;
		}
		
		// The whole response is mapped to User, then the email and the unhashed password from
		// doInBackground are set on it.
		User user = new Gson().fromJson(defaultResult.getResponse(), User.class);
		user.setEmail(email);
		user.setPassword(password);
		
		listener.onSynchronizeCompleted(user);
	}



	@Override
	protected Void doInBackground(Object... params) {
		this.email = (String)params[0];
		this.password = (String)params[1];
		
		String msg = "email="+Uri.encode(email)+"&password="+Util.md5(password)+
				"&platform=Android&agent=OpinionsApp&agentVersion=55";
		
		defaultResult = new HTTPConnection(context).connect(msg, 
				RequestMethod.POST, "YOUR_API_KEY:", "https://members-api.example/"+path, ContentType.URL_ENCODED);

		return null;
	}

	
}
