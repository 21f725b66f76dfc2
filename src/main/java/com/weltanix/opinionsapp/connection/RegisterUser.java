/*
 * Creates a member account from a User on the members service and hands the user back carrying the
 * id the server assigned. doInBackground builds a form-encoded body from the user's fields plus
 * fixed panel, system, profile, platform and agent values. onPostExecute reads the stored response
 * and, on success, takes id_person from the JSON and sets it on the same User object.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterUser extends Action {

	private String path = "v2/user/insert";

	private ActionListener listener;
	
	private ResultAPI defaultResult;
	
	private Context context;
	
	private User user;
	
	public RegisterUser(Context ctx, Object listener){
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
			
			JsonParser parser = new JsonParser();
			// On success the response must be a JSON object; it is read directly rather than
			// through a result envelope.
			JsonObject json = parser.parse(defaultResult.getResponse()).getAsJsonObject();
			
			
			// A successful reply without id_person is still reported as a failure, and the user's
			// id is left unchanged.
			if(json.get("id_person") == null){
				listener.onSynchronizeFailed(context.getString(R.string.problem_request));
				return;
			}
			
			String pid = json.get("id_person").getAsString();
			
			user.setId(pid);
			
			listener.onSynchronizeCompleted(user);
		}
	}

	@Override
	protected Void doInBackground(Object... params) {
		
		user = (User) params[0];
		
		// Each user value goes through encode, so a null field is sent as the text "null" rather
		// than as an empty value. The community and the fixed values are added without encoding.
		String param = "email="+encode(user.getEmail())+"&password="+encode(user.getPassword())+
				"&name="+encode(user.getFirstName())+
				"&surname="+encode(user.getLastName())+
				"&gender="+encode(user.getMale())+
				"&birthDate="+encode(user.getBirthDate())+
				"&liveCountry="+encode(user.getLiveCountry())+
				"&liveState="+encode(user.getLiveState())+
				"&liveCity="+encode(user.getLiveCity())+
				"&languages="+encode(user.getLanguage())+
				"&panel="+BuildConfig.COMMUNITY+
				"&system=ECF"+
				"&profiles[]=CME"+
				"&platform=Android"+
				"&agent=OpinionsApp"+
				"&agentVersion=55"+
				"";
		
		HTTPConnection http = new HTTPConnection(this.context);
		defaultResult = http.connect(
						param, 
						RequestMethod.POST, 
						"API_KEY:", 
						"https://members-api.example/" + path,
						ContentType.URL_ENCODED);
		
		return null;
	}
	
	/**
	 * String.valueOf turns null into "null" and any other object into its toString() text. If
	 * UTF-8 were unsupported, the text would be returned unencoded. For example, "a b&c" becomes
	 * "a+b%26c".
	 */
	private static String encode(Object value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	
}
