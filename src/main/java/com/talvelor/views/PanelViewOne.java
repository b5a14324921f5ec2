/*
 * Runs one control-center panel inside an accessibility service. It wires the quick-setting tiles
 * and the brightness and volume seek bars, draws system state into Lottie tile icons and the top
 * status-bar indicators, and reacts to system and in-app broadcasts. The Context passed in must be
 * the MAccessibilityService, because nearly every method casts it to reach that service's utils,
 * status bar view and global actions. Call order matters: the constructor reads brightness bounds
 * and starts torch tracking, initView looks up the icon views, sets listeners, registers both
 * receivers and ends with updateButtonStates, and doCleanUp undoes the registrations. From Android
 * Q on, several tiles do not toggle directly; they give the service a settings-panel intent and a
 * button label and ask it to expand the system panel.
 */
package com.talvelor.views;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_POWER_DIALOG;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.talvelor.Controllers.AlarmsController;
import com.talvelor.Controllers.NFCController;
import com.talvelor.Controllers.WifiController;
import com.talvelor.R;
import com.talvelor.activites.StartActivity;
import com.talvelor.background.WallpapersCategoryActivity;
import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.OnPanelItemClickListner;
import com.talvelor.utils.Callback;
import com.talvelor.utils.Constants;
import com.talvelor.utils.Prefs;
import com.talvelor.utils.Utils;
import com.talvelor.weatherApi.WeatherData;

import java.util.List;

/**
 * Keeps references to the tile icons and to three state flags (flash, Wi-Fi, charging). Callbacks
 * and receivers update the flags, and the icons are redrawn from them.
 */
public class PanelViewOne {
    /**
     * Root of this panel, where the tiles, seek bars and weather views are found. The top
     * indicators and the error text live in the service's own statusBarView, which is a different
     * field.
     */
    public final View statusBarView;
    private final Context context;
    /**
     * Taken from the service in the constructor, so this panel and the service share one helper
     * instance.
     */
    public Utils utils;
    /**
     * Each action that leaves the panel, such as opening settings or another screen, ends by
     * calling onItemClicked(false, true) on this listener.
     */
    OnPanelItemClickListner onPanelItemClickListner;
    /**
     * Loaded once in the constructor and reused on every call to the start animation methods, so
     * each view that starts it shares the same Animation object.
     */
    private final Animation fadeinAnim;
    private final Animation fadeinAndScaleUp;
    /**
     * Both seek bars are null until initView looks them up, so updateButtonStates, which tints
     * them, must not run before initView.
     */
    AppCompatSeekBar brighness_boxed_vertical;
    AppCompatSeekBar sound_boxed_vertical;
    /**
     * Tile icons are assigned in initView. Until then the receiver and updateButtonStates would
     * pass null views to utils.
     */
    private LottieAnimationView wifi_iv;
    private LottieAnimationView airplane_iv;
    private LottieAnimationView bluetooth_iv;
    private LottieAnimationView sound_iv;
    private LottieAnimationView location_iv;
    private LottieAnimationView auto_brightness_iv;
    private LottieAnimationView data_iv;
    private LottieAnimationView hotspot_iv;
    private LottieAnimationView rotate_iv;
    private LottieAnimationView flash_iv;

    /**
     * Set only when the device reports a camera flash and runs API 23 or higher. Otherwise the
     * manager, the camera id and the callback stay null.
     */
    private CameraManager mCameraManager;
    private String mCameraId;
    private CameraManager.TorchCallback torchCallback;
    private AudioManager mAudioManager;

    /**
     * Tracks the torch. It is written both by the torch callback and by turnFlashOnOff, and
     * showFlashState reads it to pick the icon frames.
     */
    boolean isFlashOn = false;
    /**
     * Starts false and changes only when a Wi-Fi network-state broadcast arrives, so
     * updateButtonStates shows Wi-Fi off until the first such broadcast.
     */
    boolean isWifiOn;

    /**
     * Registered through LocalBroadcastManager in initView, so it only hears broadcasts sent
     * inside this app's process. It forwards notification-list updates to the service's lock
     * screen view and handles requests to show or hide the lock screen.
     */
    BroadcastReceiver notiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                // String.matches treats its argument as a regular expression, in which each dot in
                // the package name matches any character; the equals check below is what requires
                // the exact action.
                if (intent.getAction().matches("from_notification_service" + context.getPackageName())) {
                    if(intent.getAction().equals("from_notification_service" + context.getPackageName())) {
                        ((MAccessibilityService)PanelViewOne.this.context).lockScreenView.updateNotificationList(intent);
                    }
                }

                // A show request calls showHideLockScreen(true) on the service, and the hide
                // request below passes false.
                if (intent.getAction().matches("com.system.request.show.lock.screen")) {
                    ((MAccessibilityService)PanelViewOne.this.context).showHideLockScreen(true);

                }

