/*
 * Asks the survey service for the metadata of a user's mobile projects and keeps the reported
 * total as the project count. doInBackground takes the User from params[0], sends a GET with
 * metaOnly=true, and stores the reply in defaultResult. onPostExecute turns errors into failures.
 * Otherwise it reads the total from the metadata, saves it in the app preferences, clears the load
 * flag, and passes a CountPointProject to the listener. The context must be a BaseActivity.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPSConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.CountPointProject;
import com.weltanix.opinionsapp.model.User;

public class FindCountPointProject extends Action {

	private static String TAG = "FindCountPointProject";
	private ResultAPI defaultResult;
	private ActionListener listener;
	private Context context;

	private String path = "eckrm/v1/surveys?pid=";
	
	public FindCountPointProject(Context context, Object listener) {

		this.listener = (ActionListener) listener;
		this.context = context;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (!defaultResult.getResult() && defaultResult.getErrors() == null) {
			listener.onSynchronizeFailed(context
					.getString(R.string.problem_request));
		}else if (!defaultResult.getResult() && defaultResult.getErrors() != null
				&& defaultResult.getErrors().getMessage() != null) {
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}else {
			
			// Without metadata there is no total to report, so the call counts as a failed request
			// even when the result flag succeeded.
			if(defaultResult != null && defaultResult.getMetaData() != null){
				
				CountPointProject countPointProject = new CountPointProject();
				
				// The same total, for example 7, goes into the returned object and into the
				// preferences, and the load flag is set to false after the save.
				Long total = defaultResult.getMetaData().getTotal();
				countPointProject.setValue(total);
				
				((BaseActivity) context).getAppPreference().setLoadCountPointProject(false);
				((BaseActivity) context).getAppPreference().setCountPointProject(total);
				
				listener.onSynchronizeCompleted(countPointProject);
			}else{
				listener.onSynchronizeFailed(context
						.getString(R.string.problem_request));
			}			
		}
	}


	@Override
	protected Void doInBackground(Object... params) {

		User user = (User) params[0];
		
		HTTPSConnection connectionAPI = new HTTPSConnection(context);
		// projectType names four kinds (ECINSTANT, SURVEY, CHALLENGE and SAMPLE_EXCHANGE),
		// contactType and mobileFriendly are fixed to mobile values, and only getMetaData of the
		// reply is read.
		defaultResult = connectionAPI.connectWithoutOAuth(
				null,
				RequestMethod.GET,
				"API_USER:API_SECRET",
				"https://api.research-lab.example/"+path+user.getId()+"&cmy="+BuildConfig.COMMUNITY
						+"&mobileFriendly=true&contactType=MOBILE&projectType=ECINSTANT,SURVEY,CHALLENGE,SAMPLE_EXCHANGE&metaOnly=true",
				ContentType.JSON_ECG, true);
		
		return null;
	}

}
