/*
 * Makes the user a member of a community through a JSON POST and, on success, saves the membership
 * locally before notifying the listener. doInBackground keeps the user and community in fields and
 * stores the ResultObjectAPI. onPostExecute reads the returned data as a CommunityConnection and
 * writes its id and the followed flag onto that same Community. It then persists the Community
 * with CommunityDAO.edit.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPSConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultObjectAPI;
import com.weltanix.opinionsapp.dao.CommunityDAO;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.Community;
import com.weltanix.opinionsapp.model.CommunityConnection;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectCommunity extends Action {

	private ActionListener listener;
	private Context context;
	private ResultObjectAPI defaultResult;
	private String path = "ecforce/iv2/memberships";
	private User user;
	private Community community;
	
	public ConnectCommunity(Context context, Object listener) {
		this.listener = (ActionListener)listener;
		this.context = context;
	}	
	
	@Override
	protected void onPostExecute(Void result) {
		if(!defaultResult.getResult() && defaultResult.getErrors() == null){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
			return;
		}
		if(!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null){
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
			return;
		}
		
		// Even a successful result is rejected when it carries no data, since the membership id
		// comes from that data.
		if(defaultResult.getData() == null){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
			return;
		}
		
		
		CommunityConnection connection = new Gson().fromJson(defaultResult.getData().toString(), CommunityConnection.class);
		
		// The connection id is stored as a String, converted by concatenation with an empty
		// string.
		community.setIdMembership(connection.getId()+"");
		community.setFollowebByContextUser(true);
		
		new CommunityDAO(context).edit(community);
		
		listener.onSynchronizeCompleted(community);
	}



	@Override
	protected Void doInBackground(Object... params) {
		user = (User)params[0];
		community = (Community)params[1];
		
		this.params = new JSONObject();
		
		// The body takes the shape {"author":{"pid":"<user id>"},"cmy":{"id":<community
		// id>},"status":{"name":"ACTIVATED"},"system":"ECF","profiles":["CME"]}, with the pid sent
		// as a string.
		try {
			JSONObject author = new JSONObject();
			author.put("pid", user.getId()+"");
			
			JSONObject cmy = new JSONObject();
			cmy.put("id", community.getId());
			
			JSONObject status = new JSONObject();
			status.put("name", "ACTIVATED");
			
			JSONArray profiles = new JSONArray();
			profiles.put("CME");
			
			this.params.put("author", author);
			this.params.put("cmy", cmy);
			this.params.put("status", status);
			this.params.put("system", "ECF");
			this.params.put("profiles", profiles);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The cast to ResultObjectAPI must match what connectWithoutOAuth returns. With a final
		// argument of false, DeleteRateComment uses the same cast, while the true flag in
		// DeleteComment and DeleteFeed pairs with ResultListAPI.
		defaultResult = (ResultObjectAPI) new HTTPSConnection(context).connectWithoutOAuth(this.params.toString(), 
				RequestMethod.POST, "YOUR_API_USER:YOUR_API_KEY", "https://community-api.example/"+path, ContentType.JSON_ECG_V2, false);

		return null;
	}

	
}
