/*
 * Reports whether the system's power-save mode is on, reading PowerManager on every call instead
 * of caching the answer.
 */
package com.talvelor.Controllers;

import android.content.Context;
import android.os.PowerManager;

public class BatterySaverController {

    private final Context context;

    public BatterySaverController(Context context) {
        this.context = context;
    }

    public boolean getState() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager reads as off.
        return powerManager != null && powerManager.isPowerSaveMode();
    }
}
