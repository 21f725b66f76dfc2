package com.weltanix.opinionsapp.model;

import com.weltanix.opinionsapp.Util;

import java.io.Serializable;

/**
 * A notification kept by NotificationDAO to list it in the app.
 */
public class Notification implements Serializable {

    private Long id;
    private String description;
    /**
     * A boxed Integer, so an unset icon is null here, unlike Product's primitive int icon, which
     * reads 0.
     */
    private Integer icon;
    /**
     * Kept as text. getDateFormatted drops the seconds and reorders day, month and year.
     */
    private String date;
    private Integer type;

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

    public Integer getIcon() {
        return icon;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * The date ("yyyy-MM-dd HH:mm:ss") shown as "dd/MM/yyyy HH:mm"; any other value is returned unchanged.
     */
    public String getDateFormatted() {
        // Both patterns are fixed here. If the server sends another layout, the raw text is shown
        // instead.
        return Util.formatDate(date, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm");
    }
}
