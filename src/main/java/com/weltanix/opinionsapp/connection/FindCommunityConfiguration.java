/*
 * Fetches the configuration items of one community and delivers the THEME_SPEC item, parsed into a
 * CommunityConfiguration, to the listener. doInBackground takes the Community from params[0] and
 * stores the GET reply in defaultResult for onPostExecute. onPostExecute reports a failure for
 * request errors or missing data. Otherwise it scans the itens array with org.json and
 * deserializes the matching value with Gson.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPSConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultObjectAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.Community;
import com.weltanix.opinionsapp.model.CommunityConfiguration;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindCommunityConfiguration extends Action {

	/**
	 * Object-shaped reply; its data is read as an org.json object that holds the itens array.
	 */
	private ResultObjectAPI defaultResult;
	private ActionListener listener;
	private Context context;
	private User user;
	private Community community;

	private String path = "ecforce/iv2/communities/";

	public FindCommunityConfiguration(Context context, Object listener) {

		this.listener = (ActionListener) listener;
		this.context = context;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if (!defaultResult.getResult() && defaultResult.getErrors() == null) {
			listener.onSynchronizeFailed(context
					.getString(R.string.problem_request));
		} else if (!defaultResult.getResult()
				&& defaultResult.getErrors() != null
				&& defaultResult.getErrors().getMessage() != null) {
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		} else {

			if (defaultResult.getData() == null) {
				listener.onSynchronizeFailed(context
						.getString(R.string.problem_request));
			}else{
				// Defaults to a freshly built configuration, so when no item has the key
				// THEME_SPEC the listener still receives a non-null object.
				CommunityConfiguration configCommunity = new CommunityConfiguration();
				JSONArray jsonArrayItens;

				try {
					jsonArrayItens = (JSONArray) defaultResult.getData().get("itens");
					// Every item is checked, so if THEME_SPEC appears more than once the last
					// match wins. The comparison ignores case, so theme_spec matches too.
					for (int i = 0; i < jsonArrayItens.length(); i++) {
						if("THEME_SPEC".equalsIgnoreCase(((JSONObject) jsonArrayItens.get(i)).get(
								"key").toString())){
							
							Gson gson = new Gson();
							// The value is turned into its string form and then parsed as JSON
							// into a CommunityConfiguration.
							configCommunity = gson.fromJson(((JSONObject) jsonArrayItens.get(i)).get(
									"value").toString(),
									CommunityConfiguration.class);
							
						}
					}
				} catch (Exception e) {
					// Any exception while reading the items is reported as the generic problem,
					// and the method returns, so no configuration is delivered. Examples are a
					// missing itens or key entry, a failed cast, or value JSON that does not fit.
					listener.onSynchronizeFailed(context.getString(R.string.problem_request));
					return;
				}

				
				listener.onSynchronizeCompleted(configCommunity);
			}
		}
	}

	private List<Community> processList(String response) {

		Type listType = new TypeToken<ArrayList<Community>>() {
		}.getType();
		return new Gson().fromJson(response, listType);
	}

	@Override
	protected Void doInBackground(Object... params) {

		// Only the community id is used, to build the path communities/{id}/configurations.
		community = (Community) params[0];

		HTTPSConnection connectionAPI = new HTTPSConnection(context);
		defaultResult = (ResultObjectAPI) connectionAPI.connectWithoutOAuth(
				null,
				RequestMethod.GET,
				"API_USER:API_SECRET",
				"https://api.research-lab.example/"
						+ path+community.getId()+"/configurations",
				ContentType.JSON_ECG_V2, false);

		return null;
	}

}
