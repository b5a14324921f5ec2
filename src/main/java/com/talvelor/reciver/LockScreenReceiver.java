package com.talvelor.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// Registered by MAccessibilityService for screen on/off; asks the panel to show the lock screen when the screen goes off.
public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Screen-on broadcasts also arrive here and are ignored.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // This is a local broadcast, so only receivers inside this app get the request.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.system.request.show.lock.screen"));
        }
    }
}
