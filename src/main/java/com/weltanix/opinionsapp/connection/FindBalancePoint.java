/*
 * Reads a user's points balance from the incentive API, caches it in the app preferences and
 * passes it to an ActionListener as a Point. doInBackground appends the user id to the path and
 * stores the reply in defaultResult, which onPostExecute parses afterwards. The context must be a
 * BaseActivity for the preference writes.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.Point;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class FindBalancePoint extends Action {
	
	private static String TAG = "FindBalancePoint";		
	private ActionListener listener;
	private Context context;
	private String path = "v2/incentive/ecpoints/saldo/";
	private ResultAPI defaultResult;
	private User user;
	
	public FindBalancePoint(Context context, Object listener){
		this.listener = (ActionListener) listener;
		this.context = context;
	}
	
	/**
	 * Method to get result after connection
	 */
	@Override
	protected void onPostExecute(Void v){
		
		// A failed call with a server message forwards that message; any other failure, or a body
		// whose result is false, reports the generic request-problem text.
		if(!defaultResult.getResult() 
					&& defaultResult.getErrors() != null
					&& defaultResult.getErrors().getMessage()!= null){
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}else if(defaultResult.getResult()){
			
			JsonParser parser = new JsonParser();
			JsonObject o = parser.parse(defaultResult.getResponse()).getAsJsonObject();
			
			if(o.get("result").getAsBoolean()){
				Point point = new Point();
				// A missing points field or a JSON null counts as zero; otherwise the value is
				// read as a string and parsed to long, so both "1500" and 1500 give 1500.
				if(o.get("points")!= null && !"null".equalsIgnoreCase(o.get("points").toString()))
					point.setPoints(Long.parseLong(o.get("points").getAsString()));
				else
					point.setPoints(0l);
				((BaseActivity)context).getAppPreference().setBalancePoint(point.getPoints());
				((BaseActivity)context).getAppPreference().setLoadBalancePoint(false);
				// The balance is saved and the reload flag cleared before the listener is called,
				// so listener code already sees the updated preference.
				listener.onSynchronizeCompleted(point);
			}else
				listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		}else{
			listener.onSynchronizeFailed(context.getString( R.string.problem_request ));
		}
	}
	
	@Override
	protected Void doInBackground(Object... params) {
		
		user = (User) params[0];
		
		defaultResult = new HTTPConnection(context)
								.connect(null, RequestMethod.GET, 
								"API_TOKEN_PLACEHOLDER:",
								"https://api.opinions.example/" + path+user.getId(),
										ContentType.URL_ENCODED);

		return null;
	}
}
