package com.weltanix.opinionsapp.model;

import com.weltanix.opinionsapp.Util;

import java.io.Serializable;

/**
 * The project of a survey or challenge.
 */
public class Project implements Serializable {

    private Long id;
    private String description;
    /**
     * A boxed Integer, so a project without a time gives null and any arithmetic on it needs a
     * check first.
     */
    private Integer time;
    private String dtEnd;
    /**
     * idCategory and category are set separately. Changing one does not update the other.
     */
    private Integer idCategory;
    private String category;
    /**
     * A String type, while Product and Notification keep their type as an Integer.
     */
    private String type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String getDtEnd() {
        return dtEnd;
    }

    public void setDtEnd(String dtEnd) {
        this.dtEnd = dtEnd;
    }

    public Integer getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(Integer idCategory) {
        this.idCategory = idCategory;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The dtEnd ("yyyy-MM-dd") shown as "dd/MM/yyyy"; any other value is returned unchanged.
     */
    public String getDtEndFormated() {
        // Uses the same patterns as ProjectSocialPoint.getDtEndFormated. A change of server format
        // has to reach both.
        return Util.formatDate(dtEnd, "yyyy-MM-dd", "dd/MM/yyyy");
    }
}
