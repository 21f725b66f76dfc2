package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * One theme colour: the tag says where it goes (see ConfigurationColorType).
 */
public class ConfigurationColor implements Serializable {

    private String tag;
    /**
     * The colour is kept as a hexadecimal string and must be parsed before use.
     */
    private String hexadecimal;

    public String getTag() {
        return tag;
    }

    public String getHexadecimal() {
        return hexadecimal;
    }
}
