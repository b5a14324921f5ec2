/*
 * Checks what follows a tap on a control centre tile once the system's own quick settings shade is
 * reported open. The service should click the clickable shade node whose label matches the tile;
 * if none matches, it opens a settings screen or shows a toast. setUp starts the service and opens
 * the panel. shade installs a fake system UI window, tapTile clicks a tile on the second panel
 * page, and shadeOpened delivers the window event that starts the search. Other tests cover
 * turning the service off, the font-scale limit and teardown on destroy.
 */
package com.talvelor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityInteractionClient;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.view.View;
import android.accessibilityservice.IAccessibilityServiceConnection;

import com.talvelor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapThroughTest {
    private MAccessibilityService s;
    private View page;
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        s = ServiceStart.start();
        // The tiles under test sit on the second page of the panel adapter, so every tapTile call
        // looks its id up here.
        page = s.adapter.mPanelViewTwo.controlsView;
        s.showHidePanel(true, false);
        ServiceStart.idle(300);
    }

    // System UI shade: root > clickable tile > label node with the given text; returns the tile.
    private AccessibilityNodeInfo shade(String label) {
        // The label is a child node of the clickable tile. The returned tile, not the label node,
        // is where the click is expected to land.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName("com.android.systemui");
        AccessibilityNodeInfo tile = AccessibilityNodeInfo.obtain();
        tile.setClickable(true);
        AccessibilityNodeInfo text = AccessibilityNodeInfo.obtain();
        text.setText(label);
        shadowOf(tile).addChild(text);
        shadowOf(root).addChild(tile);
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setRoot(root);
        // Replaces the service's whole window list with this one window, so each call drops any
        // tree from an earlier call.
        shadowOf(s).setWindows(List.of(window));
        return tile;
    }

    private void tapTile(int id) {
        page.findViewById(id).performClick();
        // Runs the main-looper work queued by the tap, over 400 ms of fake time, before the test
        // goes on.
        ServiceStart.idle(400);
    }

    private void shadeOpened() {
        // A window state change from the system UI package is the event that sets off the search
        // of the shade.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.systemui");
        s.onAccessibilityEvent(event);
    }

    private boolean panelOpen() {
        return s.statusBarView.findViewById(R.id.panelParentView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tileTapClicksMatchingSystemToggle() {
        AccessibilityNodeInfo toggle = shade("Battery Saver");
        tapTile(R.id.battery_saver_ll);
        shadeOpened();
        ServiceStart.idle(700);
        // Exactly one click on the tile, with no toast and no fallback activity, shows that only
        // the matched path ran.
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(toggle).getPerformedActions());
        assertNull(ShadowToast.getLatestToast());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void noMatchingToggleOpensLaunchIntentOrToasts() {
        shade("Wi-Fi");
        tapTile(R.id.dark_mode_ll);
        shadeOpened();
        ServiceStart.idle(700);
        // With only a Wi-Fi node in the shade, the dark mode tile falls back to the display
        // settings screen and the panel closes.
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, app.getNextStartedActivity().getAction());
        assertFalse(panelOpen());

        s.showHidePanel(true, false);
        ServiceStart.idle(2000);
        AccessibilityNodeInfo toggle = shade("Wi-Fi");
        tapTile(R.id.battery_saver_ll);
        shadeOpened();
        ServiceStart.idle(700);
        // The battery saver tile finds no matching label here, so it ends in the toast and the
        // Wi-Fi node is never clicked.
        assertEquals("No setting found", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(toggle).getPerformedActions().isEmpty());
    }

    @Test
    public void switchingServiceOffCleansUp() {
        ContentResolver resolver = s.getContentResolver();
        String key = Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES;
        Settings.Secure.putString(resolver, key, new ComponentName(s, MAccessibilityService.class).flattenToString());
        // Exactly one observer is registered on the enabled-services URI while this service is
        // listed.
        assertEquals(1, shadowOf(resolver).getContentObservers(MAccessibilityService.ENABLED_ACCESSIBILITY_SERVICES).size());

        AccessibilityNodeInfo toggle = shade("Battery Saver");
        tapTile(R.id.battery_saver_ll);
        shadeOpened();
        // Listing another service before the 700 ms idle must cancel the pending click and remove
        // the observer.
        Settings.Secure.putString(resolver, key, "other.app/.Service");
        ServiceStart.idle(700);
        assertTrue(shadowOf(toggle).getPerformedActions().isEmpty());
        assertTrue(shadowOf(resolver).getContentObservers(MAccessibilityService.ENABLED_ACCESSIBILITY_SERVICES).isEmpty());
    }

    @Test
    public void messageZeroTurnsServiceOff() {
        boolean[] disabled = {false};
        AccessibilityInteractionClient.addConnection(7, new IAccessibilityServiceConnection.Default() {
            @Override
            public void disableSelf() {
                disabled[0] = true;
            }
        }, false);
        // disableSelf goes through the connection registered under the service's connection id, so
        // setting that id to 7 routes the call to the fake above.
        ReflectionHelpers.setField(s, "mConnectionId", 7);
        // MESSAGE 1 leaves the service on; only MESSAGE 0 calls disableSelf.
        s.onStartCommand(new Intent().putExtra("com.control.center.intent.MESSAGE", 1), 0, 1);
        assertFalse(disabled[0]);
        s.onStartCommand(new Intent().putExtra("com.control.center.intent.MESSAGE", 0), 0, 2);
        assertTrue(disabled[0]);
    }

    @Test
    public void fontScaleIsCappedAt1point3() {
        Configuration config = new Configuration(s.getResources().getConfiguration());
        config.fontScale = 2f;
        s.onConfigurationChanged(config);
        // A requested font scale of 2 ends up stored as 1.3, and the 0.001 delta absorbs float
        // rounding.
        assertEquals(1.3f, s.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void destroyRemovesOverlayAndListeners() {
        assertTrue(s.statusBarView.isAttachedToWindow());
        assertTrue(app.hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        s.onDestroy();
        ServiceStart.idle(10);
        assertFalse(s.statusBarView.isAttachedToWindow());
        assertFalse(app.hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        // After destroy, a change to the gesture preference no longer reaches the service, so
        // controlEnabled stays true.
        PreferenceManager.getDefaultSharedPreferences(s).edit().putBoolean("CONTROL_GESTURE", false).commit();
        assertTrue(s.controlEnabled);
    }
}
