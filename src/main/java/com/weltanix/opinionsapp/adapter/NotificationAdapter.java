/*
 * Shows each Notification as one item_notification row with an icon, a description and a formatted
 * date. Rows for INTERNAL notifications hide the name and place fields, and rows of every other
 * type show them.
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
import com.weltanix.opinionsapp.model.Notification;
import com.weltanix.opinionsapp.model.enums.NotificationType;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        // Notification information
        private TextView nameTXV, actionTXV, timeTXV, placeTXV;
        private ImageView iconIMG;

        public ViewHolder(View v, int viewType) {
            super(v);

            nameTXV = (TextView) v.findViewById(R.id.nameTXV);
            actionTXV = (TextView) v.findViewById(R.id.actionTXV);
            timeTXV = (TextView) v.findViewById(R.id.timeTXV);
            placeTXV = (TextView) v.findViewById(R.id.placeTXV);
            iconIMG = (ImageView) v.findViewById(R.id.iconIMG);
        }
    }

    private List<Notification> lNotification;
    private Context context;

    public NotificationAdapter(List<Notification> lNotification, Context context) {
        this.lNotification = lNotification;
        this.context = context;
    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);

        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        // The row's notification is read by position, so the list order is the display order.
        Notification notification = lNotification.get(position);

        // Both branches set visibility, so a holder recycled from an INTERNAL row gets its name
        // and place fields back for other types.
        if (notification.getType() == NotificationType.INTERNAL.getType()) {
            vh.nameTXV.setVisibility(View.GONE);
            vh.placeTXV.setVisibility(View.GONE);
        } else {
            vh.nameTXV.setVisibility(View.VISIBLE);
            vh.placeTXV.setVisibility(View.VISIBLE);
        }

        // getIcon is used as a drawable resource id.
        vh.iconIMG.setImageResource(notification.getIcon());
        vh.actionTXV.setText(notification.getDescription());
        // The date text comes already formatted from the model; the adapter does no date handling
        // of its own.
        vh.timeTXV.setText(notification.getDateFormatted());
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list view instead of an error.
        if (lNotification != null) {
            return lNotification.size();
        } else {
            return 0;
        }
    }
}
