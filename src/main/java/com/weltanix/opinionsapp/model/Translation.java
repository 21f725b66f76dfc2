package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * A text in one language.
 */
public class Translation implements Serializable {

    /**
     * Neither field has a setter, so both are only read after the object is built.
     */
    private String language;
    private String text;

    public String getLanguage() {
        return language;
    }

    public String getText() {
        return text;
    }
}
