/*
 * Serializable holder for a single Integer users value, null until setUsers is called.
 */
package com.weltanix.opinionsapp.model;

import java.io.Serializable;

public class MutualConnection implements Serializable {
    private Integer users;

    public Integer getUsers() {
        return users;
    }

    public void setUsers(Integer users) {
        this.users = users;
    }
}
