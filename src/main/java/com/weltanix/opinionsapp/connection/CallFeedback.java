/*
 * Calls a feedback URL taken from a ProjectPoint with a GET and reports only whether the request
 * succeeded; the response body is not read.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.ProjectPoint;

public class CallFeedback extends Action {

	private ActionListener listener;
	private Context context;
	private ResultAPI defaultResult;
	
	public CallFeedback(Context context, Object listener) {
		this.listener = (ActionListener)listener;
		this.context = context;
	}	

	@Override
	protected void onPostExecute(Void result) {
		// Only the two failure checks apply; any result that passes them counts as completion with
		// no data.
		if(defaultResult.failedWithoutMessage()){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
			return;
		}
		if(!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null){
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
			return;
		}

		listener.onSynchronizeCompleted();
	}

	@Override
	protected Void doInBackground(Object... params) {
		ProjectPoint data = (ProjectPoint)params[0];
		
		// No body is sent, and the URL is the fixed host with data.getUrl() appended directly,
		// with no separator added.
		defaultResult = new HTTPConnection(context).connect(null, 
				RequestMethod.GET, "YOUR_API_USER:YOUR_API_KEY", "https://feedback-host.example"+data.getUrl(), ContentType.JSON);
		
		
		return null;
	}
	
}
