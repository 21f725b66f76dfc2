package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * The membership made when the user joins a community.
 */
public class CommunityConnection implements Serializable {

    /**
     * A Long object: compare with equals, not ==.
     */
    private Long id;

    public Long getId() {
        return id;
    }
}
