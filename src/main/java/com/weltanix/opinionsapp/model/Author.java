package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * Author of a feed or comment.
 */
public class Author implements Serializable {

    /**
     * The id is a String here, unlike the numeric ids of other models.
     */
    private String id;
    private String firstName;
    private String lastName;
    /**
     * The photo URL has no setter.
     */
    private String photoUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
