package com.talvelor.Controllers;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.os.Build;

import com.talvelor.services.MAccessibilityService;

public class ScreenShotController {

    /**
     * The context is not used. The screenshot runs through the passed service, which must be
     * connected.
     */
    public ScreenShotController(Context context) {
    }

    // The screenshot global action exists from Android P on; true when the system accepted it.
    public boolean takeScreenShot(MAccessibilityService service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
        }
        return false;
    }
}
