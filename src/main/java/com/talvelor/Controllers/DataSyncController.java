/*
 * Reads and writes the master auto-sync switch and builds an intent for the system sync settings
 * screen; the constructor ignores its context.
 */
package com.talvelor.Controllers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class DataSyncController {

    public DataSyncController(Context context) {
    }

    // Master auto-sync switch of all accounts.
    public boolean getState() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    public void setSyncState(boolean enabled) {
        // Takes effect system-wide, and getState reads this same switch back.
        ContentResolver.setMasterSyncAutomatically(enabled);
    }

    public Intent getIntent() {
        return new Intent(Settings.ACTION_SYNC_SETTINGS);
    }
}
