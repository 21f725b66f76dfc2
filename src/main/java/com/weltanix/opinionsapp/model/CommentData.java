package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * A comment on a feed.
 */
public class CommentData implements Serializable {

    private String id;
    private String text;
    /**
     * The creation time is kept as text.
     */
    private String createdAt;
    private Author author;
    private Resource resources;
    private RatingMetrics ratingMetrics;
    /**
     * The only field with a setter, so reactions change through setContextUserAction.
     */
    private UserAction contextUserAction;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Author getAuthor() {
        return author;
    }

    public Resource getResources() {
        return resources;
    }

    public RatingMetrics getRatingMetrics() {
        return ratingMetrics;
    }

    public UserAction getContextUserAction() {
        return contextUserAction;
    }

    public void setContextUserAction(UserAction contextUserAction) {
        this.contextUserAction = contextUserAction;
    }
}
