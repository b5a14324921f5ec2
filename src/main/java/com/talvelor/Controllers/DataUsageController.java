package com.talvelor.Controllers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

public class DataUsageController {

    private final Context context;

    public DataUsageController(Context context) {
        this.context = context;
    }

    // True when Data Saver is on, whether or not this app is exempt from it.
    public boolean getState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any status other than DISABLED counts as on, including the whitelisted one. A missing
        // manager reads as off.
        return connectivityManager != null
                && connectivityManager.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED;
    }

    public Intent getIntent() {
        // NEW_TASK: the service starts it directly when the system tile is not found.
        return new Intent(Settings.ACTION_DATA_USAGE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
