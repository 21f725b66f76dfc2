/*
 * Single callback that passes an Author to the implementing class.
 */
package com.weltanix.opinionsapp.listener;

import com.weltanix.opinionsapp.model.Author;

public interface UserDetailListener {
    void detail(Author author);
}
