package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * Number of open surveys.
 */
public class CountPointProject implements Serializable {

    /**
     * A Long, so it is null until set.
     */
    private Long value;

    public void setValue(Long value) {
        this.value = value;
    }
}
