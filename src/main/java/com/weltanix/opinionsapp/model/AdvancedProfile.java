package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * An advanced profile questionnaire; closed is "t" once answered.
 */
public class AdvancedProfile implements Serializable {

    private String url;
    private String identifier;
    private String description;
    /**
     * A string, not a boolean: "t" means answered, and anything else means still open.
     */
    private String closed;
    /**
     * The two image URLs have no setters. They only come in with the rest of the object.
     */
    private String urlImage;
    private String urlImageDisabled;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClosed() {
        return closed;
    }

    public void setClosed(String closed) {
        this.closed = closed;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getUrlImageDisabled() {
        return urlImageDisabled;
    }
}
