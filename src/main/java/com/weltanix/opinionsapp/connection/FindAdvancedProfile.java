/*
 * Downloads a user's advanced profiles for the build's community, stores them through
 * AdvancedProfileDAO and reports them to an ActionListener. doInBackground sends a GET with the
 * user id appended and keeps the reply in defaultResult for onPostExecute. That method checks the
 * JSON result, data and error_message fields, deserializes the data array with Gson, persists it
 * and clears the preference flag that requests a reload. The context must be a BaseActivity,
 * because the preferences are reached through a cast.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.dao.AdvancedProfileDAO;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.AdvancedProfile;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindAdvancedProfile extends Action{
	
	private static String TAG = "FindBalanceSocialPoint";		
	private ActionListener listener;
	private Context context;
	/**
	 * The community is fixed into the path when the object is built, and the query ends with pid=,
	 * so the user id appended in doInBackground becomes the pid value.
	 */
	private String path = "v2/questionnaire/advancedprofiles?cmy="+BuildConfig.COMMUNITY+"&pid=";
	private ResultAPI defaultResult;
	private User user;
	
	public FindAdvancedProfile(Context context, Object listener){
		this.listener = (ActionListener) listener;
		this.context = context;
	}

	/**
	 * Method to get result after connection
	 */
	@Override
	protected void onPostExecute(Void v){

		if(!defaultResult.getResult() 
						&& defaultResult.getErrors() != null
						&& defaultResult.getErrors().getMessage()!= null){
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}else if(defaultResult.getResult()){
			
			JsonParser parser = new JsonParser();
			JsonObject o = parser.parse(defaultResult.getResponse()).getAsJsonObject();
			
			// The reply needs both result true and a data field; otherwise the request-problem
			// text is reported.
			if(o.get("result").getAsBoolean()
					&& o.get("data") != null){
				// A non-empty error_message overrides an otherwise successful reply and returns
				// early, so nothing is stored and the reload flag stays set.
				if(o.get("error_message") != null 
						&& !"".equals(o.get("error_message").getAsString())){
					listener.onSynchronizeFailed(context.getString(R.string.problem_request));
					return;
				}
				List<AdvancedProfile> list = null;
				// When data is not an array, list stays null: nothing is inserted, yet the reload
				// flag is still cleared and the listener receives null.
				if(o.get("data").isJsonArray())
					list = processList(o.get("data").getAsJsonArray().toString());
				if(list!=null){
					new AdvancedProfileDAO(context).insert(list);
				}
				((BaseActivity)context).getAppPreference().setLoadAdvancedProfile(false);
				listener.onSynchronizeCompleted(list);
			}else
				listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		}else{
			listener.onSynchronizeFailed(context.getString( R.string.problem_request ));
		}
	}
	
	private List<AdvancedProfile> processList(String json){
		Type listType = new TypeToken<ArrayList<AdvancedProfile>>(){}.getType();
		return new Gson().fromJson(json, listType);
	}

	@Override
	protected Void doInBackground(Object... params) {
		
		user = (User) params[0];
		
		defaultResult = new HTTPConnection(context).connect(null, RequestMethod.GET, 
				"API_TOKEN_PLACEHOLDER:", "https://api.opinions.example/"+path+user.getId(), ContentType.URL_ENCODED);

		return null;
	}
}
