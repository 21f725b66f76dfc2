package com.weltanix.opinionsapp.model;

import com.weltanix.opinionsapp.Util;

import java.io.Serializable;

/**
 * A quick survey (poll, quiz, open question or mini survey).
 */
public class ProjectSocialPoint implements Serializable {

    private Long id;
    /**
     * idRef is kept apart from id, and each has its own setter.
     */
    private Long idRef;
    /**
     * url is a Long here, while ProjectPoint and ResourceData keep their url as a String.
     */
    private Long url;
    private String type;
    /**
     * title, text, image and dtEnd have no setters, so code can only read them once the object
     * exists.
     */
    private String title;
    private String text;
    private String image;
    private String dtEnd;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdRef() {
        return idRef;
    }

    public void setIdRef(Long idRef) {
        this.idRef = idRef;
    }

    public Long getUrl() {
        return url;
    }

    public void setUrl(Long url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getDtEnd() {
        return dtEnd;
    }

    /**
     * The dtEnd ("yyyy-MM-dd") shown as "dd/MM/yyyy"; any other value is returned unchanged.
     */
    public String getDtEndFormated() {
        // Same patterns as Project.getDtEndFormated, so both change together.
        return Util.formatDate(dtEnd, "yyyy-MM-dd", "dd/MM/yyyy");
    }
}
