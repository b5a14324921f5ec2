package com.talvelor.Controllers;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;

public class DarkModeController {

    private final Context context;

    public DarkModeController(Context context) {
        this.context = context;
    }

    // On when night mode is forced on, or when the current configuration is night (e.g. automatic mode at night).
    public boolean getState() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES) {
            return true;
        }
        // The mask keeps only the night bits of uiMode, so other UI mode flags cannot change the
        // result.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public Intent getIntent() {
        // NEW_TASK: the service starts it directly when the system tile is not found.
        return new Intent(Settings.ACTION_DISPLAY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
