package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * A rating given by the user.
 */
public class RatingData implements Serializable {

    private String id;
    /**
     * id has no setter, so only value can change once the object exists.
     */
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
