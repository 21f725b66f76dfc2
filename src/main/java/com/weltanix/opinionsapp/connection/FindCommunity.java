/*
 * Downloads up to 100 communities for a user and replaces the locally stored copies with them.
 * doInBackground reads the User from params[0], sends the GET and keeps the reply in defaultResult
 * for onPostExecute. On success, onPostExecute parses the data list, clears CommunityDAO, inserts
 * the new list when it is non-empty, clears the load-community flag in the app preferences, and
 * passes the list to the listener. The context must be a BaseActivity, since it is cast to one to
 * reach the preferences.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPSConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultListAPI;
import com.weltanix.opinionsapp.dao.CommunityDAO;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.Community;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindCommunity extends Action {

	private ResultListAPI defaultResult;
	private ActionListener listener;
	private Context context;
	private User user;

	private String path = "ecforce/iv2/communities";

	public FindCommunity(Context context, Object listener) {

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
			
			// Starts as an empty list, so a reply without data still clears the stored communities
			// and reports an empty result.
			List<Community> lista = new ArrayList<Community>();

			if (defaultResult.getData() != null) {
				lista = processList(defaultResult.getData().toString());
			}
			
			// Stored rows are removed before inserting, so an empty reply leaves no communities
			// stored instead of keeping the old ones.
			new CommunityDAO(context).remove();
			if (lista != null && lista.size() > 0) {
				new CommunityDAO(context).insert(lista);
			}
			((BaseActivity) context).getAppPreference().setLoadCommunity(false);
			listener.onSynchronizeCompleted(lista);
		}
	}

	private List<Community> processList(String response) {

		Type listType = new TypeToken<ArrayList<Community>>() {
		}.getType();
		return new Gson().fromJson(response, listType);
	}

	@Override
	protected Void doInBackground(Object... params) {

		// contextUser sets the user for the query, and cmy takes the community from BuildConfig.
		user = (User) params[0];

		HTTPSConnection connectionAPI = new HTTPSConnection(context);
		defaultResult = (ResultListAPI) connectionAPI.connectWithoutOAuth(
				null,
				RequestMethod.GET,
				"API_USER:API_SECRET",
				"https://api.research-lab.example/"
						+ path+"?contextUser="+user.getId()+"&limit=100&cmy="+BuildConfig.COMMUNITY+"&preScreener=false",
				ContentType.JSON_ECG_V2, true);

		return null;
	}

}