                if (intent.getAction().matches("com.system.request.hide.lock.screen")) {
                    ((MAccessibilityService)PanelViewOne.this.context).showHideLockScreen(false);

                }
            }
        }
    };

    /**
     * Set from the battery broadcast. Both CHARGING and FULL count as charging, so a full battery
     * that is still plugged in keeps the charging image.
     */
    boolean isCharging = false;
    /**
     * System-level receiver registered in initView with the larger filter. It performs global
     * actions on request, tracks charging, refreshes the top indicators and re-reads several tile
     * states.
     */
    private BroadcastReceiver mInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A reply intent with a fixed action is built up front. It is broadcast only after one
            // of the global actions below has been performed.
            Intent i = new Intent();
            i.setAction("xxx.yyy.zzz.ok");
            // The lock-screen and screenshot global actions exist only from API 28 (P). The power
            // dialog action is older, so it is checked outside this version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (intent.getAction().matches("com.system.request.lock.screen")) {
                    ((MAccessibilityService) PanelViewOne.this.context).performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
                    PanelViewOne.this.context.sendBroadcast(i);
                }
                if (intent.getAction().matches("com.system.request.screen.shot")) {
                    ((MAccessibilityService) PanelViewOne.this.context).performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
                    PanelViewOne.this.context.sendBroadcast(i);

                }
            }

            if (intent.getAction().matches("com.system.request.power.dialog")) {
                ((MAccessibilityService) PanelViewOne.this.context).performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                PanelViewOne.this.context.sendBroadcast(i);
            }
            if (intent.getAction().matches(Intent.ACTION_BATTERY_CHANGED)) {
                // The default of -1 matches neither charging status, so an intent without the
                // extra sets isCharging to false.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            }
            // Both indicator refreshes run for every action this receiver gets, not only battery
            // changes. This keeps the battery text and the Wi-Fi, data, DND, NFC and alarm
            // indicators current.
            setTopIconState();
            setTopIcon2State();

            if (intent.getAction().matches(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // Wi-Fi state is read from the broadcast intent itself. The result is cached in
                // isWifiOn, which updateButtonStates draws from later.
                isWifiOn = utils.isWifiOn(intent, wifi_iv);
            }
            if (intent.getAction().matches(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                utils.isAirplaneModeOn(PanelViewOne.this.context, airplane_iv);
            }
            if (intent.getAction().matches(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                utils.isBluetoothOn(bluetooth_iv);
            }

            // The location icon is re-read on either action, whichever is delivered.
            if (intent.getAction().matches(Intent.ACTION_CONFIGURATION_CHANGED)
                    || intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                utils.isLocationOn(PanelViewOne.this.context, location_iv);
            }

            // The keyguard check only prints whether the device is locked after a screen on,
            // screen off or user present broadcast; it changes no state.
            String action = intent.getAction();
            KeyguardManager myKM = (KeyguardManager) PanelViewOne.this.context.getSystemService(Context.KEYGUARD_SERVICE);
            if (action.equals(Intent.ACTION_USER_PRESENT) || action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_ON)) {

                if (myKM.inKeyguardRestrictedInputMode()) {
                    //it is locked
                    System.out.println("Screen off LOCKED");
                } else {
                    //it is not locked
                    System.out.println("Screen off UNLOCKED");
                }
            }
        }
    };
    /**
     * Upper bound for the brightness seek bar, set by getMaxMinBrightness before initView applies
     * it with setMax.
     */
    int maxBrightness;
    int minBrightness;

    /**
     * The Context must be the MAccessibilityService, because utils is read from it right away and
     * a different Context fails the cast here.
     */
    @SuppressLint("MissingPermission")
    public PanelViewOne(View statusBarView, final Context context, OnPanelItemClickListner onPanelItemClickListner) {
        this.statusBarView = statusBarView;
        this.context = context;
        utils = ((MAccessibilityService) context).utils;
        this.onPanelItemClickListner = onPanelItemClickListner;
        fadeinAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeinAndScaleUp = AnimationUtils.loadAnimation(context, R.anim.fade_in_scale_up);
        AnimationUtils.loadAnimation(context, R.anim.fade_out);


        // Brightness bounds are set here, before initView, because initView uses maxBrightness as
        // the seek bar maximum.
        getMaxMinBrightness();

        if (hasCameraFlash(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // The first camera id in the list is used. If the list is empty or the query
                // throws, the exception is printed and mCameraId stays null.
                mCameraId = mCameraManager.getCameraIdList()[0];
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The callback keeps isFlashOn in step with torch changes made outside this panel.
            // With a null handler, callbacks run on the looper of the calling thread, and the
            // stored reference lets doCleanUp unregister it.
            mCameraManager.registerTorchCallback(torchCallback = new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeChanged(final String cameraId, final boolean enabled) {
                    super.onTorchModeChanged(cameraId, enabled);
                    isFlashOn = enabled;
                }
            }, null);
        }
    }

    /**
     * Picks the brightness range in three tiers. Two named manufacturers get 255. Otherwise, on
     * API 29 or higher, any model not starting with IN20 gets 1023; for example, an API 29 device
     * with another model prefix gets a 0–1023 seek bar. All other devices read the framework's
     * maximum-brightness integer and fall back to 255 if the lookup fails. The minimum is read
     * from the framework's config, with 0 as the fallback.
     */
    private void getMaxMinBrightness() {
        if (Build.MANUFACTURER.equalsIgnoreCase("oneplus") ||
                Build.MANUFACTURER.equalsIgnoreCase("sony")) {
            maxBrightness = 255;
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && !Build.MODEL.startsWith("IN20")) {
                maxBrightness = 1023;
            } else {
                try {
                    // getResIDWithName throws when the framework resource is missing, and the
                    // catch turns that into the 255 default.
                    maxBrightness = Resources.getSystem().getInteger(getResIDWithName("integer", "config_screenBrightnessSettingMaximum"));
                } catch (Exception e) {
                    maxBrightness = 255;
                }
            }
        }

        try {
            minBrightness = Resources.getSystem().getInteger(getResIDWithName("integer", "config_screenBrightnessSettingMinimum"));
        } catch (Exception ignored) {
            minBrightness = 0;
        }
    }

    /**
     * This method is used to find the resource id of given resource name; this method is useful when we don't know
     * resource name at compile time
     *
     * @param name : Name of the resource
     * @param type : Type of resource(String, Integer etc...)
     * @return : id of the given name if exists
     */
    public static int getResIDWithName(String type, String name) {
        // getIdentifier returns 0 for an unknown name. Turning that into NotFoundException lets
        // callers use a single catch for their fallback value.
        int resourceId = Resources.getSystem().getIdentifier(name, type, "android");
        if (resourceId == 0) {
            throw new Resources.NotFoundException("Cannot find '" + type + "' for '" + name + "'" + ", or this resource currently is not available for API " + android.os.Build.VERSION.SDK_INT);
        }
        return resourceId;
    }

    /**
     * Updates the battery image and percentage inside this panel, then the battery and the five
     * state indicators in the service's status bar view.
     */
    private void setTopIconState() {
        View rootView = ((MAccessibilityService) context).statusBarView;
        utils.setBatteryImage(statusBarView
                .findViewById(R.id.battery_iv), isCharging);
        ((TextView) statusBarView.findViewById(R.id.battery_level_tv_c)).setText(context.getResources().getString(R.string.battery_percentage, utils.getBatteryLevel()));

        utils.setBatteryImage(rootView.findViewById(R.id.top_battery_iv), isCharging);
        ((TextView) rootView.findViewById(R.id.battery_level_tv)).setText(context.getResources().getString(R.string.battery_percentage, utils.getBatteryLevel()));

        // Each indicator uses GONE rather than INVISIBLE when its state is off, so hidden
        // indicators take no space in the bar.
        rootView.findViewById(R.id.top_data_iv).setVisibility(utils.isSimPresent() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.top_wifi_iv).setVisibility(utils.isWifiOn(context) ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.top_dnd_iv).setVisibility(utils.getDndState() ? View.VISIBLE : View.GONE);
        // A new NFC and alarm controller is created on every call, so each refresh re-reads the
        // current state instead of a cached one.
        rootView.findViewById(R.id.top_nfc_iv).setVisibility(new NFCController(context).getState() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.top_alarm_iv).setVisibility(new AlarmsController(context).getState() ? View.VISIBLE : View.GONE);
    }

    /**
     * Same indicator logic as setTopIconState, applied to the second set of views whose ids end in
     * _2, without touching the panel's own battery views.
     */
    public void setTopIcon2State() {
        View rootView = ((MAccessibilityService) context).statusBarView;
        utils.setBatteryImage(rootView.findViewById(R.id.top_battery_iv_2), isCharging);
        ((TextView) rootView.findViewById(R.id.battery_level_tv_2)).setText(context.getResources().getString(R.string.battery_percentage, utils.getBatteryLevel()));
        rootView.findViewById(R.id.top_data_iv_2).setVisibility(utils.isSimPresent() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.top_wifi_iv_2).setVisibility(utils.isWifiOn(context) ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.top_dnd_iv_2).setVisibility(utils.getDndState() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.top_nfc_iv_2).setVisibility(new NFCController(context).getState() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.top_alarm_iv_2).setVisibility(new AlarmsController(context).getState() ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses cached weather unless calculateTimeDifference reports more than 30 since the stored
     * weather date; in that case it syncs first and fills the views in the success callback.
     * Temperatures are stored in kelvin and converted by the unit preference: exactly "C" gives
     * Celsius, and any other value gives Fahrenheit.
     */
    private void setWeather(LottieAnimationView weather_icon, final TextView temp_text) {
        if (Utils.calculateTimeDifference(Prefs.getWeatherDate(context), true) > 30) {
            Utils.syncData(context, new Callback() {
                @Override
                public void onSuccess() {
                    WeatherData weatherData = Utils.retrieveWeatherInfo(context);
                    if (Prefs.getWeatherUnit(context).equals("C")) {
                        temp_text.setText(Utils.kelvinToCelsius(weatherData.current.temp) + "\u00B0C");
                    } else {
                        temp_text.setText(Utils.kelvinToFahrenheit(weatherData.current.temp) + "\u00B0F");
                    }
                    // The icon code of the first weather entry is mapped to a drawable through
                    // Utils.getDrawable.
                    weather_icon.setImageResource(Utils.getDrawable(weatherData.current.weather.get(0).icon));
                }
            });
        } else {
            WeatherData weatherData = Utils.retrieveWeatherInfo(context);
            // With no cached data the icon and text are left unchanged.
            if (weatherData != null) {
                weather_icon.setImageResource(Utils.getDrawable(weatherData.current.weather.get(0).icon));
                if (Prefs.getWeatherUnit(context).equals("C")) {
                    temp_text.setText(Utils.kelvinToCelsius(weatherData.current.temp) + "\u00B0C");
                } else {
                    temp_text.setText(Utils.kelvinToFahrenheit(weatherData.current.temp) + "\u00B0F");
                }
            }
        }
    }

    /**
     * Order matters: gesture handling goes on first, then the seek bars and each tile listener are
     * set up, then the remaining icons are looked up, and after that both receivers are
     * registered. It ends with updateButtonStates, which needs every icon reference set above.
     */
    @SuppressLint("MissingPermission")
    public void initView() {
        setTouchListeners();
        brighness_boxed_vertical = statusBarView.findViewById(R.id.brightness_control);
        sound_boxed_vertical = statusBarView.findViewById(R.id.sound_boxed_vertical);
        // The maximum is set before the current brightness is read, so the stored value falls
        // within the range. For example, 1023 on a device in the second tier of
        // getMaxMinBrightness.
        brighness_boxed_vertical.setMax(maxBrightness);
        // Current brightness is loaded into the bar only when settings can be written. Without
        // that permission the bar keeps its default progress.
        if (Constants.checkSystemWritePermission(context)) {
            utils.getBoxBrightness(brighness_boxed_vertical, context);
        }
        brighness_boxed_vertical.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Progress values 0 and 1 are never written, so dragging to the bottom leaves
                    // the last written brightness in place. Because fromUser is not checked, any
                    // progress change above 1 made in code also writes the setting.
                    if (progress > 1) {
                        if (Constants.checkSystemWritePermission(context)) {
                            utils.setBrightness(progress, context);
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The bar covers the music stream's index range exactly, so each progress step is one
        // volume step. For example, a max of 15 gives positions 0 to 15.
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        sound_boxed_vertical.setMax(streamMaxVolume);
        sound_boxed_vertical.setProgress(currentVolume);

        sound_boxed_vertical.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // The volume changes only when the write-settings check passes. Flag 0 changes
                    // the volume without showing the system volume UI.
                    if (Constants.checkSystemWritePermission(context)) {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // A tap switches between automatic and manual brightness. Without write-settings
        // permission, putInt throws and the error text is shown instead.
        statusBarView.findViewById(R.id.auto_brightness_ll).setOnClickListener(v -> {
            try {
                if (utils.getBrightMode(context) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    utils.setLottieViewState(auto_brightness_iv, "mid", "end", false);
                    Settings.System.putInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                } else {
                    Settings.System.putInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                    );
                    utils.setLottieViewState(auto_brightness_iv, "start", "mid", true);
                }
            } catch (Exception ex) {
                setErrorText(context.getString(R.string.enable_control_center_options));
            }
        });
        // Before Q the tethering settings screen is started directly and the panel closed. From Q
        // on, the intent and the hotspot label go to the service, which expands the system panel.
        // In both cases the icon is drawn as on at once and corrected 3000 ms later.
        statusBarView.findViewById(R.id.hotspot_ll).setOnClickListener(v -> {
            Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(
                    new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                try {
                    context.startActivity(launchIntent);
                } catch (Exception ignored) {
                }
                onPanelItemClickListner.onItemClicked(false, true);
            } else {
                ((MAccessibilityService) context).buttonName = utils.getHotspotLabel();
                ((MAccessibilityService) context).launchIntent = launchIntent;
                ((MAccessibilityService) context).expandSystemPanel();
            }
            utils.setLottieViewState(hotspot_iv, "start", "mid", true);

            // After the user has had time to act, the real hotspot state replaces the on state
            // drawn at the tap.
            statusBarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (utils.isHotspotOn(context)) {
                        utils.setLottieViewState(hotspot_iv, "start", "mid", true);
                    } else {
                        utils.setLottieViewState(hotspot_iv, "mid", "end", false);
                    }
                }
            }, 3000);
        });

        // The icon plays its full start-to-end animation. After 300 ms it is reset to the start
        // frame, system settings open, the service unlocks its lock screen and the panel is
        // closed.
        statusBarView.findViewById(R.id.settings_ll).setOnClickListener(v -> {
            utils.setLottieViewState(statusBarView.findViewById(R.id.settings_iv), "start", "end", true);

            statusBarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    utils.setLottieViewState(statusBarView
                            .findViewById(R.id.settings_iv), "start", "start", false);
                    try {
                        // A missing settings activity is printed and ignored, and the unlock and
                        // close steps below still run.
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                    ((MAccessibilityService) context).unLockScreen();

                    onPanelItemClickListner.onItemClicked(false, true);
                }
            }, 300L);
        });

        // Same sequence as the settings tile, but it opens this app's StartActivity.
        statusBarView.findViewById(R.id.app_setting_ll).setOnClickListener(v -> {
            utils.setLottieViewState(statusBarView.findViewById(R.id.app_setting_iv), "start", "end", true);
            statusBarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    utils.setLottieViewState(statusBarView
                            .findViewById(R.id.app_setting_iv), "start", "start", false);
                    try {
                        context
                                .startActivity(new Intent(context, StartActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                    ((MAccessibilityService) context).unLockScreen();

                    onPanelItemClickListner.onItemClicked(false, true);
                }
            }, 300L);
        });

        // Same sequence, but instead of starting an activity it asks the service for the global
        // power dialog.
        statusBarView.findViewById(R.id.power_ll).setOnClickListener(v -> {
            utils.setLottieViewState(statusBarView.findViewById(R.id.power_iv), "start", "end", true);
            statusBarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    utils.setLottieViewState(statusBarView
                            .findViewById(R.id.power_iv), "start", "start", false);
                    ((MAccessibilityService) context).performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                    ((MAccessibilityService) context).unLockScreen();
                    onPanelItemClickListner.onItemClicked(false, true);
                }
            }, 300L);
        });

        // Same sequence, opening the wallpaper category screen.
        statusBarView.findViewById(R.id.background_ll).setOnClickListener(v -> {
            utils.setLottieViewState(statusBarView.findViewById(R.id.background_iv), "start", "end", true);
            statusBarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    utils.setLottieViewState(statusBarView
                            .findViewById(R.id.background_iv), "start", "start", false);
                    try {
                        Intent intent = new Intent(context, WallpapersCategoryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    ((MAccessibilityService) context).unLockScreen();
                    onPanelItemClickListner.onItemClicked(false, true);
                }
            }, 300L);
        });


        wifi_iv = statusBarView.findViewById(R.id.wifi_iv);
        // A long press opens the screen from WifiController. Returning true consumes the event, so
        // the click listener below does not also fire.
        statusBarView.findViewById(R.id.wifi_ll).setOnLongClickListener(v -> {
            ((MAccessibilityService) context).unLockScreen();
            context.startActivity(new WifiController(context).getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            onPanelItemClickListner.onItemClicked(false, true);
            return true;
        });
        // Before Q Wi-Fi is switched directly. From Q on, the secondary label shows a transient
        // off or connecting text, and the Wi-Fi panel opens through the service. The icon itself
        // changes only when the network-state broadcast arrives.
        statusBarView.findViewById(R.id.wifi_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(false);
                    } else {
                        wifiManager.setWifiEnabled(true);
                    }
                } else {
                    if (wifiManager.isWifiEnabled()) {
                        ((TextView) statusBarView.findViewById(R.id.wifi_tv2)).setText(
                                context.getString(R.string.quick_settings_wifi_secondary_label_transient_off)
                        );
                    } else {
                        ((TextView) statusBarView.findViewById(R.id.wifi_tv2)).setText(
                                context.getString(R.string.quick_settings_connecting)
                        );
                    }
                    Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                    panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((MAccessibilityService) context).buttonName = utils.getWifiLabel();
                    ((MAccessibilityService) context).launchIntent = panelIntent;
                    ((MAccessibilityService) context).expandSystemPanel();
                }
            }
        });

        airplane_iv = statusBarView.findViewById(R.id.airplane_iv);
        statusBarView.findViewById(R.id.airplane_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Q the airplane-mode settings screen is opened and the icon re-read. From Q
                // on, the internet connectivity panel is opened instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // The icon is re-read right after the change request, and the airplane
                    // broadcast updates it again later.
                    utils.modifyAirplanemode(context);
                    utils.isAirplaneModeOn(context, airplane_iv);
                    onPanelItemClickListner.onItemClicked(false, true);
                } else {
                    Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                    panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((MAccessibilityService) context).buttonName = utils.getAirPlaneLabel();
                    ((MAccessibilityService) context).launchIntent = panelIntent;
                    ((MAccessibilityService) context).expandSystemPanel();
                }
            }
        });

        bluetooth_iv = statusBarView.findViewById(R.id.bluetooth_iv);
        statusBarView.findViewById(R.id.bluetooth_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null adapter means no Bluetooth hardware, and then the tap does nothing. The
                // icon is redrawn when the adapter's state-change broadcast arrives, not here.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    if (mBluetoothAdapter != null) {
                        if (mBluetoothAdapter.isEnabled()) {
                            mBluetoothAdapter.disable();
                        } else {
                            mBluetoothAdapter.enable();
                        }
                    }
                } else {
                    // Above R (API 31+) toggling needs BLUETOOTH_CONNECT at runtime. Without it a
                    // toast is shown and nothing is toggled.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(context, context.getString(R.string.no_bluetooth_permission), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (mBluetoothAdapter != null) {
                        if (mBluetoothAdapter.isEnabled()) {
                            mBluetoothAdapter.disable();
                        } else {
                            mBluetoothAdapter.enable();
                        }
                    }
                }
            }
        });

        data_iv = statusBarView.findViewById(R.id.data_iv);
        statusBarView.findViewById(R.id.data_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before Q the data-usage settings screen is tried first, then data roaming
                // settings. If both fail, the panel stays open. From Q on, the connectivity panel
                // opens through the service and the data icon is re-read after 1000 ms.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(
                                new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        context.startActivity(intent);
                        onPanelItemClickListner.onItemClicked(false, true);
                    } catch (Exception e) {
                        try {
                            context.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            onPanelItemClickListner.onItemClicked(false, true);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                    panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((MAccessibilityService) context).buttonName = utils.getDataLabel();
                    ((MAccessibilityService) context).launchIntent = panelIntent;
                    ((MAccessibilityService) context).expandSystemPanel();
                    statusBarView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            utils.isMobileDataOn(context, data_iv);
                        }
                    }, 1000);
                }
            }
        });

        location_iv = statusBarView.findViewById(R.id.location_iv);
        statusBarView.findViewById(R.id.location_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is closed only when toggleLocation returns false.
                if (!utils.toggleLocation(context, location_iv)) {
                    onPanelItemClickListner.onItemClicked(false, true);
                }
            }
        });

        flash_iv = statusBarView.findViewById(R.id.torch_iv);
        // The torch icon starts in the off frames here. updateButtonStates at the end of initView
        // then redraws it from isFlashOn.
        utils.setLottieViewState(flash_iv, "mid", "end", false);
        statusBarView.findViewById(R.id.torch_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnFlashOnOff();
            }
        });

        rotate_iv = statusBarView.findViewById(R.id.rotate_iv);
        // The rotation icon is set only when settings can be written. Otherwise it keeps whatever
        // frame the layout gave it.
        if (Constants.checkSystemWritePermission(context)) {
            if (Constants.isRotationOn(context)) {
                utils.setLottieViewState(rotate_iv, "start", "mid", true);
            } else {
                utils.setLottieViewState(rotate_iv, "mid", "end", false);
            }
        }
        statusBarView.findViewById(R.id.rotate_ll).setOnClickListener(v -> onRotateBtnClick());

        sound_iv = statusBarView.findViewById(R.id.sound_iv);
        statusBarView.findViewById(R.id.sound_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // true is passed on a tap, while updateButtonStates passes false. If this
                    // throws, the notification-permission message is shown in the error text.
                    utils.changeSoundMode(context, true, sound_iv);
                } catch (Exception e) {
                    setErrorText(context.getString(R.string.enable_notification_permission));
                }
            }
        });

        auto_brightness_iv = statusBarView.findViewById(R.id.auto_brightness_iv);
        hotspot_iv = statusBarView.findViewById(R.id.hotspot_iv);

        Typeface type = Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf");

        // RECEIVER_NOT_EXPORTED lets this receiver get system broadcasts and this app's own
        // broadcasts, but not broadcasts from other apps.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // This action is also in the local filter below, so a matching broadcast reaches one
        // receiver or the other depending on whether it is sent system-wide or through
        // LocalBroadcastManager.
        intentFilter.addAction("from_notification_service" + context.getPackageName());
        intentFilter.addAction("com.system.request.lock.screen");
        intentFilter.addAction("com.system.request.screen.shot");
        intentFilter.addAction("com.system.request.power.dialog");
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        ContextCompat.registerReceiver(context, mInfoReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("from_notification_service" + context.getPackageName());
        intentFilter2.addAction("com.system.request.show.lock.screen");
        intentFilter2.addAction("com.system.request.hide.lock.screen");
        // A failed local registration is printed, and initView still goes on to
        // updateButtonStates.
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(notiReceiver, intentFilter2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateButtonStates();
    }

    /**
     * Tints layer index 1 of the progress drawable with the tile color. The drawable must be a
     * LayerDrawable with at least two layers, or the cast or the index fails.
     */
    private void setSeekbarColor(AppCompatSeekBar seekBar) {
        ((LayerDrawable) seekBar.getProgressDrawable()).getDrawable(1).setTint(utils.getTileColor());
    }

    /**
     * Toggles auto-rotate only when settings can be written. Otherwise it shows the control-center
     * error text.
     */
    private void onRotateBtnClick() {
        if (Constants.checkSystemWritePermission(context)) {
            utils.toggleAutoRotate(context, rotate_iv);
        } else {
            setErrorText(context.getString(R.string.enable_control_center_options));
        }
    }

    /**
     * Redraws every tile, indicator, seek bar tint and the weather from current state, and hides
     * the error text. It reads the icon fields, so it must run after initView.
     */
    public void updateButtonStates() {
        // Wi-Fi is drawn from the cached flag set by broadcasts, not re-read from the system here.
        utils.setWifiState(isWifiOn, wifi_iv);
        showFlashState();

        setTopIconState();
        setTopIcon2State();

        setSeekbarColor(brighness_boxed_vertical);
        setSeekbarColor(sound_boxed_vertical);

        setWeather(statusBarView.findViewById(R.id.weather_iv), statusBarView.findViewById(R.id.weather_tv));

        // The four action tiles are put back on their start frame, because each tap leaves its
        // animation at the start frame only after its 300 ms delay.
        utils.setLottieViewState(statusBarView.findViewById(R.id.settings_iv), "start", "start", false);
        utils.setLottieViewState(statusBarView.findViewById(R.id.app_setting_iv), "start", "start", false);
        utils.setLottieViewState(statusBarView.findViewById(R.id.power_iv), "start", "start", false);
        utils.setLottieViewState(statusBarView.findViewById(R.id.background_iv), "start", "start", false);

        ((MAccessibilityService) context).statusBarView.findViewById(R.id.error_text).setVisibility(View.GONE);

        // Icons follow one convention: playing from start to mid with true draws the on state, and
        // mid to end with false draws the off state.
        if (utils.getBrightMode(context) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            utils.setLottieViewState(auto_brightness_iv, "start", "mid", true);
        } else {
            utils.setLottieViewState(auto_brightness_iv, "mid", "end", false);
        }
        if (utils.isHotspotOn(context)) {
            utils.setLottieViewState(hotspot_iv, "start", "mid", true);
        } else {
            utils.setLottieViewState(hotspot_iv, "mid", "end", false);
        }
        utils.changeSoundMode(context, false, sound_iv);
        utils.isAirplaneModeOn(context, airplane_iv);
        utils.isBluetoothOn(bluetooth_iv);

        utils.isMobileDataOn(context, data_iv);
        utils.isLocationOn(context, location_iv);
        if (Constants.checkSystemWritePermission(context)) {
            if (Constants.isRotationOn(context)) {
                utils.setLottieViewState(rotate_iv, "start", "mid", true);
            } else {
                utils.setLottieViewState(rotate_iv, "mid", "end", false);
            }
        }
    }

    /**
     * Performs the global action named by the intent's action, with lock and screenshot only on
     * API 28+, and sends the same reply broadcast as mInfoReceiver after each action.
     */
    private void sendAccessibilityEvent(Intent intent) {
        Intent i = new Intent();
        i.setAction("xxx.yyy.zzz.ok");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (intent.getAction().matches("com.system.request.lock.screen")) {
                ((MAccessibilityService) context).performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
                context.sendBroadcast(i);
            }
            if (intent.getAction().matches("com.system.request.screen.shot")) {
                ((MAccessibilityService) context).performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
                context.sendBroadcast(i);

            }
        }

        if (intent.getAction().matches("com.system.request.power.dialog")) {
            ((MAccessibilityService) context).performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
            context.sendBroadcast(i);
        }
    }

    /**
     * Unregisters the torch callback and both receivers. If the system receiver was never
     * registered, unregisterReceiver throws IllegalArgumentException, which is caught. The local
     * one is skipped in that case.
     */
    public void doCleanUp() {
        // torchCallback is set only when the constructor registered one, so on devices without a
        // flash the null camera manager is never touched.
        if (torchCallback != null) {
            mCameraManager.unregisterTorchCallback(torchCallback);
        }
        try {
            if (mInfoReceiver != null)
                context.unregisterReceiver(mInfoReceiver);
            if (notiReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(notiReceiver);
            }
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * Writes to the error view in the service's status bar, not in this panel's root, and makes it
     * visible.
     */
    private void setErrorText(String value) {
        ((TextView) ((MAccessibilityService) context).statusBarView.findViewById(R.id.error_text)).setText(value);
        ((MAccessibilityService) context).statusBarView.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
    }

    /**
     * Flips the torch from the cached flag. The flag is assigned only after setTorchMode returns,
     * so a failure leaves it unchanged, and the icon is redrawn from it either way.
     */
    private void turnFlashOnOff() {
        try {
            if (!isFlashOn) {
                mCameraManager.setTorchMode(mCameraId, true);
                isFlashOn = true;
            } else {
                mCameraManager.setTorchMode(mCameraId, false);
                isFlashOn = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showFlashState();
    }

    /**
     * On plays the icon from start to mid, and off plays it from mid to end.
     */
    private void showFlashState() {
        if (isFlashOn) {
            utils.setLottieViewState(flash_iv, "start", "mid", true);
        } else {
            utils.setLottieViewState(flash_iv, "mid", "end", false);
        }
    }

    public static boolean hasCameraFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Returns the last entry of the supported preview sizes, or null for an empty list. Which size
     * that is depends on the order the camera reports.
     */
    private Camera.Size getSmallestPreviewSize(Camera.Parameters param) {
        List<Camera.Size> sizes = param.getSupportedPreviewSizes();

        if (sizes.size() > 0) {
            return sizes.get(sizes.size() - 1);
        }
        return null;
    }

    /**
     * Picks the size with the smallest width times height, keeping the first one on ties. For
     * example, 640x480 (307200) against 320x240 (76800) gives 320x240. An empty list returns null.
     */
    private Camera.Size getSmallestPictureSize(Camera.Parameters param) {
        Camera.Size smallestSize = null;

        List<Camera.Size> sizes = param.getSupportedPictureSizes();

        for (Camera.Size size : sizes) {
            if (smallestSize == null) {
                smallestSize = size;
            }
            if (size.width * size.height < smallestSize.width * smallestSize.height) {
                smallestSize = size;
            }
        }
        return smallestSize;
    }

    /**
     * Hands the panel root and each tile container to the service's gesture handling, so swipes
     * that start on a tile reach the service as well.
     */
    private void setTouchListeners() {
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.controlPanel_one_parent));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.settings_ll));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.background_ll));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.wifi_ll));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.sound_ll));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.bluetooth_ll));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.rotate_ll));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.airplane_ll));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.torch_ll));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.data_ll));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.location_ll));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.hotspot_ll));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.auto_brightness_ll));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.power_ll));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.app_setting_ll));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.weather_ll));
        ((MAccessibilityService) context).initializeGesture(statusBarView.findViewById(R.id.battery_ll));
    }

    /**
     * Starts the shared fade-and-scale animation on the four upper tile icons, then fades in the
     * whole panel root.
     */
    public void startPanelUpperAnimations() {
        statusBarView.findViewById(R.id.wifi_iv).startAnimation(fadeinAndScaleUp);
        statusBarView.findViewById(R.id.sound_iv).startAnimation(fadeinAndScaleUp);
        statusBarView.findViewById(R.id.bluetooth_iv).startAnimation(fadeinAndScaleUp);
        statusBarView.findViewById(R.id.rotate_iv).startAnimation(fadeinAndScaleUp);

        // Start animations:
        statusBarView.startAnimation(fadeinAnim);
    }

    /**
     * Starts the same fade-and-scale animation on the six lower tile icons, without the root fade
     * used for the upper row.
     */
    public void startPanelLowerAnimations() {
        statusBarView.findViewById(R.id.airplane_iv).startAnimation(fadeinAndScaleUp);
        statusBarView.findViewById(R.id.torch_iv).startAnimation(fadeinAndScaleUp);
        statusBarView.findViewById(R.id.data_iv).startAnimation(fadeinAndScaleUp);
        statusBarView.findViewById(R.id.location_iv).startAnimation(fadeinAndScaleUp);
        statusBarView.findViewById(R.id.hotspot_iv).startAnimation(fadeinAndScaleUp);
        statusBarView.findViewById(R.id.auto_brightness_iv).startAnimation(fadeinAndScaleUp);
    }

    public void setFullExpand(boolean fullExpand) {
    }

}
