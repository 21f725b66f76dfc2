/*
 * Serializable ranking entry holding a name, like, dislike, star, diamond and comment totals,
 * position and rank, month, week and openned flags, and several person and usernet ids. Gson reads
 * most fields by their own names; three are mapped from different JSON keys by annotation. All
 * fields are boxed, so any value absent from the input stays null.
 */
package com.weltanix.opinionsapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ranking implements Serializable {
    /**
     * Fixed at 1L so previously serialized Ranking objects stay readable after compatible edits;
     * changing it makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private Long likes;
    private Long disLikes;
    private Float stars;

    private Long position;
    /**
     * These flags are Boolean, not boolean, so their isX getters can return null; using one
     * directly in an if statement then throws NullPointerException.
     */
    private Boolean month;
    private Boolean week;
    private Boolean openned;

    private Long diamonds;

    /**
     * Filled from the JSON key comments, not dialogs.
     */
    @SerializedName("comments")
    private Long dialogs;

    private Long rank;

    /**
     * The two annotated ids come from id_person and id_usernet, while idUsernet and idPerson below
     * are read from keys with their own names; idPerson is a String but idPersonSocialPoint is a
     * Long.
     */
    @SerializedName("id_person")
    private Long idPersonSocialPoint;

    @SerializedName("id_usernet")
    private Long idUsernetSocialPoint;
    /**
     * Unannotated, so a JSON payload that only sends id_usernet leaves this null and fills
     * idUsernetSocialPoint instead.
     */
    private Long idUsernet;
    private String idPerson;
    private String firstname;
    private Long qtd;

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public String getIdPerson() {
        return idPerson;
    }

    public void setIdPerson(String idPerson) {
        this.idPerson = idPerson;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getIdUsernet() {
        return idUsernet;
    }

    public void setIdUsernet(Long idUsernet) {
        this.idUsernet = idUsernet;
    }

    public Long getLikes() {
        return likes;
    }

    public void setLikes(Long likes) {
        this.likes = likes;
    }

    public Long getDisLikes() {
        return disLikes;
    }

    public void setDisLikes(Long disLikes) {
        this.disLikes = disLikes;
    }

    public Float getStars() {
        return stars;
    }

    public void setStars(Float stars) {
        this.stars = stars;
    }

    public Boolean isMonth() {
        return month;
    }

    public void setMonth(Boolean month) {
        this.month = month;
    }

    public Boolean isWeek() {
        return week;
    }

    public void setWeek(Boolean week) {
        this.week = week;
    }

    public Boolean isOpenned() {
        return openned;
    }

    public void setOpenned(Boolean openned) {
        this.openned = openned;
    }

    public Long getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(Long diamonds) {
        this.diamonds = diamonds;
    }

    public Long getDialogs() {
        return dialogs;
    }

    public void setDialogs(Long dialogs) {
        this.dialogs = dialogs;
    }

    public Long getRank() {
        return rank;
    }

    public void setRank(Long rank) {
        this.rank = rank;
    }

    public Long getIdUsernetSocialPoint() {
        return idUsernetSocialPoint;
    }

    public void setIdUsernetSocialPoint(Long idUsernetSocialPoint) {
        this.idUsernetSocialPoint = idUsernetSocialPoint;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public Long getQtd() {
        return qtd;
    }

    public void setQtd(Long qtd) {
        this.qtd = qtd;
    }

    public Long getIdPersonSocialPoint() {
        return idPersonSocialPoint;
    }

    public void setIdPersonSocialPoint(Long idPersonSocialPoint) {
        this.idPersonSocialPoint = idPersonSocialPoint;
    }
}
