package com.talvelor.utils;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.quicksettings.TileService;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.google.gson.Gson;
import com.talvelor.R;
import com.talvelor.entity.TileInfo;
import com.talvelor.services.MAccessibilityService;
import com.talvelor.weatherApi.WeatherData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Tile, system-state and weather helpers. Instance methods reach system services through the
 * accessibility service; static methods use only the context they are given.
 */
public class Utils {
    private final MAccessibilityService service;
    // The tile tint and the Wi-Fi, torch and data colours; each stays the default tile colour
    // until setTileColor is called.
    private int tileColor, wifiColor, torchColor, dataColor;

    public Utils(MAccessibilityService service) {
        this.service = service;
        tileColor = wifiColor = torchColor = dataColor = ContextCompat.getColor(service, R.color.tile_on);
    }

    public int getHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public int getStatusBarHeight(Resources resources) {
        // Looks up the platform's own dimension by name. Returns 0 when the platform has none,
        // since getIdentifier gives 0 for an unknown name.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public void animateViewHeight(View view, int targetHeight) {
        // Starts from the current laid-out height, so a view not yet laid out grows from 0.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), targetHeight);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Setting the layout params on every frame requests a new layout each frame for the
            // full 300 ms.
            params.height = (int) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.start();
    }

    /**
     * Replaces the list's content with the quick-settings tiles that installed apps offer.
     */
    public void getQSIconList(Context context, ArrayList<TileInfo> tiles) {
        // Cleared first so that repeated calls never duplicate entries.
        tiles.clear();
        PackageManager pm = context.getPackageManager();
        // Disabled tile services are listed too, so that isEnabled can be false.
        List<ResolveInfo> services = pm.queryIntentServices(new Intent(TileService.ACTION_QS_TILE),
                PackageManager.MATCH_DISABLED_COMPONENTS);
        for (ResolveInfo info : services) {
            TileInfo tile = new TileInfo();
            tile.label = info.loadLabel(pm).toString();
            tile.drawable = info.loadIcon(pm);
            tile.isEnabled = info.serviceInfo.enabled;
            // The intent names only the package, so the system picks that package's
            // tile-preferences activity. NEW_TASK lets it start from a non-activity context.
            tile.intent = new Intent(TileService.ACTION_QS_TILE_PREFERENCES)
                    .setPackage(info.serviceInfo.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tiles.add(tile);
        }
    }

    public void startAppNotificationSetting(Context context) {
        // NEW_TASK is needed because the service is not an activity.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isMusicActive() {
        return getAudioManager(service).isMusicActive();
    }

    public void playSound() {
        getAudioManager(service).playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    public void vibrate() {
        // Vibrates for 20 ms, and only while the user setting is on.
        if (MySettings.getVibrate(service)) {
            ((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
        }
    }

    public void setDateColor(int color) {
        // The service colours the date and time texts itself; nothing here draws them.
    }

    public Bitmap getBitmapFromByteArray(byte[] bytes) {
        // Returns null for null or empty input. decodeByteArray also returns null for bytes it
        // cannot decode.
        if (bytes == null || bytes.length == 0) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Colours the tile (tile colour when on, off colour otherwise) and plays the segment from the
     * start marker to the end marker's start frame. Nothing plays without those markers.
     */
    public void setLottieViewState(LottieAnimationView view, String startMarker, String endMarker, boolean isOn) {
        // The colour is applied before the marker check, so the tint changes even when nothing
        // plays.
        setLottieAnimColor(view, isOn ? getOnColor(view) : ContextCompat.getColor(service, R.color.off_button));
        LottieComposition composition = view.getComposition();
        if (composition == null || composition.getMarker(startMarker) == null
                || composition.getMarker(endMarker) == null) {
            return;
        }
        // A start marker after the end marker (e.g. the timeout wrapping round) plays backwards.
        boolean backwards = composition.getMarker(startMarker).startFrame > composition.getMarker(endMarker).startFrame;
        // Math.abs keeps any speed the view already has and changes only the sign.
        view.setSpeed(backwards ? -Math.abs(view.getSpeed()) : Math.abs(view.getSpeed()));
        // The range is always given low to high, and the sign of the speed sets the direction.
        // true includes the end marker's start frame.
        view.setMinAndMaxFrame(backwards ? endMarker : startMarker, backwards ? startMarker : endMarker, true);
        view.playAnimation();
    }

    /**
     * The image filter covers plain drawables shown in the view; the value callback tints the
     * Lottie layers, which ignore an image colour filter (only once a composition is loaded, so
     * views that never get one do not queue callbacks).
     */
    public void setLottieAnimColor(LottieAnimationView view, int color) {
        // SRC_IN paints every visible pixel in the colour and keeps its alpha.
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        if (view.getComposition() != null) {
            // "**" matches every layer of the composition.
            view.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER,
                    new LottieValueCallback<>(new SimpleColorFilter(color)));
        }
    }

    public void setTileColor(int tint, int wifi, int torch, int data) {
        tileColor = tint;
        wifiColor = wifi;
        torchColor = torch;
        dataColor = data;
    }

    /** The on colour of a tile: the Wi-Fi, torch and data tiles have their own, the others the tint. */
    private int getOnColor(View view) {
        int id = view.getId();
        // Any other id, including a view without an id, takes tileColor.
        return id == R.id.wifi_iv ? wifiColor : id == R.id.torch_iv ? torchColor : id == R.id.data_iv ? dataColor : tileColor;
    }

    public int getTileColor() {
        return tileColor;
    }

    public Drawable getChangedDrawableColor(Drawable drawable, int color) {
        // mutate() keeps the filter from reaching other drawables built from the same resource.
        Drawable mutated = drawable.mutate();
        mutated.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return mutated;
    }

    /** The on/off drawing shared by every toggle tile. */
    private void showOnOff(boolean isOn, LottieAnimationView view) {
        // On plays start to mid, off plays mid to end, so every tile animation needs all three
        // markers.
        if (isOn) {
            setLottieViewState(view, "start", "mid", true);
        } else {
            setLottieViewState(view, "mid", "end", false);
        }
    }

    public void setBatteryImage(ImageView view, boolean charging) {
        if (charging) {
            view.setImageResource(R.drawable.battery_charging);
        } else if (getBatteryLevel() <= 20) {
            view.setImageResource(R.drawable.battery_low);
        } else {
            view.setImageResource(R.drawable.battery_full);
        }
    }

    public int getBatteryLevel() {
        BatteryManager batteryManager = (BatteryManager) service.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public boolean isSimPresent() {
        TelephonyManager telephonyManager = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts, so an absent, locked or not-yet-ready SIM reads as no SIM.
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public boolean getDndState() {
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any filter other than ALL counts as Do Not Disturb on, including priority, alarms, none
        // and unknown.
        return notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;
    }

    private WifiManager getWifiManager(Context context) {
        // The application context keeps the manager from holding the caller's context.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiOn(Context context) {
        return getWifiManager(context).isWifiEnabled();
    }

    /**
     * Reads a network state change: on when the Wi-Fi network is connected or Wi-Fi is enabled.
     */
    public boolean isWifiOn(Intent intent, LottieAnimationView view) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // An enabled but unconnected Wi-Fi also shows on. A missing extra falls back to the
        // enabled state.
        boolean isOn = (info != null && info.isConnected()) || isWifiOn(service);
        setWifiState(isOn, view);
        return isOn;
    }

    public void setWifiState(boolean isOn, LottieAnimationView view) {
        showOnOff(isOn, view);
    }

    public boolean isAirplaneModeOn(Context context, LottieAnimationView view) {
        // A missing setting reads as 0, which means off.
        boolean isOn = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        showOnOff(isOn, view);
        return isOn;
    }

    /** Opens the airplane-mode settings, where the user changes it; only used below Q. */
    public void modifyAirplanemode(Context context) {
        context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @SuppressLint("MissingPermission")
    public boolean isBluetoothOn(LottieAnimationView view) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter shows off.
        boolean isOn = adapter != null && adapter.isEnabled();
        showOnOff(isOn, view);
        return isOn;
    }

    public boolean isLocationOn(Context context, LottieAnimationView view) {
        boolean isOn = LocationManagerCompat.isLocationEnabled(
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        showOnOff(isOn, view);
        return isOn;
    }

    /** Opens the location settings; the change is finished there, so this returns false. */
    public boolean toggleLocation(Context context, LottieAnimationView view) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return false;
    }

    public boolean isMobileDataOn(Context context, LottieAnimationView view) {
        // Read by its raw key name. A missing setting reads as off.
        boolean isOn = Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
        showOnOff(isOn, view);
        return isOn;
    }

    public boolean isHotspotOn(Context context) {
        try {
            WifiManager wifiManager = getWifiManager(context);
            // isWifiApEnabled is reached by reflection. If the method is absent or access is
            // refused, the exception is caught and the hotspot reports off.
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            // A null result throws on unboxing, which is caught and also reports off.
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    /** Flips auto-rotate and shows the new state. Needs write-settings permission. */
    public boolean toggleAutoRotate(Context context, LottieAnimationView view) {
        // The new state is the inverse of the stored one. The view changes only after putInt
        // returns, so a failed write leaves it as it was.
        boolean isOn = !Constants.isRotationOn(context);
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, isOn ? 1 : 0);
        showOnOff(isOn, view);
        return isOn;
    }

    /**
     * With change, steps the ringer mode normal -> vibrate -> silent -> normal (a SecurityException
     * without notification-policy access reaches the caller). The tile shows normal as on.
     */
    public void changeSoundMode(Context context, boolean change, LottieAnimationView view) {
        AudioManager audioManager = getAudioManager(context);
        // Without change, this only shows the current mode.
        int mode = audioManager.getRingerMode();
        if (change) {
            if (mode == AudioManager.RINGER_MODE_NORMAL) {
                mode = AudioManager.RINGER_MODE_VIBRATE;
            } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
                mode = AudioManager.RINGER_MODE_SILENT;
            } else {
                mode = AudioManager.RINGER_MODE_NORMAL;
            }
            audioManager.setRingerMode(mode);
        }
        // Vibrate and silent both show the tile as off.
        showOnOff(mode == AudioManager.RINGER_MODE_NORMAL, view);
    }

    public int getBrightMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
    }

    public void getBoxBrightness(SeekBar seekBar, Context context) {
        // The setting runs from 0 to 255, so the thumb matches only when the seek bar's max is
        // 255.
        seekBar.setProgress(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    public void setBrightness(int brightness, Context context) {
        // Manual mode is set first; in adaptive mode the system would keep overriding the value
        // written next.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /** A string of the system UI, or the English fallback when it cannot be read. */
    private String getSystemUiString(String name, String fallback) {
        try {
            // Reads another package's resources by name. The names vary across releases and
            // devices, hence the fallback.
            Resources resources = service.getPackageManager().getResourcesForApplication("com.android.systemui");
            int id = resources.getIdentifier(name, "string", "com.android.systemui");
            // An id of 0 means this system UI has no string by that name.
            if (id != 0) return resources.getString(id);
        } catch (Exception ignored) {
        }
        return fallback;
    }

    public String getWifiLabel() {
        return getSystemUiString("quick_settings_wifi_label", "Wi-Fi");
    }

    public String getHotspotLabel() {
        return getSystemUiString("quick_settings_hotspot_label", "Hotspot");
    }

    public String getAirPlaneLabel() {
        return getSystemUiString("airplane_mode", "Airplane mode");
    }

    public String getDataLabel() {
        return getSystemUiString("quick_settings_cellular_detail_title", "Mobile data");
    }

    public String getBatterySaverLabel() {
        return getSystemUiString("battery_detail_switch_title", "Battery Saver");
    }

    public String getDarkModeLabel() {
        return getSystemUiString("quick_settings_ui_mode_night_label", "Dark theme");
    }

    public String getDataSaverLabel() {
        return getSystemUiString("data_saver", "Data Saver");
    }

    public String getNFCLabel() {
        return getSystemUiString("quick_settings_nfc_label", "NFC");
    }

    // Time passed since the given time in ms: in minutes, or in hours when inMinutes is false.
    public static long calculateTimeDifference(long time, boolean inMinutes) {
        long diff = System.currentTimeMillis() - time;
        // Integer division truncates: 119 minutes gives 1 hour and 59 seconds gives 0 minutes. A
        // time in the future gives a negative value.
        return inMinutes ? diff / 60000L : diff / 3600000L;
    }

    // Fetches the One Call data for the last known location on a background thread, stores it with
    // its time and calls back on the main thread. On any failure nothing is stored and there is no
    // callback.
    public static void syncData(final Context context, final Callback callback) {
        // The application context keeps the thread from holding an activity. The given context is
        // used only when there is none.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    return;
                }
                // The newest fix of any provider.
                Location location = null;
                // Only cached fixes are read and no new fix is requested, so with nothing cached
                // there is no fetch. A missing location permission throws and is caught below.
                for (String provider : locationManager.getAllProviders()) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                }
                if (location == null) {
                    return;
                }
                // Latitude and longitude are added as Java double text, for example 52.52 and
                // 13.405. Only the key is URL-encoded.
                String address = Prefs.getWeatherUrl(appContext) + "/data/3.0/onecall?lat=" + location.getLatitude()
                        + "&lon=" + location.getLongitude()
                        + "&appid=" + URLEncoder.encode(Prefs.getWeatherApiKey(appContext), "UTF-8");
                connection = (HttpURLConnection) new URL(address).openConnection();
                // Each timeout bounds a single wait, not the whole request.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                // getResponseCode sends the request. Any status other than 200 leaves the stored
                // data as it was.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                // Decoded as UTF-8 whatever the response headers say.
                String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
                // The panel reads current.temp and current.weather[0], so only such data is stored.
                WeatherData weatherData = new Gson().fromJson(body, WeatherData.class);
                if (weatherData == null || weatherData.current == null
                        || weatherData.current.weather == null || weatherData.current.weather.isEmpty()) {
                    return;
                }
                Prefs.setWeatherData(appContext, body);
                Prefs.setWeatherDate(appContext, System.currentTimeMillis());
                // Posted to the main looper so the callback may touch views. callback must not be
                // null.
                new Handler(Looper.getMainLooper()).post(callback::onSuccess);
            } catch (Exception e) {
                // No location permission, no network or a bad answer: keep the old data.
            } finally {
                // Runs on the early returns as well.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    // The stored weather, null when none was stored or it cannot be parsed.
    public static WeatherData retrieveWeatherInfo(Context context) {
        String data = Prefs.getWeatherData(context);
        if (data == null) {
            return null;
        }
        try {
            return new Gson().fromJson(data, WeatherData.class);
        } catch (Exception e) {
            // Unparsable stored data gives null instead of an exception.
            return null;
        }
    }

    public static int kelvinToCelsius(float kelvin) {
        // 300 K gives 26.85, which rounds to 27.
        return (int) Math.round(kelvin - 273.15);
    }

    public static int kelvinToFahrenheit(float kelvin) {
        // 300 K gives 26.85 × 9 / 5 + 32 = 80.33, which rounds to 80.
        return (int) Math.round((kelvin - 273.15) * 9 / 5 + 32);
    }

    // Drawable for the condition group of a weather icon code such as "10d"; the day/night letter
    // is ignored and unknown codes show clear sky.
    public static int getDrawable(String icon) {
        // "10n" becomes "10" and shows rain. Null or one-character codes fall to the default.
        String code = icon == null || icon.length() < 2 ? "" : icon.substring(0, 2);
        switch (code) {
            case "02":
            case "03":
            case "04":
                return R.drawable.weather_clouds;
            case "09":
            case "10":
                return R.drawable.weather_rain;
            case "11":
                return R.drawable.weather_thunder;
            case "13":
                return R.drawable.weather_snow;
            case "50":
                return R.drawable.weather_mist;
            default:
                return R.drawable.weather_clear;
        }
    }

}
