package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * One resource: an image, a shared link or a quick survey.
 */
public class ResourceData implements Serializable {

    private Long id;
    /**
     * Plain text. Nothing here compares it with a fixed set of values.
     */
    private String type;
    private String path;
    private String title;
    private String description;
    private String url;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Address of an image: its url (the host) followed by its path.
     */
    public String getUrlPath() {
        // Plain concatenation with nothing inserted between the parts, so url "a/" and path
        // "b.jpg" give "a/b.jpg". A null part prints as "null".
        return url + path;
    }
}
