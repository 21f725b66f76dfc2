package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * A country with its dialling code.
 */
public class Country implements Serializable {

    /**
     * A String keeps the dialling code as written, leading zeros included.
     */
    private String code;

    public String getCode() {
        return code;
    }
}
