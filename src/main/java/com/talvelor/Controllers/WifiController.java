/*
 * Builds an intent for the system Wi-Fi settings screen; the constructor ignores its context.
 */
package com.talvelor.Controllers;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class WifiController {

    public WifiController(Context context) {
    }

    public Intent getIntent() {
        return new Intent(Settings.ACTION_WIFI_SETTINGS);
    }
}
