package com.weltanix.opinionsapp.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The store opt-out of a user and its date.
 */
public class Optout implements Serializable {

    private String pid;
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
        try {
            return new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(dateOptout));
        } catch (Exception e) {
            return dateOptout;
        }
    }
}
