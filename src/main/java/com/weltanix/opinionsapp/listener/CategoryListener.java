/*
 * Single callback passing a Category, a Boolean checked state and an int position.
 */
package com.weltanix.opinionsapp.listener;

import com.weltanix.opinionsapp.model.Category;

public interface CategoryListener {
    void selectCategory(Category category, Boolean checked, int position);
}
