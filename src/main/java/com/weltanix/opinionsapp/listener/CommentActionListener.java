package com.weltanix.opinionsapp.listener;

import android.view.View;

import com.weltanix.opinionsapp.model.Author;
import com.weltanix.opinionsapp.model.enums.RatingType;

/**
 * Actions started from a comment row; rate passes an id as a String, but deleteRate and
 * removeCommentFromList take an Integer.
 */
public interface CommentActionListener {

    public void rate(String id, RatingType ratingType, int action);

    public void deleteRate(Integer idComment, RatingType ratingType);

    public void openImage(Author author);

    public void openLink(String url);

    public void removeCommentFromList(View view, Integer idComment);

}
