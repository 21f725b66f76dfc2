/*
 * Names the disposition type written into each multipart part header; its one constant carries the
 * token form-data.
 */
package com.weltanix.opinionsapp.connection.rest;

public enum ContentDisposition {

    FORM_DATA("form-data");

    private String description;

    private ContentDisposition(final String description) {

        this.setDescription(description);

    }

    public String getDescription() {

        return description;

    }

    public void setDescription(final String description) {

        this.description = description;

    }

}
