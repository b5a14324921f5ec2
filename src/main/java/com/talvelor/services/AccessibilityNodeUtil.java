package com.talvelor.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;

// Finds a toggle in the system shade's node tree and clicks it.
public class AccessibilityNodeUtil {

    public Context context;
    public SharedPreferences sharedPreferences;
    // The last node that matched a search (MAccessibilityService.cleanUp releases it).
    public AccessibilityNodeInfo accessibilityNodeInfo;
    // Every node of the last walked tree.
    public ArrayList<AccessibilityNodeInfo> accessibilityNodeInfoArrayList = new ArrayList<>();

    /**
     * statusBarHeight is accepted but not stored.
     */
    public AccessibilityNodeUtil(Context context, int statusBarHeight) {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Clicks the first node the checker accepts, or its nearest clickable ancestor; true when a click was performed.
    public boolean findButtonAndClick(AccessibilityNodeInfo root, NodeCheckerForSwitch checker, String buttonName) {
        collectNodes(root);
        // Cleared first, so a failed search does not leave the previous match behind.
        accessibilityNodeInfo = null;
        for (AccessibilityNodeInfo node : accessibilityNodeInfoArrayList) {
            if (checker.check(node, buttonName)) {
                accessibilityNodeInfo = node;
                break;
            }
        }
        AccessibilityNodeInfo target = accessibilityNodeInfo;
        // Climbs to the first clickable ancestor. Past the root, target becomes null and nothing
        // is clicked.
        while (target != null && !target.isClickable()) {
            target = target.getParent();
        }
        return target != null && target.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    // Breadth-first walk: the list grows while it is read, so every descendant is visited once.
    private void collectNodes(AccessibilityNodeInfo root) {
        accessibilityNodeInfoArrayList.clear();
        if (root == null) {
            return;
        }
        accessibilityNodeInfoArrayList.add(root);
        for (int i = 0; i < accessibilityNodeInfoArrayList.size(); i++) {
            AccessibilityNodeInfo node = accessibilityNodeInfoArrayList.get(i);
            for (int c = 0; c < node.getChildCount(); c++) {
                // getChild can return null, and such children are skipped rather than stored.
                AccessibilityNodeInfo child = node.getChild(c);
                if (child != null) {
                    accessibilityNodeInfoArrayList.add(child);
                }
            }
        }
    }
}
