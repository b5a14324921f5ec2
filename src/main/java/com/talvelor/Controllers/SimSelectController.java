/*
 * Gives a carrier name to show for the active SIM, reading the subscription list on each call.
 * Without READ_PHONE_STATE it returns a fixed message instead of querying. When there is no
 * manager or list, or no subscription has a carrier name, it returns a fixed fallback label.
 */
package com.talvelor.Controllers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.List;

public class SimSelectController {

    private final Context context;
    private final SubscriptionManager subscriptionManager;

    public SimSelectController(Context context, SubscriptionManager subscriptionManager) {
        this.context = context;
        // May be null, and getActiveSim then skips straight to the fallback label.
        this.subscriptionManager = subscriptionManager;
    }

    // Carrier name of the first active subscription that has one.
    public String getActiveSim() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "No Permission";
        }
        List<SubscriptionInfo> list = subscriptionManager == null ? null : subscriptionManager.getActiveSubscriptionInfoList();
        if (list != null) {
            for (SubscriptionInfo info : list) {
                // Null or empty names are skipped, so with two SIMs where only the second has a
                // name, that second name is returned.
                if (!TextUtils.isEmpty(info.getCarrierName())) {
                    return info.getCarrierName().toString();
                }
            }
        }
        return "Sim 1";
    }
}
