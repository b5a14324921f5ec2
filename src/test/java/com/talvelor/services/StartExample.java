/*
 * Runs the service's start-up as a device would and reports the result for a person to read,
 * without asserting anything. A battery level is set, then ServiceStart brings the service up. One
 * line per overlay part says whether that part is shown, and the whole overlay is drawn into a
 * bitmap that is written out as a PNG. Native graphics mode is what makes draw put real pixels
 * into that bitmap.
 */
package com.talvelor.services;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.talvelor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: binds and connects the service, then prints which parts of its overlay show
 * and saves the overlay window as target/overlay.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The host reports no battery level, so a level is set as a device would report one.
        BatteryManager battery = RuntimeEnvironment.getApplication().getSystemService(BatteryManager.class);
        // Set before the service starts, so the level is already in place while the overlay is
        // being built.
        Shadows.shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76);
        MAccessibilityService service = ServiceStart.start();
        View overlay = service.statusBarView;
        print(overlay, "status bar strip", R.id.tv_control_center_time_2);
        print(overlay, "lock screen", R.id.lock_screen_view);
        print(overlay, "control centre", R.id.panelParentView);
        print(overlay, "control centre page 1", R.id.controlPanel_one_parent);
        print(overlay, "control centre page 2", R.id.controlPanel_two_parent);

        DisplayMetrics metrics = service.getResources().getDisplayMetrics();
        // A width of 0 means nothing laid the overlay out here. Measuring and laying it out at the
        // full display size gives createBitmap a non-zero size, and createBitmap rejects a zero
        // width or height.
        if (overlay.getWidth() == 0) {
            overlay.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            overlay.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        File png = new File("target/overlay.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("overlay window saved as " + png.getAbsolutePath());
    }

    private static void print(View overlay, String part, int id) {
        View view = overlay.findViewById(id);
        // A part counts as shown only when its view exists and it and all its ancestors are
        // visible, which is what isShown checks. A missing id prints "not shown" instead of
        // failing.
        System.out.println(part + ": " + (view != null && view.isShown() ? "shown" : "not shown"));
    }
}
