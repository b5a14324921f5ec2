package com.talvelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the status_bar layout; the service adds it to the WindowManager.
 */
public class StatusBarParentView extends FrameLayout {

    public StatusBarParentView(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor is the one the layout inflater calls when it builds the
     * status_bar layout from XML.
     */
    public StatusBarParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
