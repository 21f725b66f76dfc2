/*
 * Downloads the user's buttons for their network id and language and keeps only those of the
 * build's community. It replaces the locally stored buttons with them and reports the filtered
 * list to an ActionListener. doInBackground stores the reply in defaultResult; onPostExecute
 * parses it, filters with an iterator, rewrites BottonDAO and clears the reload preference. The
 * context must be a BaseActivity for that preference.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.dao.BottonDAO;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.Botton;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FindBotton extends Action {
	
	private ActionListener listener;
	private Context context;
	private String path = "v2/incentive/botton/all/user/";
	private ResultAPI defaultResult;
	private User user;
	
	public FindBotton(Context context, Object listener){
		this.listener = (ActionListener) listener;
		this.context = context;
	}

	/**
	 * Method to get result after connection
	 */
	@Override
	protected void onPostExecute(Void v){
		
		if(!defaultResult.getResult() 
						&& defaultResult.getErrors() != null
						&& defaultResult.getErrors().getMessage()!= null){
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}else if(defaultResult.getResult()){
			
			JsonParser parser = new JsonParser();
			JsonObject o = parser.parse(defaultResult.getResponse()).getAsJsonObject();
			List<Botton> list = new ArrayList<Botton>();
			
			// A missing or empty data array reports the button-list problem and leaves the stored
			// buttons untouched.
			if(o.get("data") != null && o.get("data").getAsJsonArray().size() > 0 ){
				list = processList(o.get("data").getAsJsonArray().toString());
	
				// keep only the buttons of this app's community
				for(Iterator<Botton> iterator = list.listIterator(); iterator.hasNext();){
					Botton b = iterator.next();
					// Removing through the iterator avoids the ConcurrentModificationException
					// that list.remove would raise inside this loop; for example, buttons of
					// communities 1, 2 and 1 with build community 1 leave two.
					if(!b.getCommunity().equals(BuildConfig.COMMUNITY))
						iterator.remove();
				}
				
				// Stored buttons are cleared first, so when filtering leaves nothing the table
				// ends up empty and the listener still gets an empty list as a success.
				new BottonDAO(context).remove();
				if(list.size()>0)
					new BottonDAO(context).insert(list);
									
				((BaseActivity)context).getAppPreference().setLoadListBotton(false);
				listener.onSynchronizeCompleted(list);
			}else
				listener.onSynchronizeFailed(context.getString(R.string.problem_list_botton));
		}else{
			listener.onSynchronizeFailed(context.getString( R.string.problem_request ));
		}
	}
	
	private List<Botton> processList(String json){
		Type listType = new TypeToken<ArrayList<Botton>>(){}.getType();
		return new Gson().fromJson(json, listType);
	}

	@Override
	protected Void doInBackground(Object... params) {
		
		user = (User) params[0];

		// The URL is the path, then the user's network id, then /language/ and the language's
		// string form, for example user/42/language/<language>.
		defaultResult = new HTTPConnection(context).connect(null, 
															RequestMethod.GET,
															"API_TOKEN_PLACEHOLDER:", 
															"https://api.opinions.example/" + path+user.getIdUserNet()+"/language/"+user.getLanguage().toString(),
															ContentType.URL_ENCODED);

		return null;
	}
}
