/*
 * Common base for request actions run as AsyncTasks with untyped Object arguments and no result
 * value.
 */
package com.weltanix.opinionsapp.connection;

import android.os.AsyncTask;

import com.weltanix.opinionsapp.connection.rest.MultipartEntity;

import org.json.JSONObject;

public abstract class Action extends AsyncTask<Object, Void, Void> {
	
	/**
	 * JSON request body that subclasses build in doInBackground.
	 */
	protected JSONObject params;
	protected java.util.ArrayList<MultipartEntity> multipartEntities = new java.util.ArrayList<MultipartEntity>();
	
}
