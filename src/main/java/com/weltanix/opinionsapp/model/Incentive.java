package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * What a survey pays: the point type and how many.
 */
public class Incentive implements Serializable {

    private String type;
    /**
     * A Long, so it may be null. The type says which points the value counts.
     */
    private Long value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }
}
