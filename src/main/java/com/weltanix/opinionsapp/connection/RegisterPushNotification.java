/*
 * Registers a push token for a user with the push service and, on success, records the token and
 * notification settings in AppPreference. doInBackground takes the token and the user and sends
 * them form-encoded together with the community and platform. It stores the response and the token
 * in fields that onPostExecute reads afterwards. Both constructors require the listener object to
 * implement ActionListener.
 */
package com.weltanix.opinionsapp.connection;

import android.app.IntentService;
import android.content.Context;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.User;

public class RegisterPushNotification extends Action {

	private String path = "/v1/users";
	
	private static String PLATFORM = "ANDROID";
	
	private ActionListener listener;
	
	private ResultAPI defaultResult;
	
	private Context context;
	
	private User user;
	
	private String idGcm;
	
	public RegisterPushNotification(Context ctx, Object listener){
		this.listener = (ActionListener)listener;
		this.context = ctx;
	}
	
	/**
	 * Lets an IntentService act as both listener and context, so the service must implement
	 * ActionListener.
	 */
	public RegisterPushNotification(IntentService intentService) {
		this.listener = (ActionListener)intentService;
		this.context = intentService;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		// The failure cases leave the preferences untouched, so the token is saved only after the
		// server has accepted it.
		if(defaultResult.failedWithoutMessage()){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		}
		else if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}
		else {
			
			// All five preference writes happen together on success; the stored token is the one
			// sent in this request.
			AppPreference pref = new AppPreference(context);
			pref.setNotifySuvey(true);
			pref.setFlagNotification(true);
			pref.setRegisterTokenToServer(false);
			pref.setFirstTime(false);
			pref.setGcmToken(idGcm);
			
			listener.onSynchronizeCompleted();
		}
	}

	@Override
	protected Void doInBackground(Object... params) {
		
		idGcm = (String) params[0];
		user = (User) params[1];
		
		// The values are joined without URL encoding. For example, token t and user id 7 give
		// "gcm=t&pid=7&cmy=<community>&platform=ANDROID".
		String param = "gcm="+idGcm+"&pid="+user.getId()+"&cmy="+BuildConfig.COMMUNITY+"&platform="+PLATFORM;
		
		HTTPConnection http = new HTTPConnection(this.context);
		defaultResult = http.connect(
						param, 
						RequestMethod.POST, 
						"API_USER:API_PASSWORD", 
						"https://push-service.example" + path,
						ContentType.URL_ENCODED);
		
		return null;
	}
	

}
