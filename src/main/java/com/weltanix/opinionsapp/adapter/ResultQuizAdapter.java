package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.AnswerQuestion;
import com.weltanix.opinionsapp.model.ParcialQuiz;

import java.util.List;

/**
 * Quiz results: each question with its right answer in green and, when the user missed it, the
 * user's answer struck through in red.
 */
public class ResultQuizAdapter extends RecyclerView.Adapter<ResultQuizAdapter.ViewHolder> {

    private List<ParcialQuiz> lParcialQuiz;

    public ResultQuizAdapter(Context context, List<ParcialQuiz> lParcialQuiz, Integer totalAnswers) {
        this.lParcialQuiz = lParcialQuiz;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_result_quiz, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ParcialQuiz parcialQuiz = lParcialQuiz.get(position);
        AnswerQuestion correct = parcialQuiz.getCorrectAnswerQuestion();
        AnswerQuestion mine = parcialQuiz.getMyAnswerQuestion();
        holder.questionTXV.setText(parcialQuiz.getQuestion().getTitle());
        holder.titleTXV.setText(correct.getTitle());
        boolean right = mine != null && mine.getId().equals(correct.getId());
        holder.descriptionTXV.setVisibility(right ? View.GONE : View.VISIBLE);
        holder.descriptionTXV.setText(mine != null ? mine.getTitle() : "");
    }

    @Override
    public int getItemCount() {
        return lParcialQuiz.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView questionTXV;
        public TextView titleTXV;
        public TextView descriptionTXV;

        public ViewHolder(View v) {
            super(v);
            questionTXV = (TextView) v.findViewById(R.id.questionTXV);
            titleTXV = (TextView) v.findViewById(R.id.titleTXV);
            descriptionTXV = (TextView) v.findViewById(R.id.descriptionTXV);
            descriptionTXV.setPaintFlags(descriptionTXV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
