package com.talvelor.services;

import android.view.accessibility.AccessibilityNodeInfo;

// The test AccessibilityNodeUtil.findButtonAndClick applies to each node of the shade.
public class NodeCheckerForSwitch {

    public NodeCheckerForSwitch(AccessibilityNodeUtil accessibilityNodeUtil) {
    }

    // True when the node's text or content description equals or contains buttonName, ignoring case.
    public boolean check(AccessibilityNodeInfo node, String buttonName) {
        if (node == null || buttonName == null || buttonName.isEmpty()) {
            return false;
        }
        return matches(node.getText(), buttonName) || matches(node.getContentDescription(), buttonName);
    }

    private boolean matches(CharSequence value, String buttonName) {
        // This is a substring match in the default locale: "wi" also matches "Wi-Fi calling", so
        // the first such node in walk order wins.
        return value != null && value.toString().toLowerCase().contains(buttonName.toLowerCase());
    }
}
