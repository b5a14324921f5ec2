/*
 * Reports whether the system has a next alarm clock scheduled and builds an intent that opens the
 * alarm list. The state is read from AlarmManager on each call, so it follows the current
 * schedule.
 */
package com.talvelor.Controllers;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

public class AlarmsController {

    private final Context context;

    public AlarmsController(Context context) {
        this.context = context;
    }

    // True when the system has an upcoming alarm clock set.
    public boolean getState() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A missing AlarmManager reads as no alarm instead of throwing.
        return alarmManager != null && alarmManager.getNextAlarmClock() != null;
    }

    public Intent getIntent() {
        return new Intent(AlarmClock.ACTION_SHOW_ALARMS);
    }
}
