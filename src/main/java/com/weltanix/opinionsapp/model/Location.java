package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * A place suggested for the city field: ids and names of country, state and city.
 */
public class Location implements Serializable {

    /**
     * The ids are Strings, while User keeps its place ids as Integers, so copying a picked place
     * into a User needs a conversion.
     */
    private String idCountry;
    private String idState;
    private String idCity;
    private String nameCountry;
    private String nameState;
    private String nameCity;

    public String getIdCountry() {
        return idCountry;
    }

    public String getIdState() {
        return idState;
    }

    public String getIdCity() {
        return idCity;
    }

    public String getNameCountry() {
        return nameCountry;
    }

    public String getNameState() {
        return nameState;
    }

    public String getNameCity() {
        return nameCity;
    }
}
