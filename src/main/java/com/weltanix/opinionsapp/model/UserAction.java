package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * What the user did on a feed or comment.
 */
public class UserAction implements Serializable {

    /**
     * Null until a rating is set.
     */
    private RatingData rating;

    public RatingData getRating() {
        return rating;
    }

    public void setRating(RatingData rating) {
        this.rating = rating;
    }
}
