package com.weltanix.opinionsapp.listener;

import android.view.View;

import com.weltanix.opinionsapp.model.Author;
import com.weltanix.opinionsapp.model.enums.RatingType;

/**
 * Actions started from a comment row; rate passes the comment id and the row's adapter position,
 * while deleteRate and removeCommentFromList take only the adapter position.
 */
public interface CommentActionListener {

    public void rate(String id, RatingType ratingType, int position);

    public void deleteRate(Integer position, RatingType ratingType);

    public void openImage(Author author);

    public void openLink(String url);

    public void removeCommentFromList(View view, Integer position);

}
