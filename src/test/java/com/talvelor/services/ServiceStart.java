package com.talvelor.services;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Starts MAccessibilityService as Android does: created, bound, connected, and the main looper
 * idled past its 1 s setup.
 */
public final class ServiceStart {

    public static MAccessibilityService start() {
        MAccessibilityService service = Robolectric.buildService(MAccessibilityService.class)
                .create().bind().get();
        service.onServiceConnected();
        idle(1500);
        return service;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
