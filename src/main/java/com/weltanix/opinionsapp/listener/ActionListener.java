/*
 * Callbacks for a synchronization result: four onSynchronizeCompleted overloads (no value, one
 * Object, a List, or a List with a type String), two onSynchronizeFailed overloads, and
 * getOAuthToken.
 */
package com.weltanix.opinionsapp.listener;

import com.weltanix.opinionsapp.model.enums.CodeErro;

import java.util.List;

public interface ActionListener {

    public void onSynchronizeCompleted(Object result);

    public void onSynchronizeCompleted();

    public void onSynchronizeCompleted(List<? extends Object> result);

    public void onSynchronizeCompleted(List<? extends Object> result, String type);

    public void onSynchronizeFailed(CodeErro codeErro);

    public void onSynchronizeFailed(String message);

    public void getOAuthToken();
}
