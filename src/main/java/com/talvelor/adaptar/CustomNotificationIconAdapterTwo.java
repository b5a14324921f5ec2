package com.talvelor.adaptar;

import android.content.Context;

import com.talvelor.entity.Notification;

import java.util.ArrayList;

/**
 * Same icon row as CustomNotificationIconAdapter, kept as its own type for a second list.
 */
public class CustomNotificationIconAdapterTwo extends CustomNotificationIconAdapter {
    public CustomNotificationIconAdapterTwo(Context context, ArrayList<Notification> notifications) {
        // Adds no behaviour; layout and binding come from the parent.
        super(context, notifications);
    }
}
