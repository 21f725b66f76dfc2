/*
 * Base for support-library fragments. It gives subclasses the hosting BaseActivity and a styled
 * snackbar that can later be dismissed. Every ActionListener callback is an empty default, so
 * subclasses override only the ones their actions deliver.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.enums.CodeErro;

import java.util.List;

public class BaseCompactFragment extends Fragment implements ActionListener {

    /**
     * The most recent snackbar, null until the first showSnackBar. hideSnackBar can dismiss only
     * this one.
     */
    private Snackbar snack;

    public BaseActivity getBaseActivity() {
        // The cast throws if the host is not a BaseActivity, and the result is null while the
        // fragment is detached.
        return (BaseActivity) getActivity();
    }

    public void hideSnackBar() {
        if (snack != null) {
            snack.dismiss();
        }
    }

    public void showSnackBar(View view, String message, Integer duration, int textColor, int backgroundColor) {
        // textColor and backgroundColor are color resource IDs resolved through ContextCompat, not
        // ARGB values.
        snack = Snackbar.make(view, message, duration);
        View sbView = snack.getView();
        TextView textView = (TextView) snack.getView().findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(getBaseActivity(), textColor));
        sbView.setBackgroundColor(ContextCompat.getColor(getBaseActivity(), backgroundColor));
        // setTextAlignment exists only from API 17, so older devices center the text with gravity
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snack.show();
    }

    /**
     * This and the following callbacks do nothing unless a subclass overrides them.
     */
    @Override
    public void onSynchronizeCompleted(Object object) {

    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> lObjects) {

    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> lObjects, String message) {

    }

    @Override
    public void onSynchronizeCompleted() {

    }

    @Override
    public void onSynchronizeFailed(CodeErro codeErro) {

    }

    @Override
    public void onSynchronizeFailed(String message) {

    }

    @Override
    public void getOAuthToken() {

    }
}
