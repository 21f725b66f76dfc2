package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * Another user the user follows or may follow.
 */
public class Connection implements Serializable {

    /**
     * The user is identified by pid, a String.
     */
    private String pid;
    private String firstName;
    private String lastName;
    private String photoURL;
    /**
     * No setters here; every field arrives with the object.
     */
    private MutualConnection mutual;

    public String getPid() {
        return pid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public MutualConnection getMutual() {
        return mutual;
    }
}
