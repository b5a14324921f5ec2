/*
 * Robolectric tests for the second page of the control panel, reached through
 * s.adapter.mPanelViewTwo.controlsView. setUp registers three quick-settings tile services
 * (Bedtime disabled), starts the service and caches the page. Each test opens the panel with
 * showHidePanel and taps or long-presses tiles on that page. The assertions show two kinds of
 * tile. Some start an activity and close the panel. Others store s.buttonName and s.launchIntent
 * and perform GLOBAL_ACTION_QUICK_SETTINGS. Every tile test calls open() before tap(), since the
 * expected tints and labels are read when the panel opens.
 */
package com.talvelor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AppOpsManager;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.quicksettings.TileService;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.talvelor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PanelTwoTest {
    private MAccessibilityService s;
    private View page;
    /**
     * A shadow of the application, so started activities and checkActivities are read and set
     * through it, not through the service.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * Each fake tile resolves for ACTION_QS_TILE under the package "tile.<label>". Bedtime is
     * disabled so that its icon is expected in the off tint.
     */
    @Before
    public void setUp() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, true);
        for (String label : new String[]{"Focus", "Bedtime", "Scanner"}) {
            ResolveInfo ri = new ResolveInfo();
            ri.nonLocalizedLabel = label;
            ri.serviceInfo = new ServiceInfo();
            ri.serviceInfo.packageName = "tile." + label;
            ri.serviceInfo.name = "tile." + label + ".Tile";
            ri.serviceInfo.enabled = !label.equals("Bedtime");
            ri.serviceInfo.applicationInfo = new ApplicationInfo();
            ri.serviceInfo.applicationInfo.packageName = "tile." + label;
            shadowOf(pm).addResolveInfoForIntent(new Intent(TileService.ACTION_QS_TILE), ri);
        }
        s = ServiceStart.start();
        // The page is looked up once, after start. Tests rely on the same view objects staying in
        // place when the panel is closed and reopened.
        page = s.adapter.mPanelViewTwo.controlsView;
    }

    private void open() {
        // Idles 2500, longer than the other waits, before any tint or frame is read.
        s.showHidePanel(true, false);
        ServiceStart.idle(2500);
    }

    private void tap(int id) {
        page.findViewById(id).performClick();
        ServiceStart.idle(600);
    }

    private boolean panelOpen() {
        return s.statusBarView.findViewById(R.id.panelParentView).getVisibility() == View.VISIBLE;
    }

    private void assertTint(int id, boolean on) {
        assertTint((ImageView) page.findViewById(id), on);
    }

    /**
     * The expected colour comes from the tile_on and off_button resources, applied with SRC_IN.
     */
    private void assertTint(ImageView icon, boolean on) {
        int color = s.getColor(on ? R.color.tile_on : R.color.off_button);
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), icon.getColorFilter());
    }

    private String nextStartedAction() {
        Intent intent = app.getNextStartedActivity();
        return intent == null ? null : intent.getAction();
    }

    /**
     * Registers a MAIN/LAUNCHER activity for the package so that a launch intent can be resolved
     * for it.
     */
    private void install(String pkg) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(s.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(s.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private String launchedPackage() {
        Intent intent = app.getNextStartedActivity();
        // Expects any started intent to carry a component, because app tiles are checked by
        // package name.
        return intent == null ? null : intent.getComponent().getPackageName();
    }

    // The layout's timeout animation has markers "15s".."30m" at frames 0, 10, .. 60.
    private LottieAnimationView timeoutTile() {
        return page.findViewById(R.id.screen_time_out_iv);
    }

    private int timeout() {
        return Settings.System.getInt(s.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
    }

    @Test
    public void alarmCastAndStillCameraOpenTheirScreensAndClosePanel() {
        int[] tiles = {R.id.alarm_clock_ll, R.id.screen_cast_ll, R.id.still_camera_ll};
        String[] actions = {AlarmClock.ACTION_SHOW_ALARMS, Settings.ACTION_CAST_SETTINGS,
                MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA};
        for (int i = 0; i < tiles.length; i++) {
            open();
            tap(tiles[i]);
            assertEquals(actions[i], nextStartedAction());
            assertFalse(panelOpen());
        }
        app.checkActivities(true);
        open();
        tap(R.id.alarm_clock_ll);
        assertEquals("No setting found", ShadowToast.getTextOfLatestToast());
        assertFalse(panelOpen());
    }

    @Test
    public void systemTogglesShowSystemStateAndTapOpensMatchingSystemTile() {
        int[] icons = {R.id.battery_saver_iv, R.id.dark_mode_iv, R.id.data_saver_iv, R.id.nfc_iv};
        open();
        for (int icon : icons) assertTint(icon, false);

        shadowOf(s.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        s.getSystemService(UiModeManager.class).setNightMode(UiModeManager.MODE_NIGHT_YES);
        shadowOf(s.getSystemService(ConnectivityManager.class))
                .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        shadowOf(NfcAdapter.getDefaultAdapter(s)).setEnabled(true);
        s.showHidePanel(false, false);
        open();
        for (int icon : icons) assertTint(icon, true);

        // None of these taps start an activity. Each one stores the utils label and a settings
        // intent (none for battery saver) and asks for quick settings. Four taps give four
        // identical global actions.
        tap(R.id.battery_saver_ll);
        assertEquals(s.utils.getBatterySaverLabel(), s.buttonName);
        assertNull(s.launchIntent);
        tap(R.id.dark_mode_ll);
        assertEquals(s.utils.getDarkModeLabel(), s.buttonName);
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, s.launchIntent.getAction());
        tap(R.id.data_saver_ll);
        assertEquals(s.utils.getDataSaverLabel(), s.buttonName);
        assertEquals(Settings.ACTION_DATA_USAGE_SETTINGS, s.launchIntent.getAction());
        tap(R.id.nfc_ll);
        assertEquals(s.utils.getNFCLabel(), s.buttonName);
        assertEquals(Settings.ACTION_NFC_SETTINGS, s.launchIntent.getAction());
        assertNull(app.getNextStartedActivity());
        assertEquals(Collections.nCopies(4, AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS),
                shadowOf(s).getGlobalActionsPerformed());
    }

    @Test
    public void dataSaverShowsOnWhenThisAppIsExempt() {
        // The WHITELISTED status, meaning this app is exempt, also counts as data saver on.
        shadowOf(s.getSystemService(ConnectivityManager.class))
                .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED);
        open();
        assertTint(R.id.data_saver_iv, true);
    }

    @Test
    public void syncTileTogglesMasterAutoSync() {
        ContentResolver.setMasterSyncAutomatically(false);
        open();
        assertTint(R.id.sync_iv, false);
        tap(R.id.sync_ll);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTint(R.id.sync_iv, true);
        tap(R.id.sync_ll);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertTint(R.id.sync_iv, false);
    }

    @Test
    public void screenshotTileClosesPanelAndTakesScreenshot() {
        open();
        tap(R.id.screenshot_ll);
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT), shadowOf(s).getGlobalActionsPerformed());
        assertFalse(panelOpen());
    }

    @Test
    public void timeoutTileStepsTimeoutAndMovesToNewMarker() {
        Settings.System.putInt(s.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        LottieAnimationView tile = timeoutTile();
        open();
        assertEquals(10, tile.getMinFrame(), 0);
        tap(R.id.screen_time_out_ll);
        assertEquals(60000, timeout());
        assertEquals(10, tile.getMinFrame(), 0);
        assertEquals(21, (int) tile.getMaxFrame());
        assertTrue(tile.getSpeed() > 0);
    }

    @Test
    public void timeoutWrapsFromLongestToShortest() {
        Settings.System.putInt(s.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1800000);
        LottieAnimationView tile = timeoutTile();
        open();
        tap(R.id.screen_time_out_ll);
        assertEquals(15000, timeout());
        assertEquals(0, tile.getMinFrame(), 0);
        assertEquals(61, (int) tile.getMaxFrame());
        assertTrue(tile.getSpeed() < 0);
    }

    @Test
    public void timeoutWithoutWritePermissionShowsErrorText() {
        // With write access denied, the timeout stays at 30000 ms and the error_text view in the
        // status bar is shown.
        shadowOf(s.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), s.getPackageName(), AppOpsManager.MODE_ERRORED);
        Settings.System.putInt(s.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        open();
        tap(R.id.screen_time_out_ll);
        assertEquals(30000, timeout());
        assertEquals(View.VISIBLE, s.statusBarView.findViewById(R.id.error_text).getVisibility());
    }

    @Test
    public void longPressOpensTileSettings() {
        int[] tiles = {R.id.alarm_clock_ll, R.id.dark_mode_ll, R.id.data_saver_ll, R.id.screen_cast_ll,
                R.id.sync_ll, R.id.nfc_ll, R.id.screen_time_out_ll};
        String[] actions = {AlarmClock.ACTION_SHOW_ALARMS, Settings.ACTION_DISPLAY_SETTINGS,
                Settings.ACTION_DATA_USAGE_SETTINGS, Settings.ACTION_CAST_SETTINGS, Settings.ACTION_SYNC_SETTINGS,
                Settings.ACTION_NFC_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS};
        for (int i = 0; i < tiles.length; i++) {
            open();
            page.findViewById(tiles[i]).performLongClick();
            ServiceStart.idle(100);
            assertEquals(actions[i], nextStartedAction());
            assertFalse(panelOpen());
        }
    }

    @Test
    public void youtubeAndWhatsappTilesLaunchTheirApps() throws Exception {
        install("com.google.android.youtube");
        install("com.whatsapp");
        open();
        tap(R.id.youtube_ll);
        assertEquals("com.google.android.youtube", launchedPackage());
        open();
        tap(R.id.whatsapp_ll);
        assertEquals("com.whatsapp", launchedPackage());
        assertFalse(panelOpen());
    }

    @Test
    public void missingAppToastsAndClosesPanel() {
        open();
        tap(R.id.whatsapp_ll);
        assertEquals("App not found!", ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedActivity());
        assertFalse(panelOpen());
    }

    @Test
    public void systemTilesShowInstalledQuickSettingsTilesAndTapOpensOne() {
        open();
        int[] slots = {R.id.system_title_a_ll, R.id.system_title_b_ll, R.id.system_title_c_ll};
        Set<String> labels = new HashSet<>();
        int scanner = 0;
        for (int i = 0; i < 3; i++) {
            RelativeLayout slot = page.findViewById(slots[i]);
            LottieAnimationView icon = (LottieAnimationView) slot.getChildAt(0);
            String label = ((TextView) slot.getChildAt(1)).getText().toString();
            labels.add(label);
            assertEquals(s.tiles.get(i).label, label);
            if (label.equals("Scanner")) {
                scanner = i;
                assertSame(s.tiles.get(i).drawable, icon.getDrawable());
            } else {
                int raw = label.equals("Focus") ? R.raw.focus : R.raw.bedtime;
                assertSame(LottieCompositionFactory.fromRawResSync(s, raw).getValue(), icon.getComposition());
                assertTint(icon, label.equals("Focus"));
            }
        }
        assertEquals(Set.of("Focus", "Bedtime", "Scanner"), labels);

        tap(slots[scanner]);
        assertEquals("Scanner", s.buttonName);
        assertEquals("tile.Scanner", s.launchIntent.getPackage());
        assertEquals(TileService.ACTION_QS_TILE_PREFERENCES, s.launchIntent.getAction());
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS), shadowOf(s).getGlobalActionsPerformed());
        assertFalse(panelOpen());
    }

    @Test
    public void unusedSystemTileSlotsAreInvisibleAndInert() {
        open();
        for (int id : new int[]{R.id.system_title_d_ll, R.id.system_title_e_ll, R.id.system_title_f_ll,
                R.id.system_title_g_ll, R.id.system_title_h_ll}) {
            assertEquals(View.INVISIBLE, page.findViewById(id).getVisibility());
            tap(id);
        }
        assertTrue(shadowOf(s).getGlobalActionsPerformed().isEmpty());
        assertTrue(panelOpen());
    }

    @Test
    public void appShortcutTilesLaunchChosenApps() throws Exception {
        String[] keys = {"TILE_I_PACKAGE", "TILE_J_PACKAGE", "TILE_K_PACKAGE", "TILE_L_PACKAGE"};
        int[] tiles = {R.id.system_title_i_ll, R.id.system_title_j_ll, R.id.system_title_k_ll, R.id.system_title_l_ll};
        for (int i = 0; i < 4; i++) {
            install("app." + i);
            PreferenceManager.getDefaultSharedPreferences(s).edit().putString(keys[i], "app." + i).commit();
            open();
            tap(tiles[i]);
            assertEquals("app." + i, launchedPackage());
            assertFalse(panelOpen());
        }
    }
}
