package com.weltanix.opinionsapp.model;

import com.weltanix.opinionsapp.Util;

import java.io.Serializable;

/**
 * The store opt-out of a user and its date.
 */
public class Optout implements Serializable {

    private String pid;
    /**
     * Kept as text. The pattern used below expects a weekday and a month name.
     */
    private String dateOptout;

    public String getPid() {
        return pid;
    }

    public String getDateOptout() {
        return dateOptout;
    }

    /**
     * The dateOptout ("EEE, d MMM yyyy HH:mm:ss Z") shown as "dd/MM/yyyy"; any other value is returned unchanged.
     */
    public String getDateOptoutFormated() {
        // The weekday and month names in the input pattern are words, not digits, so they must be
        // in the language the parser expects.
        return Util.formatDate(dateOptout, "EEE, d MMM yyyy HH:mm:ss Z", "dd/MM/yyyy");
    }
}
