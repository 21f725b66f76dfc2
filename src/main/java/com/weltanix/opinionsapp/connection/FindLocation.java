/*
 * Looks up location suggestions from a country, city, region and attempt number, and reports a
 * list of Location objects to an ActionListener. doInBackground builds the path and stores the
 * response in defaultResult. onPostExecute parses the raw response body and chooses between a
 * failure, an empty completion or a completion with the list.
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
import com.weltanix.opinionsapp.model.Location;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindLocation extends Action {

	public FindLocation(Context context, Object listener) {
		this.listener = (ActionListener) listener;
		this.context = context;
	}

	private static String TAG = "FindLocation";

	private ActionListener listener;
	private Context context;

	private ResultAPI defaultResult;
	private String path = "v2/local/autocomplete/";

	protected void onPostExecute(Void v) {

		if (defaultResult.failedWithoutMessage()) {
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		} else {
			if (!defaultResult.getResult() && defaultResult.getErrors()!=null && defaultResult.getErrors().getMessage() != null) {
				listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
			} else {
				
				List<Location> lLocations;
				
				JsonObject jo = new JsonParser().parse(defaultResult.getResponse()).getAsJsonObject();

				// A false result field is reported as a failed request with the generic string
				// resource.
				if (jo.get("result").getAsBoolean() == false) {
					listener.onSynchronizeFailed(context.getString(R.string.problem_request));
					return;
				}

				// Any non-empty error_message ends with the no-argument completion callback, so no
				// list is delivered.
				if (!"".equals(jo.get("error_message").getAsString())) {
					listener.onSynchronizeCompleted();
					return;
				}

				// data is decoded straight from the JsonArray into a list of Location.
				lLocations = processLocale(jo.getAsJsonArray("data"));
				
				listener.onSynchronizeCompleted(lLocations);
			}
		}
	}
	
	
	private List<Location> processLocale(JsonArray jsonResponse) {
		Type listType = new TypeToken<ArrayList<Location>>(){}.getType();
	    return new Gson().fromJson(jsonResponse, listType);
	}

	protected Void doInBackground(Object... params) {
		
		// params holds three Strings and an Integer, in order: country, city, state or region, and
		// attempt. Each text part goes through Uri.encode before joining, so a name such as "New
		// York" becomes "New%20York" and cannot split a path segment.
		String country = (String) params[0];
		String city = (String) params[1];
		String stateRegion = (String) params[2];
		Integer attempt = (Integer) params[3];	
		
		// path is appended to in place, so each instance must run only once or the segments pile
		// up.
		path += Uri.encode(country)+"/"+Uri.encode(city)+"/"+Uri.encode(stateRegion)+"/"+attempt;

		defaultResult = new HTTPConnection(context).connect(null, RequestMethod.GET,
				"API_KEY:", "https://api-two.example/" + path,
				ContentType.URL_ENCODED);		

		return null;
	}
}
