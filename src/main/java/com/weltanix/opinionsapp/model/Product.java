package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * A store product, or one of the fixed store categories (icon and description only).
 */
public class Product implements Serializable {

    /**
     * For a fixed category only icon and description are set, so id, type, points and the texts
     * stay null.
     */
    private Long id;
    private Integer type;
    private Long points;
    private String imagePath;
    private String description;
    private String infoContent;
    /**
     * A primitive int, so an icon never set reads as 0, while every other field of an unset
     * product stays null.
     */
    private int icon;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getPoints() {
        return points;
    }

    public void setPoints(Long points) {
        this.points = points;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInfoContent() {
        return infoContent;
    }

    public void setInfoContent(String infoContent) {
        this.infoContent = infoContent;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
