package com.weltanix.opinionsapp.component;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a hidden view of a list row by growing its height from 0, or closes a shown one by
 * shrinking it to 0; the view ends VISIBLE or GONE.
 */
public class ExpandAnimationListview extends Animation {

    private final View view;
    private final int height;
    private final boolean expand;

    public ExpandAnimationListview(View view, int duration) {
        this.view = view;
        setDuration(duration);
        expand = view.getVisibility() != View.VISIBLE;
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        height = view.getMeasuredHeight();
        view.getLayoutParams().height = expand ? 0 : height;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime < 1) {
            view.getLayoutParams().height = (int) (height * (expand ? interpolatedTime : 1 - interpolatedTime));
        } else {
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setVisibility(expand ? View.VISIBLE : View.GONE);
        }
        view.requestLayout();
    }
}
