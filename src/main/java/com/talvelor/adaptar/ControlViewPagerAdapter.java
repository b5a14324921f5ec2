/*
 * Supplies a two-page ViewPager of control panels: the first request for each page inflates its
 * layout, wraps it in a panel object and initialises it, while later requests re-add the view that
 * panel exposes. Item clicks in both panels are forwarded to the context, cast to
 * MAccessibilityService, so the adapter must be built with that service as its context. Each
 * page's key object is its own view.
 */
package com.talvelor.adaptar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.talvelor.R;
import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.OnPanelItemClickListner;
import com.talvelor.views.PanelViewOne;
import com.talvelor.views.PanelViewTwo;

public class ControlViewPagerAdapter extends PagerAdapter {
    /**
     * Only positions 0 and 1 have a layout in instantiateItem.
     */
    private int pageCount = 2;
    private final Context context;

    public ControlViewPagerAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Null until page 0 is first instantiated; public, so other code can reach the panel
     * afterwards.
     */
    public PanelViewOne mPanelViewOne;

    public PanelViewTwo mPanelViewTwo;

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View views = null;
        // Each panel is inflated and initialised only while its field is still null, so the panel
        // object and its view are kept and reused afterwards.
        if (position == 0 && mPanelViewOne == null) {
            views = LayoutInflater
                    .from(context)
                    .inflate(R.layout.control_layout_one, container, false);
            mPanelViewOne = new PanelViewOne(views, context, new OnPanelItemClickListner() {
                // The cast throws ClassCastException at click time unless the context is an
                // MAccessibilityService.
                @Override
                public void onItemClicked(boolean isShow,@Nullable Boolean isDevice) {
                    ((MAccessibilityService) context).showHidePanel(isShow, isDevice);
                }
            });
            mPanelViewOne.initView();
        } else if (position == 0) {
            // Later requests for page 0 reuse the stored panel's view rather than inflating again.
            views = mPanelViewOne.statusBarView;
        }
        if (position == 1 && mPanelViewTwo == null) {
            views = LayoutInflater
                    .from(context)
                    .inflate(R.layout.control_layout_two, container, false);
            mPanelViewTwo = new PanelViewTwo(views, context, new OnPanelItemClickListner() {
                @Override
                public void onItemClicked(boolean isShow, @Nullable Boolean isDevice) {
                    ((MAccessibilityService) context).showHidePanel(isShow, isDevice);
                }
            });
            mPanelViewTwo.initView();
        } else if (position == 1) {
            views = mPanelViewTwo.controlsView;
        }

        container.addView(views);
        return views;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The key returned by instantiateItem is the page view itself, so identity comparison
        // suffices.
        return view == o;
    }
}
