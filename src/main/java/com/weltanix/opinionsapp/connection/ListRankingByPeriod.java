/*
 * Fetches the ranking list for one user and period from the panel service, replaces the locally
 * stored ranking for that period, and reports the result to the listener. doInBackground reads the
 * user and period from its parameters and keeps the raw response in defaultResult. onPostExecute
 * reads defaultResult, user and period, so it relies on doInBackground having run first. On
 * success it parses the list, clears and refills the stored rankings, may raise a notification
 * when the user's remembered position has changed, and clears the load-ranking flag before calling
 * onSynchronizeCompleted.
 */
package com.weltanix.opinionsapp.connection;

import android.app.Fragment;
import android.content.Context;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.connection.rest.ResultListAPI;
import com.weltanix.opinionsapp.dao.RankingDAO;
import com.weltanix.opinionsapp.fragment.BaseFragment;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.Ranking;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.NotificationType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ListRankingByPeriod extends Action {

	private String path = "rest/eckrm/ranking/user/";
	
	private ActionListener listener;
	
	private User user;
	
	private String period;
	
	private ResultAPI defaultResult;
	
	private Context context;
	
	private Fragment fragment;
	
	/**
	 * The listener argument is cast both to ActionListener and to Fragment, so the same object
	 * must be both. That Fragment is later cast to BaseFragment to raise notifications, and the
	 * context must be a BaseActivity to reach the preferences.
	 */
	public ListRankingByPeriod(Context ctx, Object listener){
		this.listener = (ActionListener)listener;
		this.fragment = (Fragment)listener;
		this.context = ctx;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		// There are three outcomes: a failure with no message gives the generic problem_request
		// text, a failure with a server message passes that message on, and anything else is
		// treated as success.
		if(defaultResult.failedWithoutMessage()){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		}
		else if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}
		else {
			
			Gson gson = new Gson();
			// The response is parsed twice: first as a ResultListAPI envelope, then its data is
			// turned back into JSON text and parsed as a list of Ranking.
			ResultListAPI resultAPI = gson.fromJson(defaultResult.getResponse(), ResultListAPI.class);
			
			// Stays null when the envelope or its data is missing or empty, and in that case the
			// listener receives null.
			List<Ranking> rankings = null;
			
			if(resultAPI != null && resultAPI.getData() !=null && resultAPI.getData().size()>0){
				rankings = processList(resultAPI.getData().toString());
			}
			
			// Only the exact string "MONTHLY" selects monthly storage; any other period is stored
			// as non-monthly.
			Boolean isMonthly = period.equals("MONTHLY")?true:false;
			
			// Stored rows for this period are removed even when the new list is empty, so an empty
			// response clears the local ranking.
			new RankingDAO(context).remove(isMonthly);
			
			if(rankings !=null && rankings.size()>0)
				new RankingDAO(context).insert(rankings, isMonthly);
			
			
			if(((BaseActivity)context).getAppPreference().isNotifyNewPositionRanking() && rankings!=null){
				
				// A stored position of 0 or less counts as unknown, so the first match only
				// records the position and sends no notice. For example, if 5 is stored and the
				// server says 3, a notification ending in " 3" is created and 3 is stored.
				Long myFoundPosition = ((BaseActivity)context).getAppPreference().getMyPositionRanking();
				for (Ranking ranking : rankings) {
					
					// the user id is compared with the md5 of the ranking's person id
					if(user.getId().equals(Util.md5(ranking.getIdPerson()))){
					
						if(myFoundPosition>0 && !myFoundPosition.equals(ranking.getPosition())){
							
							((BaseFragment) fragment).createNotification(
									R.drawable.icon_progress,
									Util.now(), 
									context.getString(R.string.changed_your_position)+" "+ranking.getPosition(),
									NotificationType.INTERNAL);
						}
							
						((BaseActivity)context).getAppPreference().setMyPositionRanking(ranking.getPosition());
					}
				}
			}
			
			
			((BaseActivity)context).getAppPreference().setLoadListRanking(false);
			listener.onSynchronizeCompleted(rankings);
		}
	}

	/**
	 * The TypeToken lets Gson keep the Ranking element type of the generic list instead of
	 * producing untyped maps.
	 */
	private List<Ranking> processList(String jsonOutput){
		Type listType = new TypeToken<ArrayList<Ranking>>(){}.getType();
		return new Gson().fromJson(jsonOutput, listType);
	}	
	
	@Override
	protected Void doInBackground(Object... params) {
		
		user = (User) params[0];
		// Expects the params in the order user, then period. The period becomes the last URL
		// segment, after the user id and the build's community.
		period = (String) params[1];

		HTTPConnection httpr = new HTTPConnection(this.context);
		
		defaultResult = httpr.connect(
						null, 
						RequestMethod.GET, 
						"API_USER:API_PASSWORD", 
						"https://panel-api.example/" + path+user.getId()+"/community/"+BuildConfig.COMMUNITY+"/"+period,
						ContentType.JSON);
		
		return null;
	}
	

}
