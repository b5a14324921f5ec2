package com.talvelor.services;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

/**
 * Starts MAccessibilityService as Android does: created, bound, connected, and the main looper
 * idled past its 1 s setup.
 */
public final class ServiceStart {

    public static MAccessibilityService start() {
        // The overlay's root is animated; Robolectric's stand-in animation runner assumes a View parent.
        ShadowView.setUseRealViewAnimations(true);
        MAccessibilityService service = Robolectric.buildService(MAccessibilityService.class)
                .create().bind().get();
        service.onServiceConnected();
        // 1.5 s runs past the service's 1 s setup with half a second to spare.
        idle(1500);
        return service;
    }

    /**
     * Advances the main looper's clock by millis and runs every task that falls due in that span.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
