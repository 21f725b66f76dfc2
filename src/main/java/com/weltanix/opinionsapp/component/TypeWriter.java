package com.weltanix.opinionsapp.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that types its text out one character at a time.
 */
public class TypeWriter extends TextView {

    private CharSequence text;
    private int index;
    private long delay = 150;

    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // Shows the prefix before incrementing. For "abc" the runs show "", "a", "ab", "abc",
            // each one delay apart.
            setText(text.subSequence(0, index++));
            if (index <= text.length()) postDelayed(characterAdder, delay);
        }
    };

    public TypeWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text) {
        this.text = text;
        index = 0;
        setText("");
        // Cancels a pending step of an earlier text, so two chains never type at once.
        removeCallbacks(characterAdder);
        postDelayed(characterAdder, delay);
    }

    /**
     * @param millis pause before each character
     */
    public void setCharacterDelay(long millis) {
        // Read on every step, so a change also affects a text already being typed.
        delay = millis;
    }
}
