/*
 * Buys a store product for a user with a form-encoded POST and returns the resulting Recharge to
 * the listener. doInBackground builds the form from the user's net id and the product fields and
 * stores the ResultAPI. onPostExecute then filters out transport failures, server messages, a bare
 * error string and an unsuccessful trade before parsing.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.Product;
import com.weltanix.opinionsapp.model.Recharge;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class BuyProductStore extends Action {

	private static String TAG = "FindProduct";
	private ActionListener listener;
	private Context context;
	private ResultAPI defaultResult;
	private String path = "v2/shop/trade/buy";
	
	public BuyProductStore(Context context, Object listener) {
		this.listener = (ActionListener)listener;
		this.context = context;
	}	
	
	@Override
	protected void onPostExecute(Void result) {
		if(defaultResult.failedWithoutMessage()){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
			return;
		}
		if(!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null){
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
			return;
		}
		
		// The server can answer with this quoted error string instead of an object, so it is
		// checked before parsing; getAsJsonObject would throw on a bare string.
		if("\"-- Error --\"".equalsIgnoreCase(defaultResult.getResponse())){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
			return;
		}
		
		JsonObject jsonObject = new JsonParser().parse(defaultResult.getResponse()).getAsJsonObject();
		// Either result false or any non-empty error_message counts as a failed exchange. Both
		// members must be present, or get returns null and the call throws.
		if(!jsonObject.get("result").getAsBoolean() || jsonObject.get("error_message").getAsString().length() > 0){
			listener.onSynchronizeFailed(context.getString(R.string.problem_to_exchange));
		}
		else{
			// Only the data object is mapped to Recharge; for example,
			// {"result":true,"error_message":"","data":{...}} reaches here.
			Recharge recharge = new Gson().fromJson(jsonObject.get("data").getAsJsonObject().toString(), Recharge.class);
			listener.onSynchronizeCompleted(recharge);
		}
	}



	@Override
	protected Void doInBackground(Object... params) {
		User user = (User)params[0];
		Product product = (Product)params[1];
		
		// Fields are joined into a form body in this order: user net id, product id, type, points
		// and info content.
		String msg = "id_usernet="+user.getIdUserNet()+"&id_product="+product.getId()+"&id_type="+product.getType()+"&nm_points="+product.getPoints()+"&st_infocontent="+product.getInfoContent();
		
		defaultResult = new HTTPConnection(context).connect(msg, 
				RequestMethod.POST, "YOUR_API_KEY:", "https://members-api.example/"+path, ContentType.URL_ENCODED);

		return null;
	}
}
