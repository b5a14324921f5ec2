/*
 * Robolectric tests that start the accessibility service through ServiceStart and open its control
 * panel by sending a down/up touch pair to the status bar view. They then check visibility, text,
 * icon tints, started intents and system settings. Each test first sets up system state through
 * Robolectric shadows, Settings and the default SharedPreferences, because the assertions expect
 * the panel to read that state when it expands. The helpers v, text, tint and click all search
 * inside s.statusBarView, so s must be set by open() or ServiceStart.start() before any of them is
 * called.
 */
package com.talvelor.services;

import static android.accessibilityservice.AccessibilityService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvelor.R;
import com.talvelor.activites.StartActivity;
import com.talvelor.background.WallpapersCategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ControlCentreTest {
    /**
     * ARGB colours. OFF and ON are the tints expected for tiles when no colour preference is
     * written. GREEN, RED and BLUE are stored in preferences so that a test can tell which
     * preference a tile's tint came from.
     */
    private static final int OFF = 0xFF5E5E5E, ON = 0xFF1E88E5, GREEN = 0xFF00FF00, RED = 0xFFFF0000, BLUE = 0xFF0000FF;
    private Application app;
    private ContentResolver cr;
    private SharedPreferences prefs;
    private MAccessibilityService s;

    @Implements(AudioManager.class)
    public static class RefusingAudio extends ShadowAudioManager {
        @Implementation
        protected void setRingerMode(int mode) {
            throw new SecurityException("no policy access");
        }
    }

    /**
     * Caches the application, its resolver and the default preferences. Tests write to this same
     * preference store, and the service is expected to pick up those values.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Sends a DOWN at y=100 and an UP at y=100+dy, both at event time 0. A positive dy is a
     * downward drag that expands the panel, and a negative dy collapses it. For example, dy=200
     * ends at y=300 and dy=-200 ends at y=-100. The idle call after the gesture comes before any
     * view is read.
     */
    static void swipe(MAccessibilityService s, int dy) {
        s.statusBarView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        s.statusBarView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
        ServiceStart.idle(500);
    }

    /**
     * Starts a fresh service and swipes down 200 px, leaving s pointing at the service whose panel
     * is open.
     */
    private void open() {
        s = ServiceStart.start();
        swipe(s, 200);
    }

    private View v(int id) {
        return s.statusBarView.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /**
     * Expects an SRC_IN filter of the given colour on the tile icon. The top status icons use
     * SRC_ATOP instead, as the wallpaper test checks.
     */
    private void tint(int id, int color) {
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), ((ImageView) v(id)).getColorFilter());
    }

    /**
     * Idles 400 after the click so that any work the click triggers has run before the test
     * asserts.
     */
    private void click(int id) {
        v(id).performClick();
        ServiceStart.idle(400);
    }

    /**
     * Each call takes the next queued started activity from the shadow, so calls must follow the
     * order in which tiles were clicked.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this uid and package to MODE_ERRORED, so the service
     * should treat settings writes as not allowed.
     */
    private void denyWriteSettings() {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void swipeDownExpandsColouredPanelAndSwipeUpCollapses() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setCarrierName("Telco").buildSubscriptionInfo());
        // DEFAULT_COLOR should tint the airplane and sync tiles that are on, and
        // DATA_DEFAULT_COLOR should tint the data tile. WALLPAPER_COLOR only takes effect once
        // USE_MATERIAL_COLOR is set.
        prefs.edit().putInt("DEFAULT_COLOR", GREEN).putInt("WALLPAPER_COLOR", RED).putInt("DATA_DEFAULT_COLOR", BLUE).commit();
        // Airplane mode, mobile data and master sync are all turned on so that these three tiles
        // show an "on" tint.
        Settings.Global.putInt(cr, Settings.Global.AIRPLANE_MODE_ON, 1);
        Settings.Global.putInt(cr, "mobile_data", 1);
        ContentResolver.setMasterSyncAutomatically(true);
        open();
        assertEquals(View.VISIBLE, v(R.id.panelParentView).getVisibility());
        assertEquals(View.GONE, v(R.id.lock_screen_view).getVisibility());
        // When expanded, the date row takes its height from the expand_date_height dimension.
        assertEquals(s.getResources().getDimensionPixelSize(R.dimen.expand_date_height),
                v(R.id.date_parent_layout).getLayoutParams().height);
        assertEquals(View.VISIBLE, v(R.id.network_tv).getVisibility());
        assertEquals("Telco", text(R.id.network_tv));
        tint(R.id.airplane_iv, GREEN);
        tint(R.id.sync_iv, GREEN);
        tint(R.id.data_iv, BLUE);

        swipe(s, -200);
        assertEquals(View.INVISIBLE, v(R.id.panelParentView).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.lock_screen_view).getVisibility());
        // -2 is LayoutParams.WRAP_CONTENT, so collapsing gives the date row back its natural
        // height.
        assertEquals(-2, v(R.id.date_parent_layout).getLayoutParams().height);

        // The preference is changed between swipes without restarting the service. The next expand
        // is expected to switch the airplane tint from GREEN to RED.
        prefs.edit().putBoolean("USE_MATERIAL_COLOR", true).commit();
        swipe(s, 200);
        tint(R.id.airplane_iv, RED);
    }

    @Test
    public void simLabelHiddenWithoutPermissionOrCarrierName() {
        open();
        assertEquals(View.INVISIBLE, v(R.id.network_tv).getVisibility());
        swipe(s, -200);
        v(R.id.network_tv).setVisibility(View.VISIBLE); // so the second hiding shows
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        swipe(s, 200);
        assertEquals(View.INVISIBLE, v(R.id.network_tv).getVisibility());
    }

    @Test
    public void gestureSettingOffAsksSystemQuickSettings() {
        prefs.edit().putBoolean("CONTROL_GESTURE", false).commit();
        open();
        assertTrue(shadowOf(s).getGlobalActionsPerformed().contains(GLOBAL_ACTION_QUICK_SETTINGS));
        assertEquals(View.INVISIBLE, v(R.id.panelParentView).getVisibility());
        prefs.edit().putBoolean("CONTROL_GESTURE", true).commit();
        swipe(s, 200);
        assertEquals(View.VISIBLE, v(R.id.panelParentView).getVisibility());
    }

    @Test
    public void wallpaperUpdateRecoloursTopTextsAndIcons() {
        s = ServiceStart.start();
        prefs.edit().putInt("DATE_TIME_COLOR", RED).putBoolean("WALLPAPER_UPDATED", true).commit();
        assertEquals(RED, ((TextView) v(R.id.tv_control_center_time)).getCurrentTextColor());
        assertEquals(RED, ((TextView) v(R.id.battery_level_tv_2)).getCurrentTextColor());
        assertEquals(new PorterDuffColorFilter(RED, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) v(R.id.top_wifi_iv)).getColorFilter());
        swipe(s, 200);
        // The panel background bitmap is kept while the panel is open. After a SCREEN_OFF
        // broadcast it must not have been recycled.
        Bitmap panelBg = ((BitmapDrawable) ((ImageView) v(R.id.control_bg)).getDrawable()).getBitmap();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ServiceStart.idle(100);
        assertFalse(panelBg.isRecycled());
    }

    @Test
    public void tilesShowSystemState() {
        Settings.Global.putInt(cr, Settings.Global.AIRPLANE_MODE_ON, 1);
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        open();
        tint(R.id.airplane_iv, ON);
        tint(R.id.rotate_iv, ON);
        tint(R.id.auto_brightness_iv, ON);
        tint(R.id.bluetooth_iv, ON);
        tint(R.id.data_iv, OFF);
        tint(R.id.location_iv, OFF);
        tint(R.id.sound_iv, OFF);
        tint(R.id.wifi_iv, OFF);
        // Wi-Fi is switched on after opening. The icon should update on the NETWORK_STATE_CHANGED
        // broadcast alone, without the panel being reopened.
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        ServiceStart.idle(100);
        tint(R.id.wifi_iv, ON);
    }

    @Test
    public void tileTapsChangeSystemState() {
        // The torch tile needs both the flash feature and a registered camera "0".
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Bluetooth is granted here. The permission test, which does not grant it, expects a toast
        // instead of a change.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        open();
        click(R.id.rotate_ll);
        assertEquals(1, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0));
        tint(R.id.rotate_iv, ON);
        // From the default normal ringer mode, one tap moves to vibrate, and the tint turns OFF.
        click(R.id.sound_ll);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, app.getSystemService(AudioManager.class).getRingerMode());
        tint(R.id.sound_iv, OFF);
        click(R.id.auto_brightness_ll);
        assertEquals(1, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
        tint(R.id.auto_brightness_iv, ON);
        click(R.id.bluetooth_ll);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        click(R.id.torch_ll);
        assertTrue(shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0"));
        tint(R.id.torch_iv, ON);
    }

    @Test
    public void tileTapsOpenSystemScreens() {
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        open();
        click(R.id.wifi_ll);
        assertEquals(s.getString(R.string.quick_settings_wifi_secondary_label_transient_off), text(R.id.wifi_tv2));
        assertEquals(Settings.Panel.ACTION_WIFI, s.launchIntent.getAction());
        assertTrue(shadowOf(s).getGlobalActionsPerformed().contains(GLOBAL_ACTION_QUICK_SETTINGS));
        v(R.id.wifi_ll).performLongClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next().getAction());
        click(R.id.location_ll);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());
        click(R.id.settings_ll);
        assertEquals(Settings.ACTION_SETTINGS, next().getAction());
        // The app-settings and background tiles start this app's own activities, so the check is
        // on the component class rather than on an action.
        click(R.id.app_setting_ll);
        assertEquals(StartActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.background_ll);
        assertEquals(WallpapersCategoryActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.power_ll);
        assertTrue(shadowOf(s).getGlobalActionsPerformed().contains(GLOBAL_ACTION_POWER_DIALOG));
    }

    @Test
    public void twoQuickTapsOnTileAreTwoClicksNotLongPress() {
        open();
        View wifi = v(R.id.wifi_ll);
        for (int tap = 0; tap < 2; tap++) {
            wifi.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            ServiceStart.idle(tap == 0 ? 0 : 400);
            wifi.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            ServiceStart.idle(700);
        }
        assertEquals(2, Collections.frequency(shadowOf(s).getGlobalActionsPerformed(), GLOBAL_ACTION_QUICK_SETTINGS));
    }

    @Test
    public void slidersWriteBrightnessAndMusicVolume() {
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 300);
        open();
        SeekBar brightness = (SeekBar) v(R.id.brightness_control);
        assertEquals(300, brightness.getProgress());
        brightness.setProgress(600);
        assertEquals(600, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0));
        brightness.setProgress(1);
        assertEquals(600, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0));
        ((SeekBar) v(R.id.sound_boxed_vertical)).setProgress(5);
        assertEquals(5, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    @Config(shadows = RefusingAudio.class)
    public void missingPermissionsShowErrorsAndChangeNothing() {
        open();
        denyWriteSettings();
        click(R.id.rotate_ll);
        // A rotate tap without write access shows the enable_control_center_options message and
        // leaves ACCELEROMETER_ROTATION at 0.
        assertEquals(View.VISIBLE, v(R.id.error_text).getVisibility());
        assertEquals(s.getString(R.string.enable_control_center_options), text(R.id.error_text));
        assertEquals(0, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0));
        ((SeekBar) v(R.id.brightness_control)).setProgress(700);
        assertNotEquals(700, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0));
        // With RefusingAudio, the sound tap shows a different message in the same error_text view.
        click(R.id.sound_ll);
        assertEquals(s.getString(R.string.enable_notification_permission), text(R.id.error_text));
        // BLUETOOTH_CONNECT is not granted here, so the tap should toast no_bluetooth_permission
        // and leave the adapter disabled.
        click(R.id.bluetooth_ll);
        assertEquals(s.getString(R.string.no_bluetooth_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void statusIconsFollowSystemOnEachBroadcast() {
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        s = ServiceStart.start();
        int[] icons = {R.id.top_wifi_iv, R.id.top_dnd_iv, R.id.top_nfc_iv, R.id.top_alarm_iv, R.id.top_data_iv,
                R.id.top_wifi_iv_2, R.id.top_dnd_iv_2, R.id.top_nfc_iv_2, R.id.top_alarm_iv_2, R.id.top_data_iv_2};
        for (int id : icons) assertEquals(View.GONE, v(id).getVisibility());
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        PendingIntent pi = PendingIntent.getBroadcast(app, 0, new Intent("a"), PendingIntent.FLAG_IMMUTABLE);
        app.getSystemService(AlarmManager.class).setAlarmClock(new AlarmManager.AlarmClockInfo(9999999999999L, pi), pi);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        BatteryManager bm = app.getSystemService(BatteryManager.class);
        // The shown percentage comes from the BatteryManager capacity property, and the charging
        // state from EXTRA_STATUS. So 57 becomes "57%", and all three battery images use
        // battery_charging.
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ServiceStart.idle(100);
        for (int id : icons) assertEquals(View.VISIBLE, v(id).getVisibility());
        assertEquals("57%", text(R.id.battery_level_tv_c));
        for (int id : new int[]{R.id.battery_iv, R.id.top_battery_iv, R.id.top_battery_iv_2})
            assertEquals(R.drawable.battery_charging,
                    ((ShadowDrawable) Shadow.extract(((ImageView) v(id)).getDrawable())).getCreatedFromResId());
        String[] actions = {WifiManager.RSSI_CHANGED_ACTION, Intent.ACTION_AIRPLANE_MODE_CHANGED,
                WifiManager.NETWORK_STATE_CHANGED_ACTION, BluetoothAdapter.ACTION_STATE_CHANGED,
                AudioManager.RINGER_MODE_CHANGED_ACTION, LocationManager.PROVIDERS_CHANGED_ACTION,
                "android.net.wifi.WIFI_AP_STATE_CHANGED", Intent.ACTION_CLOSE_SYSTEM_DIALOGS, Intent.ACTION_SCREEN_ON,
                Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT, Intent.ACTION_BATTERY_CHANGED};
        // Each broadcast in the list should refresh both battery texts. Step i sets the capacity
        // to 5+i, so step 0 expects "5%" and step 11 expects "16%". The action string is the
        // assertion message, so a failure names the broadcast.
        for (int i = 0; i < actions.length; i++) {
            shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 5 + i);
            app.sendBroadcast(new Intent(actions[i]));
            ServiceStart.idle(100);
            assertEquals(actions[i], (5 + i) + "%", text(R.id.battery_level_tv));
            assertEquals((5 + i) + "%", text(R.id.battery_level_tv_2));
        }
        // The last broadcast is BATTERY_CHANGED with no EXTRA_STATUS and a capacity of 16. The top
        // battery icon is therefore expected to show battery_low instead of the charging image.
        assertEquals(R.drawable.battery_low,
                ((ShadowDrawable) Shadow.extract(((ImageView) v(R.id.top_battery_iv)).getDrawable())).getCreatedFromResId());
    }

    @Test
    public void requestBroadcastsRunGlobalActions() {
        s = ServiceStart.start();
        String[] requests = {"com.system.request.lock.screen", "com.system.request.screen.shot",
                "com.system.request.power.dialog"};
        int[] actions = {GLOBAL_ACTION_LOCK_SCREEN, GLOBAL_ACTION_TAKE_SCREENSHOT, GLOBAL_ACTION_POWER_DIALOG};
        for (int i = 0; i < 3; i++) {
            s.sendBroadcast(new Intent(requests[i]));
            ServiceStart.idle(100);
            assertEquals(requests[i], actions[i], (int) shadowOf(s).getGlobalActionsPerformed().get(i));
        }
        assertEquals(3, shadowOf(s).getGlobalActionsPerformed().size());
    }
}
