/*
 * Serializable model for one feed entry: its text, timestamps kept as Strings, comment count and
 * references to its author, resources, ratings, rating metrics and the current user's action.
 * Nothing here parses or checks values; every field is null until its setter runs. Java
 * serialization of a Feed writes every non-null referenced object too, so each of those types must
 * itself be Serializable or writeObject throws NotSerializableException.
 */
package com.weltanix.opinionsapp.model;

import java.io.Serializable;

public class Feed implements Serializable {

    /**
     * Kept fixed at 1L so Feed objects written earlier still read back after compatible changes;
     * changing it makes older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String text;
    /**
     * Both dates are plain Strings, so any ordering or formatting has to parse them elsewhere.
     */
    private String createdAt;
    private String scheduledDate;
    /**
     * Boxed Long: when it was never set, unboxing getTotalComments() into a long throws
     * NullPointerException.
     */
    private Long totalComments;
    /**
     * Counts per rating level live here, separate from ratings, which holds a Rating object.
     */
    private RatingMetrics ratingMetrics;
    private Resource resources;
    private Author author;
    private Rating ratings;
    private UserAction contextUserAction;
    private Integer communityId;
    private String type;
    private Long idRef;
    private String page;

    public String getScheduledDate() {
        return scheduledDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Long getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(Long totalComments) {
        this.totalComments = totalComments;
    }

    public RatingMetrics getRatingMetrics() {
        return ratingMetrics;
    }

    public void setRatingMetrics(RatingMetrics ratingMetrics) {
        this.ratingMetrics = ratingMetrics;
    }

    public Resource getResources() {
        return resources;
    }

    public void setResources(Resource resources) {
        this.resources = resources;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public Rating getRatings() {
        return ratings;
    }

    public void setRatings(Rating ratings) {
        this.ratings = ratings;
    }

    public UserAction getContextUserAction() {
        return contextUserAction;
    }

    public void setContextUserAction(UserAction contextUserAction) {
        this.contextUserAction = contextUserAction;
    }

    public Integer getCommunityId() {
        return communityId;
    }

    public void setCommunityId(Integer communityId) {
        this.communityId = communityId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getIdRef() {
        return idRef;
    }

    public void setIdRef(Long idRef) {
        this.idRef = idRef;
    }

    public void setScheduledDate(String scheduledDate) {
        this.scheduledDate = scheduledDate;
    }

}
