/*
 * Asks the server, via a form-encoded POST, whether an email is already registered, and treats a
 * free address as success. The request runs in doInBackground. onPostExecute then reports
 * transport errors, server messages or an existing registration as failures.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;
import android.net.Uri;

import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CheckEmail extends Action {

	private static String TAG = "CheckEmail";
	private ActionListener listener;
	private Context context;
	private ResultAPI defaultResult;
	private String path = "v2/user/check_email";
	
	public CheckEmail(Context context, Object listener) {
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
		
		// A true result means the e-mail is already in use
		JsonObject jobject = new JsonParser().parse(defaultResult.getResponse()).getAsJsonObject();
		// For example, a response of {"result":true} gives already_registered, while
		// {"result":false} falls through to completion.
		if(jobject.get("result").getAsBoolean()){
			listener.onSynchronizeFailed(context.getString(R.string.already_registered));
			return;
		}
		
		listener.onSynchronizeCompleted();
	}



	@Override
	protected Void doInBackground(Object... params) {
		// The single argument is the address to check; it is URI-encoded into the form so that
		// characters such as @ or + do not break the body.
		String email = (String)params[0];

		String msg = "email="+Uri.encode(email);
		
		defaultResult = new HTTPConnection(context).connect(msg, 
				RequestMethod.POST, "YOUR_API_KEY:", "https://members-api.example/"+path, ContentType.URL_ENCODED);

		return null;
	}

	
}
