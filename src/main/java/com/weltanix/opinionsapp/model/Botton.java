package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * A badge; earned tells whether the user has it.
 */
public class Botton implements Serializable {

    private Integer id;
    private String name;
    /**
     * The spelling stands in the field and its accessors. Field names are part of the Java
     * serialized form.
     */
    private String desciption;
    /**
     * A primitive, so it is false when never set.
     */
    private boolean earned;
    private String title;
    private String bottonLongDescription;
    /**
     * Community has only a getter.
     */
    private Integer community;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesciption() {
        return desciption;
    }

    public void setDesciption(String desciption) {
        this.desciption = desciption;
    }

    public boolean isEarned() {
        return earned;
    }

    public void setEarned(boolean earned) {
        this.earned = earned;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBottonLongDescription() {
        return bottonLongDescription;
    }

    public void setBottonLongDescription(String bottonLongDescription) {
        this.bottonLongDescription = bottonLongDescription;
    }

    public Integer getCommunity() {
        return community;
    }
}
