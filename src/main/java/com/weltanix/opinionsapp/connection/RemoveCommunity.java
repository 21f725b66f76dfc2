/*
 * Ends the user's membership in a community on the social service and, on success, marks the
 * community as not followed in the local store. doInBackground takes the user and the community
 * and sends a DELETE addressed by the community's membership id. onPostExecute reads the stored
 * response and community afterwards.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPSConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultObjectAPI;
import com.weltanix.opinionsapp.dao.CommunityDAO;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.Community;
import com.weltanix.opinionsapp.model.User;

public class RemoveCommunity extends Action {

	private String path = "ecforce/iv2/memberships"; 
	private ActionListener listener;
	private ResultObjectAPI defaultResult;
	private Context context;
	private User user;
	private Community community;
	
	public RemoveCommunity(Context ctx, Object listener){
		this.listener = (ActionListener)listener;
		this.context = ctx;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		// A failure with no error details, a failure with a message, and a success with no data
		// all leave the local community unchanged.
		if(!defaultResult.getResult() && defaultResult.getErrors() == null){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		}
		else if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}
		else if(defaultResult.getData() == null){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		}
		else {
		
			// The membership id is cleared to an empty string and the edited community is saved
			// through CommunityDAO before the listener is told, so the stored copy matches what
			// the listener receives.
			community.setFollowebByContextUser(false);
			community.setIdMembership("");
			new CommunityDAO(context).edit(community);
			listener.onSynchronizeCompleted(community);
		}
	}
	
	@Override
	protected Void doInBackground(Object... params) {
		
		user = (User) params[0];
		community = (Community) params[1]; 
		
		HTTPSConnection httpr = new HTTPSConnection(this.context);
		
		defaultResult = (ResultObjectAPI)httpr.connectWithoutOAuth(
						null, 
						RequestMethod.DELETE, 
						"API_USER:API_PASSWORD", 
						"https://social-api.example/" + path + "/" +community.getIdMembership()+"?authorPid="+user.getId()+"&cmy="+BuildConfig.COMMUNITY,
						ContentType.JSON_ECG_V2,
						false);
		
		return null;
	}
}
