package com.talvelor.Controllers;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class ScreenTimoutController {

    // Screen-off timeout steps in ms and the Lottie marker name of each.
    private static final int[] TIMEOUTS = {15000, 30000, 60000, 120000, 300000, 600000, 1800000};
    /**
     * This array must keep the same length and order as TIMEOUTS, since getCurrentIndex indexes
     * both.
     */
    private static final String[] MARKERS = {"15s", "30s", "1m", "2m", "5m", "10m", "30m"};
    // Value the system uses when the setting was never written.
    private static final int DEFAULT_TIMEOUT = 60000;

    private final Context context;

    public ScreenTimoutController(Context context) {
        this.context = context;
    }

    public String getTimeoutString() {
        return MARKERS[getCurrentIndex()];
    }

    // Writes the next step (the last wraps to the first) and returns "old,new" marker names.
    public String setTimeout() {
        int index = getCurrentIndex();
        // For example, 30000 ms (index 1) steps to 60000, and 1800000 (index 6) wraps to 15000.
        int next = (index + 1) % TIMEOUTS.length;
        // Writing SCREEN_OFF_TIMEOUT needs the write-settings grant; without it putInt throws a
        // SecurityException.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, TIMEOUTS[next]);
        return MARKERS[index] + "," + MARKERS[next];
    }

    public Intent getIntent() {
        return new Intent(Settings.ACTION_DISPLAY_SETTINGS);
    }

    // Largest step not above the current timeout; the first step when it is below all of them.
    private int getCurrentIndex() {
        int timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, DEFAULT_TIMEOUT);
        int index = 0;
        for (int i = 0; i < TIMEOUTS.length; i++) {
            // A value between steps rounds down: 45000 maps to "30s" and 3600000 maps to "30m".
            if (TIMEOUTS[i] <= timeout) {
                index = i;
            }
        }
        return index;
    }
}
