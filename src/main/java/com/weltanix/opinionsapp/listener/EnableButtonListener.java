/*
 * Single callback that carries a Boolean enable flag to the implementer.
 */
package com.weltanix.opinionsapp.listener;

public interface EnableButtonListener {
    void setEnableButton(Boolean enable);
}
