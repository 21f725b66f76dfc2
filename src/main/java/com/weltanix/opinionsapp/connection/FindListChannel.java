/*
 * Downloads the communities visible to a user and replaces the locally stored communities with
 * them. It then reports the user's channels as read back from that store. doInBackground fills
 * defaultResult from the server. onPostExecute reads it, writes through CommunityDAO, clears the
 * load-channel flag in the app preferences, and calls the listener with the channel list and the
 * CHANNEL type value.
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
import com.weltanix.opinionsapp.model.enums.CommunityType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindListChannel extends Action {

	public FindListChannel(Context context, Object listener) {
		this.listener = (ActionListener) listener;
		this.context = context;
	}

	private ActionListener listener;
	private Context context;

	private ResultListAPI defaultResult;
	private String path = "ecforce/iv2/communities";

	private User user;
	private List<Community> lChannel;

	protected void onPostExecute(Void v) {

		if (!defaultResult.getResult() && defaultResult.getErrors() == null) {
			listener.onSynchronizeFailed(context
					.getString(R.string.problem_request));
		} else {
			if (!defaultResult.getResult() && defaultResult.getErrors() != null
					&& defaultResult.getErrors().getMessage() != null) {
				listener.onSynchronizeFailed(defaultResult.getErrors()
						.getMessage());
			} else {

				// It starts as an empty list, so a response with no data still leads to clearing
				// the store below.
				List<Community> list = new ArrayList<Community>();
				if (defaultResult.getData() != null) {
					list = processList(defaultResult.getData().toString());
				}

				CommunityDAO comDAO = new CommunityDAO(context);
				// All stored communities are removed before inserting, so the store mirrors only
				// this response. With an empty response it ends up empty.
				comDAO.remove();

				if (list != null && list.size() > 0) {
					new CommunityDAO(context).insert(list);
				}

				CommunityDAO channelDAO = new CommunityDAO(context);
				// The listener gets the channels as re-read from the database, not the raw
				// response list.
				lChannel = channelDAO.findMyChannels();
				
				((BaseActivity)context).getAppPreference().setLoadChannel(false);

				// context must be a BaseActivity, or the cast on the preferences call just above
				// throws ClassCastException before the listener is reached.
				listener.onSynchronizeCompleted(lChannel,
						CommunityType.CHANNEL.getType());
			}
		}
	}

	private List<Community> processList(String jsonResponse) {
		Type listType = new TypeToken<ArrayList<Community>>() {
		}.getType();
		return new Gson().fromJson(jsonResponse, listType);
	}

	/**
	 * params[0] must be the User whose id goes into contextUser. At most 100 communities of the
	 * build's community are requested, with preScreener=false.
	 */
	protected Void doInBackground(Object... params) {

		this.user = (User) params[0];

		defaultResult = (ResultListAPI) new HTTPSConnection(context)
				.connectWithoutOAuth(
						null,
						RequestMethod.GET,
						"API_USER:API_KEY",
						"https://api-one.example/" + path + "?contextUser="
								+ user.getId() + "&limit=100&cmy="+BuildConfig.COMMUNITY+"&preScreener=false",
						ContentType.JSON_ECG_V2, true);

		return null;
	}
}
