package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.ParcialPoll;

import java.util.List;

/**
 * Poll results: each option with a bar of its share of all answers, the share in percent and its
 * vote count.
 */
public class ResultPollAdapter extends RecyclerView.Adapter<ResultPollAdapter.ViewHolder> {

    private List<ParcialPoll> lParcialPoll;
    private Context context;
    private int totalAnswers;

    public ResultPollAdapter(Context context, List<ParcialPoll> lParcialPoll, Integer totalAnswers) {
        this.context = context;
        this.lParcialPoll = lParcialPoll;
        this.totalAnswers = totalAnswers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_result_poll, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ParcialPoll parcialPoll = lParcialPoll.get(position);
        int votes = Integer.parseInt(parcialPoll.getParcial());
        int percent = totalAnswers > 0 ? Math.round(votes * 100f / totalAnswers) : 0;
        holder.titleTXV.setText(parcialPoll.getDescription());
        holder.progressBar.setProgress(percent);
        holder.descriptionTXV.setText(percent + "% - " + votes + " "
                + context.getString(votes == 1 ? R.string.vote : R.string.votes));
    }

    @Override
    public int getItemCount() {
        return lParcialPoll.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTXV;
        public ProgressBar progressBar;
        public TextView descriptionTXV;

        public ViewHolder(View v) {
            super(v);
            titleTXV = (TextView) v.findViewById(R.id.titleTXV);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            descriptionTXV = (TextView) v.findViewById(R.id.descriptionTXV);
        }
    }
}
