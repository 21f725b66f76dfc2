/*
 * Fetches the products of a named category from the panel API with a URL-encoded POST, replaces
 * the locally stored products of the matching type, and reports the new list. doInBackground saves
 * categoryName in a field because onPostExecute needs it to decide which product type to delete.
 * onPostExecute then reparses the raw response, checks its own result and error_message fields,
 * and inserts any parsed products through ProductDAO.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.dao.ProductDAO;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.Product;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.Comunity;
import com.weltanix.opinionsapp.model.enums.ProductType;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindProduct extends Action {

    private ActionListener listener;
    private Context context;
    private ResultAPI defaultResult;
    private static String TAG = "FindProduct";
    private String path = "v2/shop/retrieve_product_by_category_name";
    private String categoryName;

    public FindProduct(Context context, Object listener) {
        this.listener = (ActionListener) listener;
        this.context = context;
    }

    @Override
    protected void onPostExecute(Void param) {

        if (defaultResult.failedWithoutMessage()) {
            listener.onSynchronizeFailed(context.getString(R.string.problem_request));
        } else if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
            listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
        } else {
            // The raw response must be a JSON object at its top level; getAsJsonObject throws
            // otherwise.
            JsonElement je = new JsonParser().parse(defaultResult.getResponse());
            JsonObject jo = je.getAsJsonObject();
            Integer productType = 0;

            // The recharge category's name is spelled differently per community build; the match
            // ignores case, and any other name is treated as credits.
            if (BuildConfig.COMMUNITY.intValue() == Comunity.WELTANIX.getId().intValue()) {
                if (categoryName.equalsIgnoreCase("recargas de celular")) {
                    productType = ProductType.RECHARGE.getType();
                } else {
                    productType = ProductType.CREDITS.getType();
                }
            } else {
                if (categoryName.equalsIgnoreCase("Recarga de Celular")) {
                    productType = ProductType.RECHARGE.getType();
                } else {
                    productType = ProductType.CREDITS.getType();
                }
            }
            // Stored products of this type are removed before the response body is checked, so the
            // early return below and an empty data list both leave no products of that type
            // stored.
            new ProductDAO(context).removeByType(productType);

            List<Product> lProduct = null;
            // A true result with a non-empty error_message ends with a null list and nothing
            // inserted; a missing result or error_message key makes get return null and throws.
            if (jo.get("result").getAsBoolean()) {

                if (jo.get("error_message").getAsString().length() != 0) {
                    listener.onSynchronizeCompleted(null);
                    return;
                }
            }

            if (jo.get("data") != null) {
                lProduct = processList(jo.get("data").toString());
            }
            // Insertion only happens for a non-empty list, but the listener receives lProduct
            // either way, possibly null.
            if (lProduct != null && lProduct.size() > 0) {
                new ProductDAO(context).insert(lProduct);
            }
            listener.onSynchronizeCompleted(lProduct);

        }

    }

    private List<Product> processList(String itens) {
        Type listType = new TypeToken<ArrayList<Product>>() {
        }.getType();
        return new Gson().fromJson(itens, listType);
    }

    @Override
    protected Void doInBackground(Object... args) {

        User user = (User) args[0];
        // Expected arguments: User, then the category name String.
        categoryName = (String) args[1];

        // Values are inserted as given, giving a body such as usernet=42&category_name=Games.
        String body = "usernet=" + user.getIdUserNet() + "&category_name=" + categoryName;

        HTTPConnection http = new HTTPConnection(context);
        defaultResult = http.connect(body, RequestMethod.POST, "API_KEY:", "https://api.panel-platform.example/" + path, ContentType.URL_ENCODED);
        return null;

    }

}
