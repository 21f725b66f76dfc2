/*
 * Uploads a file as the user's profile image: a single multipart part named uploadedFile is posted
 * to the users path plus the user id and /image over HTTPSConnection. onPostExecute reports the
 * generic failure text or a server message. Every other outcome reaches onSynchronizeCompleted
 * without the response body being read.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentDisposition;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPSConnection;
import com.weltanix.opinionsapp.connection.rest.MultipartEntity;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.User;

import java.io.File;
import java.util.ArrayList;

public class UploadProfilePhoto extends Action{
	private ActionListener listener;
	private ResultAPI defaultResult;
	private Context context;
	private String path = "ecforce/v2/users/";
	private User user;
	public UploadProfilePhoto(Context context, Object listener){
		this.listener = (ActionListener) listener;
		this.context = context;
	}

	@Override
	protected void onPostExecute(Void result) {
		if(defaultResult.failedWithoutMessage()){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		}
		else if(!defaultResult.getResult()&& defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null){
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}
		else{
			listener.onSynchronizeCompleted();
		}
	}

	@Override
	protected Void doInBackground(Object... params) {
		// params must be ordered User, then File; the user is kept in a field, while the file is
		// only used for this request.
		user = (User) params[0];
		File photoFile = (File) params[1];

		multipartEntities = new ArrayList<MultipartEntity>();
		// The file part has a null content type, and no other fields are sent with it.
		multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "uploadedFile" , null, photoFile));

		String apiKey = "API_USER:API_KEY";
		String urlProject = "https://api-b.example/" + path + user.getId()+ "/image";

		HTTPSConnection connection = new HTTPSConnection(context);
		// The key follows the URL in this call, the reverse of the order used by connect in the
		// other actions.
		defaultResult = connection.multipartConnectWithoutAOUTH(multipartEntities, ContentType.MULTIPART, urlProject, apiKey);
		return null;
	}

}
