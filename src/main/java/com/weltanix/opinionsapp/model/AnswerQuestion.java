package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * An answer option of a question.
 */
public class AnswerQuestion implements Serializable {

    private Long id;
    private String title;
    private String attribute;
    /**
     * An Integer, so it may be null.
     */
    private Integer attributeAnswer;
    /**
     * Only the selection can change after creation.
     */
    private boolean selected;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAttribute() {
        return attribute;
    }

    public Integer getAttributeAnswer() {
        return attributeAnswer;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
