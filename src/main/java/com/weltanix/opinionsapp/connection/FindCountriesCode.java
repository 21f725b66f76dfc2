/*
 * Loads the countries for the build's community from the panel service and delivers them as
 * Country objects. doInBackground sends a GET with no parameters and stores the reply in
 * defaultResult. onPostExecute depends on that field and parses the raw response as JSON. A false
 * result flag is a failure, a non-empty error_message leads to onSynchronizeCompleted with no
 * arguments, and otherwise the data array is converted with Gson.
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
import com.weltanix.opinionsapp.model.Country;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindCountriesCode extends Action {

	private static String TAG = "FindCountry";
	private ResultAPI defaultResult;
	private ActionListener listener;
	private Context context;

	private String path = "v2/local/countries_by_community/1/";

	public FindCountriesCode(Context context, Object listener) {

		this.listener = (ActionListener) listener;
		this.context = context;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if (defaultResult.failedWithoutMessage()) {
			listener.onSynchronizeFailed(context
					.getString(R.string.problem_request));
		}else if (!defaultResult.getResult() && defaultResult.getErrors() != null
				&& defaultResult.getErrors().getMessage() != null) {
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}else {
			JsonParser parser = new JsonParser();
			JsonObject o = parser.parse(defaultResult.getResponse()).getAsJsonObject();

			if(!o.get("result").getAsBoolean()){
				listener.onSynchronizeFailed(context
						.getString(R.string.problem_request));
			}else{
				// Any text in error_message ends the call as completed but without a list, so the
				// listener must treat the no-argument callback apart from the list callback.
				if(!"".equals(o.get("error_message").getAsString())){
					listener.onSynchronizeCompleted();
				}else{
					// The JsonArray is handed to Gson directly, so no intermediate string is
					// built.
					List<Country> locale = processLocale(o
							.getAsJsonArray("data"));	
					listener.onSynchronizeCompleted(locale);
				}
			}
		}
	}

	/**
	 * Gson maps each array element onto a Country through the TypeToken list type.
	 */
	private List<Country> processLocale(JsonArray response) {

		Type listType = new TypeToken<ArrayList<Country>>() {
		}.getType();
		return new Gson().fromJson(response, listType);
	}

	@Override
	protected Void doInBackground(Object... params) {

		HTTPConnection connectionAPI = new HTTPConnection(context);
		// No params are read; the community comes from BuildConfig.COMMUNITY, which is appended
		// after path.
		defaultResult = connectionAPI.connect(
				null,
				RequestMethod.GET,
				"API_SECRET:",
				"https://api.opinion-panel.example/"+path+BuildConfig.COMMUNITY, 
						ContentType.URL_ENCODED);
		
		return null;
	}

}
