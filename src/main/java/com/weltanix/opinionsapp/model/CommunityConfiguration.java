package com.weltanix.opinionsapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * The theme of a community: its list of colours.
 */
public class CommunityConfiguration implements Serializable {

    /**
     * There is no setter; the list comes in with the object.
     */
    private List<ConfigurationColor> colors;

    public List<ConfigurationColor> getColors() {
        return colors;
    }
}
