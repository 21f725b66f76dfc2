package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * Balance of points.
 */
public class Point implements Serializable {

    /**
     * A boxed Long, so an unset balance is null, not zero.
     */
    private Long points;

    public Long getPoints() {
        return points;
    }

    public void setPoints(Long points) {
        this.points = points;
    }
}
