/*
 * Changes a user's password with a form-encoded POST carrying the email and the MD5 digests of the
 * old and new passwords. onPostExecute runs after the request and maps transport and server errors
 * to listener failures. It reports completion only when the response confirms the change.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ChangePassword extends Action {

	private static String TAG = "ChangePassword";
	private ActionListener listener;
	private Context context;
	private ResultAPI defaultResult;
	private String path = "v2/user/change_password";
	
	public ChangePassword(Context context, Object listener) {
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
		
		JsonObject jobject = new JsonParser().parse(defaultResult.getResponse()).getAsJsonObject();
		// Comparing getAsString with "true" accepts both a JSON boolean true and the string
		// "true"; anything else, such as false or "1", is a failed change. A missing result member
		// makes get return null, and this line then throws.
		if(!"true".equals(jobject.get("result").getAsString())){
			listener.onSynchronizeFailed(context.getString(R.string.problem_change_password));
			return;
		}
		
		listener.onSynchronizeCompleted();
	}



	@Override
	protected Void doInBackground(Object... params) {
		// Arguments are expected as execute(email, oldPassword, newPassword).
		String email = (String)params[0];
		String oldPassword = (String)params[1];
		String newPassword = (String)params[2];

		String msg = "email="+Uri.encode(email)+"&password="+Util.md5(oldPassword)+
				"&new_password="+Util.md5(newPassword);
		
		defaultResult = new HTTPConnection(context).connect(msg, 
				RequestMethod.POST, "YOUR_API_KEY:", "https://members-api.example/"+path, ContentType.URL_ENCODED);

		return null;
	}

	
}
