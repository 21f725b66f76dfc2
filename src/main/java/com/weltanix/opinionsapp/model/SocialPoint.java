package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * Balance of diamonds, as the server sends it.
 */
public class SocialPoint implements Serializable {

    /**
     * Kept as the server's text and never parsed here, unlike the Long of Point.
     */
    private String balance;

    public String getBalance() {
        return balance;
    }
}
