/*
 * An ArrayAdapter for Country items in a widget with a dropdown, where both the closed view and
 * each dropdown row show the country's dialing code with a leading "+". getView and
 * getDropDownView both delegate to getCustomView, which inflates the layout given at construction
 * for every call and fills its codeTXV. The context must be an Activity, because the inflater is
 * taken from it.
 */
package com.weltanix.opinionsapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.Country;

import java.util.List;

public class CountryCodeAdapter extends ArrayAdapter<Country> {

    List<Country> lCountry;
    private final Context context;
    private final int textViewResourceId;

    public CountryCodeAdapter(Context context, int textViewResourceId,
                            List<Country> lCountry) {
        super(context, textViewResourceId, lCountry);
        this.lCountry = lCountry;
        this.context = context;
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        Country country = lCountry.get(position);

        // convertView is ignored and a new row is inflated on each call; the cast throws
        // ClassCastException if the context is not an Activity.
        View rowView = ((Activity) context).getLayoutInflater().inflate(textViewResourceId, parent,false);

        TextView codeTXV = (TextView) rowView.findViewById(R.id.codeTXV);

        // For example, a code of 55 is shown as "+55".
        codeTXV.setText("+" + country.getCode());

        return rowView;
    }

}
