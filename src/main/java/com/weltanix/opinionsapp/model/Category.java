package com.weltanix.opinionsapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * A category the user can follow; names may come in several languages.
 */
public class Category implements Serializable {

    private Long id;
    private String name;
    private String imagePath;
    private List<Translation> translations;
    /**
     * A Boolean, so isSelected can return null. Unboxing that into a boolean throws.
     */
    private Boolean selected;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public List<Translation> getTranslations() {
        return translations;
    }

    public Boolean isSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
