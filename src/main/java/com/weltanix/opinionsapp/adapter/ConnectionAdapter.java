/*
 * Binds a list of Connection records to RecyclerView rows, each showing a Picasso-loaded photo,
 * the full name, a mutual-count line and one action button. The isMyConnection flag is fixed at
 * construction and drives two things: how the button is styled and which listener callback a click
 * fires. When it is false, clicks call createConnection; when it is true, they call
 * deleteConnection. Either way the listener gets the row's current adapter position and its
 * Connection. A null list is shown as an empty list.
 */
package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.listener.ConnectionListener;
import com.weltanix.opinionsapp.model.Connection;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ConnectionAdapter extends RecyclerView.Adapter<ConnectionAdapter.ViewHolder> {

        private List<Connection> lConnection;
        private Context context;
        /**
         * Must be non-null, because it is unboxed by the ! operator on every bind and click; it
         * applies to every row alike.
         */
        private final Boolean isMyConnection;
        private ConnectionListener listener;

        public ConnectionAdapter(List<Connection> lConnection, Context context, Boolean isMyConnection, ConnectionListener listener) {
            this.lConnection = lConnection;
            this.context = context;
            this.isMyConnection = isMyConnection;
            this.listener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_connection, parent, false);

            // viewType is passed on but not used by ViewHolder, so every row uses the same
            // item_connection layout.
            return new ViewHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            final Connection connection = lConnection.get(position);

            // Picasso loads the photo asynchronously into the recycled view; the placeholder is
            // shown until the request completes.
            Picasso.with(context).load(connection.getPhotoURL()).placeholder(R.drawable.imag_perfil).into(holder.profileIMG);

            holder.nameTXV.setText(String.format("%s %s", connection.getFirstName(), connection.getLastName()));

            // Joins the mutual count and the resource label with a space; for example, 3 users and
            // "common friends" give "3 common friends".
            holder.commonConnectionTXV.setText(String.format("%s %s", connection.getMutual().getUsers(), context.getString(R.string.common_friends)));

            // The flag is inverted here, so suggested rows (isMyConnection false) get the connect
            // style and rows in the user's own list get the disconnect style.
            enableButton(holder.connectBTN, !isMyConnection);

            // The row's position is read at click time, as rows above may have been removed since
            // it was bound.
            holder.connectBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isMyConnection)
                        listener.createConnection(holder.getAdapterPosition(), connection);
                    else
                        listener.deleteConnection(holder.getAdapterPosition(), connection);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is reported as zero rows rather than failing.
            if (lConnection != null)
                return lConnection.size();
            else
                return 0;
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public static class ViewHolder extends RecyclerView.ViewHolder {

            public TextView nameTXV;
            public TextView commonConnectionTXV;
            public CircleImageView profileIMG;
            public Button connectBTN;

            public ViewHolder(View v, int viewType) {
                super(v);

                nameTXV = (TextView) v.findViewById(R.id.nameTXV);
                commonConnectionTXV = (TextView) v.findViewById(R.id.commonConnectionTXV);
                profileIMG = (CircleImageView) v.findViewById(R.id.profileIMG);
                connectBTN = (Button) v.findViewById(R.id.connectBTN);
            }
        }

        /**
         * Sets background, text colour and label in both branches so that a recycled button never
         * keeps the style of the row it showed before.
         */
        private void enableButton(Button btn, boolean enable) {
            if (!enable) {
                btn.setBackgroundResource(R.drawable.button_border);
                btn.setTextColor(ContextCompat.getColor(context, R.color.gray_light));
                btn.setText(context.getString(R.string.desconnect));
            }
            else {
                btn.setBackgroundResource(R.drawable.button_main_border_rounded);
                btn.setTextColor(ContextCompat.getColor(context, R.color.white));
                btn.setText(context.getString(R.string.connect));
            }
        }

    }
