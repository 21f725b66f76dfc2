/*
 * Fetches the categories the user does not follow, for the build's community, from the feeds API
 * and passes them to an ActionListener. doInBackground stores the reply in defaultResult, and
 * onPostExecute turns its data array into Category objects with Gson.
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
import com.weltanix.opinionsapp.model.Category;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindCategory extends Action {
	
	private ActionListener listener;
	private Context context;
	private String path = "ecforce/iv2/categories";
	private ResultListAPI defaultResult;
	private User user;
	
	public FindCategory(Context context, Object listener){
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
		}else if(defaultResult.getResult() || defaultResult.getErrors() != null){
			
			// This branch runs on success or on a failed call whose error object has no message;
			// with missing or empty data the listener receives null instead of a list.
			List<Category> list = null;
			if(defaultResult.getData() != null && defaultResult.getData().size()>0)
				list = processList(defaultResult.getData().toString());
			
			listener.onSynchronizeCompleted(list);
		}else{
			listener.onSynchronizeFailed(context.getString( R.string.problem_request ));
		}
	}
	
	private List<Category> processList(String json){
		Type listType = new TypeToken<ArrayList<Category>>(){}.getType();
		return new Gson().fromJson(json, listType);
	}

	@Override
	protected Void doInBackground(Object... params) {
		User user = (User) params[0];
		
		// notFollowedBy takes the user id and cmy the build's community, so user 12 and community
		// 5 give ?notFollowedBy=12&cmy=5.
		defaultResult = (ResultListAPI) new HTTPSConnection(context).connectWithoutOAuth(null, RequestMethod.GET, 
					"API_USER_PLACEHOLDER:API_TOKEN_PLACEHOLDER", 
					"https://api.feeds.example/" + path +"?notFollowedBy="+user.getId()+"&cmy="+BuildConfig.COMMUNITY, ContentType.JSON_ECG,true);

		return null;
	}
}
