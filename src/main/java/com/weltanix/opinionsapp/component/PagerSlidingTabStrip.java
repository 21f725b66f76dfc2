package com.weltanix.opinionsapp.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link SlidingTabLayout} whose tabs share the width evenly.
 */
public class PagerSlidingTabStrip extends SlidingTabLayout {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDistributeEvenly(true);
    }
}
