/*
 * Maps each kind of request body to the text sent as its Content-Type header. MULTIPART ends in
 * "boundary=" so the multipart senders can append their boundary string to it.
 */
package com.weltanix.opinionsapp.connection.rest;

public enum ContentType {

    URL_ENCODED("application/x-www-form-urlencoded; charset=utf-8"),
    JSON("application/json; charset=utf-8"),
    MULTIPART("multipart/form-data; " + "charset=utf-8" + "; boundary="),
    MULTIPART_WITHOUT_PARAMETER("multipart/form-data;"),
    IMAGE_JPEG("image/jpeg;"),
    TEXT_PLAIN("text/plain; application/vnd.weltanix.v2+json"+"charset=utf-8"),
    JSON_ECG("application/vnd.weltanix.v1+json"),
    JSON_ECG_V2("application/vnd.weltanix.v2+json");

    private String description;

    private ContentType(final String description) {

        this.setDescription(description);

    }

    public String getDescription() {

        return description;

    }

    /**
     * Changes the text of a shared enum constant, so every later request that uses that constant
     * is affected.
     */
    public void setDescription(final String description) {

        this.description = description;

    }

}
