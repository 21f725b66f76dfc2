package com.weltanix.opinionsapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * The resources (images, links) of a feed or comment.
 */
public class Resource implements Serializable {

    /**
     * Null until set, so check it before looping over it.
     */
    private List<ResourceData> data;

    public List<ResourceData> getData() {
        return data;
    }

    public void setData(List<ResourceData> data) {
        this.data = data;
    }
}
