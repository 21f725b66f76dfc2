/*
 * Serializable holder for one int title value, set once in the constructor and returned by
 * getTitle.
 */
package com.weltanix.opinionsapp.model;

import java.io.Serializable;

public class MainCardItem implements Serializable {

    private int mTitleResource;

    public MainCardItem(int title) {
        mTitleResource = title;
    }

    public int getTitle() {
        return mTitleResource;
    }
}
