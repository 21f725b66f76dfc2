package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * Number of open quick surveys.
 */
public class CountSocialPointProject implements Serializable {

    /**
     * A Long, so it may be null until set.
     */
    private Long value;

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }
}
