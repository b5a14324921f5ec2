// Small stand-in written for this project for a pattern-lock library that no registry here serves
// (only the members the app calls).
package com.andrognito.patternlockview.utils;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.core.content.ContextCompat;

public class ResourceUtils {

    private ResourceUtils() {
    }

    public static float getDimensionInPx(Context context, @DimenRes int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    public static int getColor(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
