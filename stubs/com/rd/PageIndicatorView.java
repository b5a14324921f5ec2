// Small stand-in written for this project for a page-indicator library that no registry here serves
// (only what the app uses: the view, bound to its pager from the layout by piv_viewPager).
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Draws one dot per page of its pager, centred; the open page's dot is white, the others grey. */
public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewPagerId;
    private ViewPager viewPager;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only piv_viewPager is read. The library's colour, radius and animation attributes are
        // ignored, and the dots change without animation.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("piv_viewPager")) {
                viewPagerId = attrs.getAttributeResourceValue(i, NO_ID);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View pager = getRootView().findViewById(viewPagerId);
        if (viewPager == null && pager instanceof ViewPager) {
            viewPager = (ViewPager) pager;
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    invalidate();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) return;
        int count = viewPager.getAdapter().getCount();
        float radius = Math.min(getHeight() / 2f, 3 * getResources().getDisplayMetrics().density);
        float x = getWidth() / 2f - 3 * radius * (count - 1);
        for (int i = 0; i < count; i++, x += 6 * radius) {
            paint.setColor(i == viewPager.getCurrentItem() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
