/*
 * Binds a panel view to the hosting MAccessibilityService, taking its utils and a click listener,
 * and handles clicks and long clicks by posting work to a Handler on the calling thread. After
 * construction, initView must run to wire the listeners and then refresh the button states.
 * openTileWithLabel shows how an item opens a feature. On Android P and later it passes a tile
 * label and intent to the service and expands the system panel. On older versions it starts the
 * intent itself and reports back through the listener.
 */
package com.talvelor.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.OnPanelItemClickListner;
import com.talvelor.utils.Utils;

public class PanelViewThree implements View.OnClickListener, View.OnLongClickListener {

    public final View controlsView;
    private final Context context;
    public Utils utils;
    OnPanelItemClickListner onPanelItemClickListner;


    /**
     * The context must be an MAccessibilityService, or the cast throws ClassCastException.
     */
    public PanelViewThree(View view, Context context, OnPanelItemClickListner clickListner) {
        this.controlsView = view;
        this.context = context;
        MAccessibilityService mAccessibilityService = (MAccessibilityService) context;
        utils = mAccessibilityService.utils;
        this.onPanelItemClickListner = clickListner;
    }

    public void initView() {
        setControllers();

        setTouchListeners();
        setClickListeners();
        setOnLongClickListener();
        // Runs last, after every listener setup step has finished.
        updateButtonStates();


    }


    private void setControllers() {

    }


    private void setTouchListeners() {

    }

    private void setClickListeners() {

    }

    /**
     * Tints the given drawable in place with SRC_IN, so the color replaces every opaque pixel and
     * transparency is kept. It returns the same instance so calls can be chained.
     */
    public Drawable setColor(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    @Override
    public void onClick(View v) {
        // Posting defers the switch to a later pass of this thread's looper, so onClick returns
        // before any handling runs.
        new Handler().post(new Runnable() {
            public void run() {
                switch (v.getId()) {
                }
            }
        });
    }

    private void openTileWithLabel(String label, Intent intent) {
        // The body runs 300 ms later on the looper of the thread that called this method.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // -1 means no match. The first tile whose lowercased label contains label
                    // wins, so label should be lowercase: for example, "flash" matches a tile
                    // "Flashlight", and buttonName becomes "Flashlight".
                    int id = -1;
                    for (int i = 0; i < ((MAccessibilityService) context).tiles.size(); i++) {
                        if (((MAccessibilityService) context).tiles.get(i).label.toLowerCase().contains(label)) {
                            id = i;
                            break;
                        }
                    }
                    // Both branches store the intent and expand the panel. Without a match, the
                    // raw label is passed on as buttonName.
                    if (id != -1) {
                        ((MAccessibilityService) context).buttonName = ((MAccessibilityService) context).tiles.get(id).label;
                        ((MAccessibilityService) context).launchIntent = intent;
                        ((MAccessibilityService) context).expandSystemPanel();
                    } else {
                        ((MAccessibilityService) context).buttonName = label;
                        ((MAccessibilityService) context).launchIntent = intent;
                        ((MAccessibilityService) context).expandSystemPanel();
                    }
                } else {
                    // Below P the intent is started directly, and both a null intent and any
                    // exception from startActivity show the same toast.
                    if (intent != null) {
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(context, "Feature Not Found!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, "Feature Not Found!", Toast.LENGTH_LONG).show();
                    }
                    // The listener is called in every below-P case, whether or not the start
                    // succeeded. The P-and-later branch does not call it.
                    onPanelItemClickListner.onItemClicked(false, true);

                }
            }
        }, 300);
    }


    @Override
    public boolean onLongClick(View v) {
        new Handler().post(new Runnable() {
            public void run() {
                switch (v.getId()) {
                }
            }
        });

        // Returning true consumes the long click, so no normal click follows it.
        return true;
    }

    public void doCleanUp() {
    }

    public void updateButtonStates() {
    }


    private void setOnLongClickListener() {
    }
}
