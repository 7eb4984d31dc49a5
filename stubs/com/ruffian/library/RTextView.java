package com.ruffian.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the RTextView library widget (a TextView with shaped backgrounds): here a plain
 * TextView, which is all the app's code uses of it.
 */
public class RTextView extends TextView {
    public RTextView(Context context) {
        super(context);
    }

    /**
     * The library's shape attributes in attrs go unread here; only TextView's apply.
     */
    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
