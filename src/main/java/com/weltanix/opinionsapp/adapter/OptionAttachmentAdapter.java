/*
 * Shows a list of Item options, each as an item_option_attachment row holding its option text and
 * its icon resource.
 */
package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.Item;

import java.util.List;

public class OptionAttachmentAdapter extends RecyclerView.Adapter<OptionAttachmentAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        // Option information
        public TextView optionTX;
        public ImageView iconIMG;

        public ViewHolder(View v, int viewType) {
            super(v);

            optionTX = (TextView) v.findViewById(R.id.optionTX);
            iconIMG = (ImageView) v.findViewById(R.id.iconIMG);
        }
    }

    /**
     * Stored as given; each bind reads the list's current contents by position.
     */
    private List<Item> lItem;
    private Context context;

    public OptionAttachmentAdapter(List<Item> lItem, Context context) {
        this.lItem = lItem;
        this.context = context;
    }

    @Override
    public OptionAttachmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_option_attachment, parent, false);

        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        // Each row reads its Item by position, so the list order is the display order.
        Item item = lItem.get(position);

        vh.optionTX.setText(item.getOption());
        // getIcon must be a drawable resource id, since setImageResource loads it directly.
        vh.iconIMG.setImageResource(item.getIcon());
    }

    @Override
    public int getItemCount() {
        // Requires lItem to be non-null; the count is simply the list size.
        return lItem.size();
    }
}
