/*
 * Callback a notification row uses to report which entry was tapped.
 */
package com.talvelor.services;

import com.talvelor.entity.Notification;

public interface NotificationListener {
    void onItemClicked(Notification item);
}
