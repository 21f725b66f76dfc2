/*
 * Serializable Gson model holding three Score objects and a Long points value.
 */
package com.weltanix.opinionsapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OpinionScore implements Serializable {
    /**
     * Gson fills previous, current and next from previousStatus, activeStatus and nextStatus;
     * points has no annotation, so it is read from the JSON key named points.
     */
    @SerializedName("previousStatus")
    private Score previous;
    @SerializedName("activeStatus")
    private Score current;
    @SerializedName("nextStatus")
    private Score next;
    /**
     * Null when the JSON has no points key, so unboxing getPoints() into a long then throws
     * NullPointerException.
     */
    private Long points;

    public Score getPrevious() {
        return previous;
    }

    public void setPrevious(Score previous) {
        this.previous = previous;
    }

    public Score getCurrent() {
        return current;
    }

    public void setCurrent(Score current) {
        this.current = current;
    }

    public Score getNext() {
        return next;
    }

    public void setNext(Score next) {
        this.next = next;
    }

    public Long getPoints() {
        return points;
    }

    public void setPoints(Long points) {
        this.points = points;
    }
}
