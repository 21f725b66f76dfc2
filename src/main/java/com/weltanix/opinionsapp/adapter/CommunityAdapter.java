/*
 * Shows a list of communities, each row with a name, feed and member counts, cover and icon
 * images, and a connect button; taps are passed to a CommunityListener. The button's label is set
 * on each bind from isFollowebByContextUser and also decides what a tap does: if it reads the
 * disconnect string the listener is asked to disconnect, otherwise to connect. Tapping the name or
 * the icon asks the listener to show the community's detail.
 */
package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.listener.CommunityListener;
import com.weltanix.opinionsapp.model.Community;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

@SuppressWarnings("ALL")
public class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.ViewHolder> {

    public ImageView coverIMG;
    public ImageView iconIMG;
    public TextView nameTXV;
    public TextView numberFeedTXV;
    public TextView numberMemberTXV;
    private List<Community> lCommunity;
    private Context context;
    private CommunityListener communityListener;

    /**
     * listener is typed Object and cast here, so an argument that isn't a CommunityListener fails
     * when the adapter is built.
     */
    public CommunityAdapter(Object listener, Context context, List<Community> lCommunity) {
        this.lCommunity = lCommunity;
        this.context = context;
        this.communityListener = (CommunityListener) listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView numberMemberTXV;
        public TextView numberFeedTXV;
        public TextView nameTXV;
        public ImageView coverIMG;
        public ImageView iconIMG;
        public Button connectBTN;

        public ViewHolder(View v, int viewType) {
            super(v);
            numberMemberTXV = (TextView) v.findViewById(R.id.numberMemberTXV);
            numberFeedTXV = (TextView) v.findViewById(R.id.numberFeedTXV);
            nameTXV = (TextView) v.findViewById(R.id.nameTXV);
            coverIMG = (ImageView) v.findViewById(R.id.coverIMG);
            iconIMG = (ImageView) v.findViewById(R.id.iconIMG);
            connectBTN = (Button) v.findViewById(R.id.connectBTN);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_community, viewGroup, false);
        return new ViewHolder(v,viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Position maps straight to the list index, because this adapter has no header row.
        final Community community = lCommunity.get(position);

        holder.nameTXV.setText(community.getName());
        // Counts are turned into text by string concatenation, so setText takes the CharSequence
        // overload and not the int resource-id one.
        holder.numberFeedTXV.setText(""+community.getFeedCount());
        holder.numberMemberTXV.setText(""+community.getMemberCount());

        Picasso.with(context)
                .load(community.getCoverImg())
                .placeholder(R.drawable.cover_small)
                .into(holder.coverIMG, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.coverIMG.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    @Override
                    public void onError() {
                        holder.coverIMG.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                });

        Picasso.with(context)
                .load(community.getIconImg())
                .placeholder(R.drawable.draw_circle_white)
                .into(holder.iconIMG);

        // Followed communities get the bordered disconnect style and the others get the filled
        // connect style. enableButton(false) means the user is already connected; the button stays
        // clickable.
        if(community.isFollowebByContextUser()){
            enableButton(holder.connectBTN,false);
        }else{
            enableButton(holder.connectBTN,true);
        }

        holder.connectBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is compared with the current string resource, so the button's text
                // serves as its state: connect(..., false) disconnects and connect(..., true)
                // connects.
                if(holder.connectBTN.getText().equals(context.getString(R.string.desconnect))){
                    communityListener.connect(position, community, false);
                }else{
                    communityListener.connect(position, community, true);
                }
            }
        });

        holder.nameTXV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                communityListener.detail(community);
            }
        });

        holder.iconIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                communityListener.detail(community);
            }
        });

    }

    /**
     * Sets background, text colour and label together, so the label always matches the style and
     * the click handler's check.
     */
    private void enableButton(Button button, boolean enable){
        if(!enable){
            button.setBackgroundResource(R.drawable.button_border);
            button.setTextColor(ContextCompat.getColor(context,R.color.gray_dark_button));
            button.setText(context.getString(R.string.desconnect));
        }else {
            button.setBackgroundResource(R.drawable.button_main_border_rounded);
            button.setTextColor(ContextCompat.getColor(context,R.color.white));
            button.setText(context.getString(R.string.connect));
        }
    }

    /**
     * A null list shows no rows instead of throwing.
     */
    @Override
    public int getItemCount() {
        if(lCommunity!=null)
            return lCommunity.size();
        else
            return 0;
    }
}
