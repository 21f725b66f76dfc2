package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * An option of a chooser dialog: icon resource and text.
 */
public class Item implements Serializable {

    /**
     * A drawable resource id, stored as given.
     */
    private int icon;
    private String option;

    /**
     * Both values are fixed here and have no setters.
     */
    public Item(int icon, String option) {
        this.icon = icon;
        this.option = option;
    }

    public int getIcon() {
        return icon;
    }

    public String getOption() {
        return option;
    }
}
