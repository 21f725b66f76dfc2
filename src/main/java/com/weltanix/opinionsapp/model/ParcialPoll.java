package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * Serializable pair of String fields, parcial and description, with plain accessors; both stay
 * null until set.
 */
public class ParcialPoll implements Serializable {
    private String parcial;
    private String description;

    public String getParcial() {
        return parcial;
    }

    public void setParcial(String parcial) {
        this.parcial = parcial;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
