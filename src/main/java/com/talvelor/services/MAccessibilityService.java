/*
 * Runs an accessibility service that adds a full-width overlay window at the top of the screen,
 * holding a lock screen and a control panel that a vertical drag expands or collapses.
 * setupLockScreen runs 1000 ms after connection and fills almost every field: it builds the
 * window, wires the media buttons, the preference listener, the screen on/off receiver and the
 * settings observer. Most other methods read those fields, so they must run after it. A downward
 * drag on the overlay goes through onTouchListener to showHidePanel, or to the system quick
 * settings when controls are off. expandSystemPanel sets performClick, so the next window-state
 * event from systemui (or the package in vivo) starts ToggleSearchRunnable, which clicks the
 * toggle named by buttonName in the shade or else starts launchIntent. The media row sends key
 * events to the first playing session that MediaSessionManager reports.
 */
package com.talvelor.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.animation.LayoutTransition;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelor.Controllers.SimSelectController;
import com.talvelor.R;
import com.talvelor.activites.StartActivity;
import com.talvelor.adaptar.ControlViewPagerAdapter;
import com.talvelor.background.PrefManager;
import com.talvelor.entity.TileInfo;
import com.talvelor.reciver.LockScreenReceiver;
import com.talvelor.utils.Constants;
import com.talvelor.utils.MySettings;
import com.talvelor.utils.Utils;
import com.talvelor.views.LockScreenView;
import com.talvelor.views.MyViewPager;
import com.talvelor.views.StatusBarParentView;
import com.rd.PageIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * The constructor only builds the handler and the content observer; the window, views, preferences
 * and node helper stay null until setupLockScreen has run, so the public methods here depend on
 * that call having finished.
 */
public class MAccessibilityService extends AccessibilityService {

    /**
     * Compared with each event's package to recognise the system shade window, both in the
     * overrideStock filter and when deciding whether to start the toggle search.
     */
    public final String systemUiPackage = "com.android.systemui";
    /**
     * A second package that onAccessibilityEvent treats the same as systemUiPackage when deciding
     * whether to start the toggle search.
     */
    String vivo = "com.vivo.upslide";
    public Utils utils;
    /**
     * Not in pixels: enableControls multiplies it by scaledDensity, so 30 at a scaledDensity of 3
     * gives a 90 px window.
     */
    public int minStatusBarHeight = 30;
    /**
     * Static, so it is shared by every instance; enableControls and the collapse path store
     * minStatusBarHeight in it, while the expand path stores the pixel value from utils.getHeight.
     */
    static int statusBarHeight;
    /**
     * Read at setup and refreshed by the preference listener when key CONTROL_GESTURE changes;
     * when false, a downward drag opens the system quick settings instead of this panel.
     */
    public boolean controlEnabled = true;
    SharedPreferences.OnSharedPreferenceChangeListener listener;
    ControlViewPagerAdapter adapter;
    public StatusBarParentView statusBarView;
    View statusBarParentView;
    WindowManager.LayoutParams localLayoutParams;
    WindowManager manager;
    SharedPreferences preferences;
    PageIndicatorView pageIndicatorView;
    Animation fadeOut, fadeinAndScaleUp, fadeIn;
    public PrefManager prefManager;
    public LockScreenView lockScreenView;
    /**
     * Two whole window flag sets that are swapped in, never combined: flagNormal while only the
     * slim bar or the collapsed view is shown, flagKeyBoard while the lock screen or the expanded
     * panel is shown.
     */
    int flagNormal = 8913704, flagKeyBoard = 8913696;
    TextClock tv_control_center_date, tv_control_center_time;
    RelativeLayout date_parent_layout;
    View controlPanelView;
    MyViewPager viewPager;
    Context mContext;
    private ImageView main_bg;
    /**
     * The one bitmap that both background loaders share; each load replaces it, which is why the
     * fallback path checks showsBitmap before recycling.
     */
    private Bitmap bitmap;
    private LockScreenReceiver mReceiver;
    private MediaController mMediaController;
    private List<MediaController> mMediaControllerList;
    MediaController.Callback mCallback;
    private ActiveSessionsChangedListener mOnActiveSessionsChangedListener;
    private TextView network_tv, network_tv_2;
    private SimSelectController simSelectController;
    /**
     * Filled by utils.getQSIconList, which setupLockScreen posts to run after it returns, so the
     * list can still be empty right after setup.
     */
    public ArrayList<TileInfo> tiles = new ArrayList<>();
    /**
     * Secure setting listing the enabled accessibility services; MContentObserver watches it to
     * notice when this service is switched off.
     */
    public static final Uri ENABLED_ACCESSIBILITY_SERVICES =
            Settings.Secure.getUriFor("enabled_accessibility_services");

    /**
     * Static but reassigned by every constructor; it is registered in setupLockScreen and
     * unregistered in cleanUp.
     */
    private static MContentObserver mContentObserver = null;
    /**
     * Compared with the raw difference of MotionEvent.getY values, so it is in pixels: the finger
     * must move more than 50 px between down and up for the gesture to count as a swipe.
     */
    private static final int SWIPE_THRESHOLD = 50;
    /**
     * Set by expandSystemPanel and cleared by the first matching window event, so each arming
     * starts at most one toggle search.
     */
    public boolean performClick;
    /**
     * While true, systemui window events whose first text equals shadeName are ignored;
     * expandSystemPanel clears it during its own shade opening and restores it 2000 ms later.
     */
    private boolean overrideStock = false;
    private static boolean isMusicPlaying = false;
    private AccessibilityNodeUtil accessibilityNodeUtil;
    /**
     * The shade's accessibility label read from systemui resources in setupLockScreen, with a
     * fixed English fallback when the lookup fails.
     */
    private String shadeName;
    private final Handler handler;
    /**
     * Label passed to AccessibilityNodeUtil.findButtonAndClick by ToggleSearchRunnable to pick the
     * toggle to press in the shade.
     */
    public String buttonName = "wi-fi";
    /**
     * Started when the toggle cannot be found or clicked; when it is null the user only sees a
     * toast.
     */
    public Intent launchIntent = null;
    /**
     * Last package seen in an accessibility event; ToggleSearchRunnable only accepts a window
     * whose root node belongs to this package.
     */
    private String packageName;
    /**
     * The search and its timeout form a pair: runnable retries itself on handler, and
     * removeRunnable cancels it 2000 ms after the triggering event.
     */
    public final Runnable runnable = new ToggleSearchRunnable();
    private final Runnable removeRunnable = new RemoveRunnableCallback();
    /**
     * isSingleClick and isLongClick are set on ACTION_DOWN and flipped by mRunnable after 1000 ms;
     * ACTION_UP reads them to choose between click and long click.
     */
    public boolean isSingleClick;
    public boolean isLongClick;
    /**
     * Y position at ACTION_DOWN, used as the origin of the swipe distance on ACTION_UP.
     */
    float preY;

    public MAccessibilityService() {
        // The no-argument Handler binds to the looper of the constructing thread, which is the
        // main thread for a service, so every post made through it runs on the UI thread.
        handler = new Handler();
        mContentObserver = new MContentObserver(handler);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            if (event.getPackageName() == null) {
                return;
            }
            packageName = event.getPackageName().toString();
            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                // Skips this app's own windows so the overlay cannot trigger a search; when
                // overrideStock is set it also skips systemui events whose first text is the shade
                // label.
                if (packageName != null &&
                        !packageName.equals(getPackageName()) &&
                        !(overrideStock &&
                                systemUiPackage.equals(event.getPackageName().toString()) &&
                                !event.getText().isEmpty() &&
                                shadeName.equals(event.getText().get(0).toString())
                        )) {

                    // performClick is cleared before the callbacks are posted, so further shade
                    // events in the same burst do not queue a second search.
                    if (performClick) {
                        if ((systemUiPackage.equals(packageName) || vivo.equals(packageName))) {
                            performClick = false;
                            packageName = event.getPackageName().toString();
                            // The 620 ms delay gives the system shade time to open before its
                            // window is searched. The RemoveRunnableCallback posted 2000 ms after
                            // the event caps the whole search.
                            handler.postDelayed(runnable, 620);
                            handler.postDelayed(removeRunnable, 2000);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInterrupt() {

    }


    /**
     * Cancels every pending handler callback before clearing accessibilityNodeUtil; a
     * ToggleSearchRunnable that still ran afterwards would fail on its requireNonNull check.
     */
    public final void cleanUp() {
        handler.removeCallbacksAndMessages(null);
        if (accessibilityNodeUtil != null) {
            accessibilityNodeUtil.accessibilityNodeInfoArrayList.clear();
            try {
                // Wrapped because the stored node may be null or already recycled; either way the
                // references are cleared next.
                accessibilityNodeUtil.accessibilityNodeInfo.recycle();
            } catch (Throwable ignored) {
            }
            accessibilityNodeUtil.context = null;
            accessibilityNodeUtil.accessibilityNodeInfo = null;
            accessibilityNodeUtil.sharedPreferences = null;
            accessibilityNodeUtil = null;
        }

        try {
            getContentResolver().unregisterContentObserver(mContentObserver);
        } catch (Throwable ignored) {
        }

    }

    public void closeStatusBar() {
        // Asks the system to collapse the notification shade after a toggle search; the noRespond
        // extra is passed along as it stands.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("noRespond", true));
    }

    @Override
    protected void onServiceConnected() {
        setTheme(R.style.AppTheme);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupLockScreen();
            }
        }, 1000);
        super.onServiceConnected();
    }

    private void setupLockScreen() {
        // prefManager and the fade animations are created first because the click handlers and
        // showHidePanel paths wired below use them.
        prefManager = new PrefManager(MAccessibilityService.this);
        fadeOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_out);
        fadeIn = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in);
        try {
            // Reads the shade label from systemui resources; when the string is absent,
            // getIdentifier returns 0 and getString throws, which is caught and leaves shadeName
            // null for the fallback below.
            Resources systemUiResources = getPackageManager().getResourcesForApplication("com.android.systemui");
            shadeName = systemUiResources.getString(systemUiResources.getIdentifier("accessibility_desc_notification_shade", "string", "com.android.systemui"));
        } catch (Exception ignored) {
        }
        if (shadeName == null) shadeName = "Notification shade.";

        utils = new Utils(this);
        fadeinAndScaleUp = AnimationUtils.loadAnimation(this, R.anim.fade_in_scale_up);
        mContext = this;
        manager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        int currentapiVersion = Build.VERSION.SDK_INT;

        localLayoutParams = new WindowManager.LayoutParams();
        // TYPE_ACCESSIBILITY_OVERLAY exists from API 22, so versions above 21 (LOLLIPOP) use it;
        // older ones use the system error window type.
        localLayoutParams.type = currentapiVersion > Build.VERSION_CODES.LOLLIPOP ?
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        localLayoutParams.gravity = Gravity.TOP;
        localLayoutParams.flags = flagNormal;
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window starts at the full height from utils.getHeight; enableControls and
        // showHidePanel later change this height and push it with updateViewLayout.
        localLayoutParams.height = utils.getHeight(mContext);
        localLayoutParams.format = PixelFormat.TRANSLUCENT;
        // Inflated with no parent, so the window size comes only from localLayoutParams, not from
        // the layout's root attributes.
        statusBarView = (StatusBarParentView) LayoutInflater.from(this).inflate(R.layout.status_bar, null);

        statusBarParentView = statusBarView.findViewById(R.id.statusbar_parent);
        // Drags and taps on the whole status bar area go through onTouchListener.
        initializeGesture(statusBarParentView);
        viewPager = statusBarParentView.findViewById(R.id.control_viewpager);
        pageIndicatorView = statusBarParentView.findViewById(R.id.pageIndicatorView);
        // Keeps pages up to two positions from the current one attached, so the adapter's panel
        // views are not torn down while the user swipes between pages.
        viewPager.setOffscreenPageLimit(2);
        adapter = new ControlViewPagerAdapter(this);
        viewPager.setAdapter(adapter);
        controlPanelView = statusBarView.findViewById(R.id.panelParentView);
        main_bg = statusBarView.findViewById(R.id.main_bg);
        localLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        if (currentapiVersion >= Build.VERSION_CODES.P) {
            localLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        try {
            // A failed addView only shows a toast; setup carries on so the listeners and fields
            // are still filled.
            manager.addView(statusBarView, localLayoutParams);
        } catch (Exception e) {
            Toast.makeText(this, "Unfortunately something didn't work. Please try again or contact the developer.", Toast.LENGTH_LONG).show();
        }
        // Settings icon: leaves the lock screen, opens StartActivity (a new task is required when
        // starting from a service context), then collapses the panel.
        statusBarView.findViewById(R.id.app_setting_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unLockScreen();
                try {
                    startActivity(new Intent(MAccessibilityService.this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                showHidePanel(false, true);
            }
        });

        // The icon and isMusicPlaying flip on every tap before the key is sent, so they follow the
        // taps rather than the player's reported state; HEADSETHOOK toggles play and pause.
        statusBarParentView.findViewById(R.id.play_iv).setOnClickListener(view -> {
            if (isMusicPlaying) {
                ((ImageView) statusBarParentView.findViewById(R.id.play_iv)).setImageResource(R.drawable.ic_play);
                isMusicPlaying = false;
            } else {
                ((ImageView) statusBarParentView.findViewById(R.id.play_iv)).setImageResource(R.drawable.ic_pause);
                isMusicPlaying = true;
            }
            mediaFunction(KeyEvent.KEYCODE_HEADSETHOOK);
        });
        statusBarParentView.findViewById(R.id.prev_iv).setOnClickListener(view -> mediaFunction(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        statusBarParentView.findViewById(R.id.next_iv).setOnClickListener(view -> mediaFunction(KeyEvent.KEYCODE_MEDIA_NEXT));

        // The node helper receives the status bar height and is used by ToggleSearchRunnable to
        // find and press the toggle.
        accessibilityNodeUtil = new AccessibilityNodeUtil(MAccessibilityService.this, utils.getStatusBarHeight(MAccessibilityService.this.getResources()));

        // Posted so the tile list is built after setup returns instead of while the window is
        // being created.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                utils.getQSIconList(mContext, tiles);
            }
        });


        preferences = PreferenceManager.getDefaultSharedPreferences(MAccessibilityService.this);
        // Reacts to two keys only: CONTROL_GESTURE re-reads controlEnabled, WALLPAPER_UPDATED
        // re-applies the date and icon colour.
        listener = (prefs, key) -> {
            if (key.equals("CONTROL_GESTURE"))
                controlEnabled = Constants.getControlEnabled(mContext);
            if (key.equals("WALLPAPER_UPDATED")) {
                updateTopTextAndIconColor();
            }
        };

        SubscriptionManager subscriptionManager = (SubscriptionManager) mContext
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        // updateSimStatus reads the active SIM label from this controller each time the panel
        // expands.
        simSelectController = new SimSelectController(mContext, subscriptionManager);

        preferences.registerOnSharedPreferenceChangeListener(listener);
        controlEnabled = Constants.getControlEnabled(mContext);
        tv_control_center_date = statusBarView.findViewById(R.id.tv_control_center_date);
        tv_control_center_time = statusBarView.findViewById(R.id.tv_control_center_time);
        date_parent_layout = statusBarView.findViewById(R.id.date_parent_layout);
        // getLayoutTransition returns null when the layout defines no transition, so this line
        // needs the date layout to supply one; enabling CHANGING animates the resizes made by
        // expandDateLayout.
        date_parent_layout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        network_tv = statusBarView.findViewById(R.id.network_tv);
        network_tv_2 = statusBarView.findViewById(R.id.network_tv_2);

        lockScreenView = new LockScreenView(statusBarParentView, this);
        // The lock screen view wraps the same overlay and loads its notification list here.
        lockScreenView.initNotifications();
        registerScreenOnOffReceiver();
        // Lets MContentObserver call cleanUp once the service disappears from the enabled list;
        // cleanUp unregisters it again.
        getContentResolver().registerContentObserver(ENABLED_ACCESSIBILITY_SERVICES, false, mContentObserver);
        // Runs last because it writes to tv_control_center_date and the other views looked up just
        // above.
        updateTopTextAndIconColor();

    }

    /**
     * Converts the stored height through scaledDensity: enabled with 30 at scaledDensity 2.75
     * gives (int) 82.5 = 82 px; disabled gives 0 px.
     */
    private void enableControls(boolean enable) {
        if (enable) {
            statusBarHeight = minStatusBarHeight;

        } else {
            statusBarHeight = 0;
        }
        localLayoutParams.height = (int) (statusBarHeight * getResources().
                getDisplayMetrics().scaledDensity);
        manager.updateViewLayout(statusBarParentView, localLayoutParams);
    }

    private void registerScreenOnOffReceiver() {
        // Screen on and off broadcasts are delivered only to receivers registered at runtime, so
        // the receiver is registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        mReceiver = new LockScreenReceiver();
        this.registerReceiver(mReceiver, filter);

    }

    private void openNotificationSettings() {
        utils.startAppNotificationSetting(mContext);
        showHidePanel(false, true);
    }

    private void setBlurBackgroundImage(ImageView main_bg) {
        // Loads the blurred copy saved under imageDirBlr in app-private storage; an IOException
        // while reading falls back to the bundled control_bg image.
        File directory = mContext.getDir("imageDirBlr", Context.MODE_PRIVATE);
        File myImageFileBlr = new File(directory, getString(R.string.backgroundImageName));

        // decodeStream returns null rather than throwing on data it cannot decode, and that null
        // is passed to setImageBitmap, which clears the view.
        if (myImageFileBlr.exists() && myImageFileBlr.canRead()) {
            try (FileInputStream in = new FileInputStream(myImageFileBlr)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.control_bg);
                e.printStackTrace();
            }
            main_bg.setImageBitmap(bitmap);
        } else {
            // The previous bitmap is recycled only on the fallback path, where a bundled drawable
            // replaces it, and only when this view shows it: the other background view may still
            // draw it.
            if (bitmap != null && showsBitmap(main_bg)) {
                bitmap.recycle();
                bitmap = null;
            }
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.control_bg);
            main_bg.setImageBitmap(bitmap);
        }
        // Clearing the flag stops showHidePanel from reloading the blurred image until
        // WALLPAPER_UPDATED is set again.
        Constants.setWallpaperUpdated(mContext, false);
    }

    // True when the view draws the current bitmap.
    private boolean showsBitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() == bitmap;
    }

    //set background image
    private void setBackgroundImage(ImageView main_bg) {
        // Same steps as setBlurBackgroundImage, but it reads the unblurred image from imageDir,
        // falls back to xiaomi_bg when the file is missing, and leaves the wallpaper-updated flag
        // alone.
        File directory = mContext.getDir("imageDir", Context.MODE_PRIVATE);
        File myImageFile = new File(directory, getString(R.string.backgroundImageName));

        if (myImageFile.exists() && myImageFile.canRead()) {
            try (FileInputStream in = new FileInputStream(myImageFile)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.control_bg);
                e.printStackTrace();
            }
            main_bg.setImageBitmap(bitmap);
        } else {
            if (bitmap != null && showsBitmap(main_bg)) {
                bitmap.recycle();
                bitmap = null;
            }
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xiaomi_bg);
            main_bg.setImageBitmap(bitmap);
        }
    }

    private void musicDetail() {
        // mMediaControllerList must already be set by initPlayer or the session listener; a null
        // list throws inside the try and hides the music row like any other failure.
        try {
            // One callback object is created once and reused for every controller that becomes
            // current.
            if (mCallback == null) {
                mCallback = new MyCallback();
            }
            for (MediaController mediaController : mMediaControllerList) {
                // Only a controller whose state is PlaybackState.STATE_PLAYING is picked. The
                // first playing one is used and gets the callback. If none is playing,
                // mMediaController keeps its previous value.
                if (mediaController.getPlaybackState() == null || mediaController.getPlaybackState().getState() != PlaybackState.STATE_PLAYING) {
                    continue;
                }
                this.mMediaController = mediaController;
                setMediaMetadataToView(this.mMediaController.getMetadata());
                this.mMediaController.registerCallback(mCallback);
                return;
            }

        } catch (Throwable th) {
            // Any failure while picking a session hides the whole music row rather than showing
            // stale controls.
            statusBarParentView.findViewById(R.id.music_ll).setVisibility(View.GONE);

        }
    }

    private void initPlayer() {
        try {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);

            // Active sessions are requested on behalf of NotificationService; the system answers
            // only while that notification listener is enabled and otherwise throws, which the
            // catch below turns into a hidden music row.
            ComponentName componentName = new ComponentName(this, NotificationService.class);
            // The previous listener is removed first because initPlayer runs again from
            // setupPlayer and mediaFunction, and each run would otherwise add one more listener.
            if (mOnActiveSessionsChangedListener != null) {
                mediaSessionManager.removeOnActiveSessionsChangedListener(mOnActiveSessionsChangedListener);
            }
            mOnActiveSessionsChangedListener = new ActiveSessionsChangedListener();
            mediaSessionManager.addOnActiveSessionsChangedListener(mOnActiveSessionsChangedListener, componentName);
            // Locks on the service while the list is swapped and the playing session is chosen.
            synchronized (this) {
                mMediaControllerList = mediaSessionManager.getActiveSessions(componentName);
                musicDetail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            statusBarParentView.findViewById(R.id.music_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Called by the system whenever the set of active sessions changes; it replaces the list and
     * picks the playing session again.
     */
    class ActiveSessionsChangedListener implements MediaSessionManager.OnActiveSessionsChangedListener {

        @Override
        public final void onActiveSessionsChanged(List<MediaController> list) {
            synchronized (this) {
                mMediaControllerList = list;
                musicDetail();
            }
        }
    }

    /**
     * Only metadata changes update the view; playback state changes are ignored, so the play icon
     * is never synced from here.
     */
    class MyCallback extends MediaController.Callback {
        public final void onMetadataChanged(MediaMetadata mediaMetadata) {
            setMediaMetadataToView(mediaMetadata);
        }

        public final void onPlaybackStateChanged(PlaybackState playbackState) {
        }

        public final void onSessionDestroyed() {
            super.onSessionDestroyed();
        }
    }

    private void setMediaMetadataToView(MediaMetadata mediaMetadata) {
        // Null metadata is ignored, and an empty or missing title keeps the previous text in
        // music_tv.
        if (mediaMetadata != null) {
            try {
                String title = mediaMetadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                if (title != null && !title.isEmpty()) {
                    ((TextView) statusBarParentView.findViewById(R.id.music_tv)).setText(title);
                }
            } catch (Exception e) {
                e.printStackTrace();
                statusBarParentView.findViewById(R.id.music_ll).setVisibility(View.GONE);

            }
        }
    }

    /**
     * Sets up the session on first use; if no session was playing at that point, mMediaController
     * stays null and the key is dropped silently.
     */
    void mediaFunction(int keyCode) {
        if (mMediaController == null) {
            initPlayer();
        }
        if (mMediaController != null) {
            // A press is a DOWN event followed by an UP event with the same key code and repeat 0,
            // each stamped with the current uptime like a physical button.
            long timeNow = SystemClock.uptimeMillis();
            mMediaController.dispatchMediaButtonEvent(new KeyEvent(timeNow, timeNow, KeyEvent.ACTION_DOWN, keyCode, 0));
            timeNow = SystemClock.uptimeMillis();
            mMediaController.dispatchMediaButtonEvent(new KeyEvent(timeNow, timeNow, KeyEvent.ACTION_UP, keyCode, 0));
        }
    }

    private void setupPlayer() {

        // utils.isMusicActive decides whether the music row is shown, and sessions are only
        // queried when music is active.
        isMusicPlaying = utils.isMusicActive();

        if (isMusicPlaying) {
            statusBarParentView.findViewById(R.id.music_ll).setVisibility(View.VISIBLE);
            ((ImageView) statusBarParentView.findViewById(R.id.play_iv)).setImageResource(R.drawable.ic_pause);
            initPlayer();
        } else {
            statusBarParentView.findViewById(R.id.music_ll).setVisibility(View.GONE);

            ((ImageView) statusBarParentView.findViewById(R.id.play_iv)).setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // An extra value of 0 asks the service to turn itself off; disableSelf exists from API
            // 24, and a null intent or a refused request is ignored.
            if (intent.getIntExtra("com.control.center.intent.MESSAGE", -1) == 0) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        disableSelf();
                } catch (SecurityException ignored) {
                }
            }
        } catch (Exception ignored) {
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void initializeGesture(View view) {
        // Replaces any touch listener already on the view, so that view gets its click and
        // long-click only through onTouchListener.
        view.setOnTouchListener(onTouchListener);
    }


    /**
     * A separate handler for the long-press timer, so removing mRunnable never touches the
     * toggle-search callbacks on handler.
     */
    public final Handler mHandler = new Handler();
    /**
     * Runs only when the finger stays down for 1000 ms; it turns a pending tap into a long click.
     */
    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            isSingleClick = false;
            isLongClick = true;
        }
    };
    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // Example: down at y 100, up at y 180 gives +80 > 50, so the panel expands, or quick
        // settings open when controlEnabled is false; up at y 20 gives -80 and collapses it; up at
        // y 130 gives +30, a tap. Every event is consumed.
        public boolean onTouch(View view, MotionEvent event) {
            float y;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Starts the long-press timer; ACTION_UP cancels it, so a lift within 1000 ms
                    // keeps isSingleClick true.
                    mHandler.postDelayed(mRunnable, 1000);
                    isSingleClick = true;
                    isLongClick = false;
                    preY = event.getY();


                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_UP:
                    mHandler.removeCallbacks(mRunnable);
                    y = event.getY() - preY;
                    if (Math.abs(y) > SWIPE_THRESHOLD) {
                        if (y > 0) {
                            if (!controlEnabled) {
                                MAccessibilityService.this.performGlobalAction(
                                        AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
                            } else {
                                showHidePanel(true, false);
                            }
                            // Returns early so the collapse call below runs only for upward
                            // swipes.
                            return true;
                        }

                        showHidePanel(false, false);

                    } else {
                        // A long click clears isSingleClick first, so a single gesture never fires
                        // both performLongClick and performClick.
                        if (isLongClick) {

                            isSingleClick = false;
                            view.performLongClick();
                        }
                        if (isSingleClick) {

                            view.performClick();
                        }
                    }

                    break;
                default:
                    break;
            }
            return true;
        }
    };

    public void expandSystemPanel() {
        // overrideStock is cleared during the shade opening so that the shade's own event is not
        // filtered out, and performClick arms the next matching event to start
        // ToggleSearchRunnable.
        boolean wasOverrideStock = overrideStock;
        overrideStock = false;
        performClick = true;
        // On Xiaomi devices the overlay is hidden, home is pressed and a synthetic downward swipe
        // pulls the shade; upDownGesture shows the overlay again 1000 ms after the swipe
        // completes.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            statusBarView.setVisibility(View.GONE);
            performGlobalAction(GLOBAL_ACTION_HOME);
            upDownGesture(false);
        } else {
            performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
        }
        if (wasOverrideStock) {
            // The old filter setting comes back after 2000 ms, the same span removeRunnable gives
            // the search.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    overrideStock = true;
                }
            }, 2000);
        }

    }

    public void upDownGesture(boolean upSwipe) {
        // dispatchGesture and GestureDescription exist from API 24, so older devices perform no
        // gesture here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            GestureDescription.Builder gestureBuilder = new GestureDescription.Builder();
            Path path = new Path();
            // Example on a 1080 x 2400 screen: x = 540 + 270 = 810, topY = 600 and bottomY = 1800,
            // so the stroke runs down the right-hand part of the screen across half its height.
            float topY = (float) ((displayMetrics.heightPixels) * 0.25);
            float bottomY = (float) ((displayMetrics.heightPixels) * 0.75);
            int x = (displayMetrics.widthPixels / 2) + (displayMetrics.widthPixels / 4);

            if (upSwipe) {

                path.moveTo(x, bottomY);
                path.lineTo(x, topY);
            } else {
                path.moveTo(x, topY);
                path.lineTo(x, bottomY);
            }
            // The stroke starts 100 ms after dispatch and lasts 50 ms, a quick flick.
            GestureDescription.StrokeDescription strokeDescription = new GestureDescription.StrokeDescription(path, 100, 50);
            gestureBuilder.addStroke(strokeDescription);

            dispatchGesture(gestureBuilder.build(), new GestureResultCallback() {
                @Override
                public void onCompleted(GestureDescription gestureDescription) {
                    // With a null handler argument this callback runs on the main thread; the
                    // overlay is shown again 1000 ms after the gesture ends, giving the shade time
                    // to open first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            statusBarView.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                    super.onCompleted(gestureDescription);
                }
            }, null);

        }
    }

    private void expandDateLayout(boolean isExpand) {
        // Rules are changed on the existing params objects; setLayoutParams is then called on the
        // date view, the date container and the network label so the new rules and height are laid
        // out.
        ViewGroup.LayoutParams lp = date_parent_layout.getLayoutParams();
        RelativeLayout.LayoutParams params_time = (RelativeLayout.LayoutParams) tv_control_center_time.getLayoutParams();
        RelativeLayout.LayoutParams params_date = (RelativeLayout.LayoutParams) tv_control_center_date.getLayoutParams();
        RelativeLayout.LayoutParams params_network = (RelativeLayout.LayoutParams) network_tv.getLayoutParams();
        // Expanded: date and time are centred, the time text grows, and the container takes the
        // fixed expand_date_height dimension.
        if (isExpand) {
            params_date.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params_time.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            params_time.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params_network.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tv_control_center_time.setTextSize(40);
            tv_control_center_date.setTextSize(14);

            lp.height = (int) mContext.getResources().getDimension(R.dimen.expand_date_height);

        } else {
            // Collapsed: the time returns to the top of its parent, the network label follows the
            // time in both left-to-right and right-to-left layouts, and the container wraps its
            // content.
            params_date.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params_time.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params_time.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params_network.addRule(RelativeLayout.RIGHT_OF, R.id.tv_control_center_time);
            params_network.addRule(RelativeLayout.END_OF, R.id.tv_control_center_time);
            params_network.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tv_control_center_date.setTextSize(30);
            tv_control_center_time.setTextSize(14);
        }
        date_parent_layout.setLayoutParams(lp);
        tv_control_center_date.setLayoutParams(params_date);
        network_tv.setLayoutParams(params_network);

    }

    private void updateTopTextAndIconColor() {
        // One colour from Constants.getDateTimeColor is applied to the date, time, network and
        // battery texts and the top icons, in both the _2 and the plain copies of each view, and
        // is also handed to utils.setDateColor.
        int color = Constants.getDateTimeColor(mContext);
        utils.setDateColor(color);
        tv_control_center_date.setTextColor(color);
        ((TextView) (statusBarView.findViewById(R.id.tv_control_center_date_2))).setTextColor(color);
        ((TextView) (statusBarView.findViewById(R.id.tv_control_center_time))).setTextColor(color);
        ((TextView) statusBarView.findViewById(R.id.tv_control_center_time_2)).setTextColor(color);

        ((TextView) statusBarView.findViewById(R.id.network_tv)).setTextColor(color);
        ((TextView) statusBarView.findViewById(R.id.network_tv_2)).setTextColor(color);

        ((TextView) statusBarView.findViewById(R.id.battery_level_tv)).setTextColor(color);
        ((TextView) statusBarView.findViewById(R.id.battery_level_tv_2)).setTextColor(color);

        ((ImageView) statusBarView.findViewById(R.id.top_alarm_iv)).setColorFilter(color);
        ((ImageView) statusBarView.findViewById(R.id.top_alarm_iv_2)).setColorFilter(color);

        ((ImageView) statusBarView.findViewById(R.id.top_nfc_iv)).setColorFilter(color);
        ((ImageView) statusBarView.findViewById(R.id.top_nfc_iv_2)).setColorFilter(color);

        ((ImageView) statusBarView.findViewById(R.id.top_dnd_iv)).setColorFilter(color);
        ((ImageView) statusBarView.findViewById(R.id.top_dnd_iv_2)).setColorFilter(color);

        ((ImageView) statusBarView.findViewById(R.id.top_wifi_iv)).setColorFilter(color);
        ((ImageView) statusBarView.findViewById(R.id.top_wifi_iv_2)).setColorFilter(color);

        ((ImageView) statusBarView.findViewById(R.id.top_data_iv)).setColorFilter(color);
        ((ImageView) statusBarView.findViewById(R.id.top_data_iv_2)).setColorFilter(color);

        ((ImageView) statusBarView.findViewById(R.id.app_setting_iv)).setColorFilter(color);


    }

    private void updateTileColors() {
        // Tiles are recoloured each time the panel is shown; the tint is the wallpaper colour when
        // material colour is enabled, otherwise prefManager's default.
        updateTopTextAndIconColor();
        int tintColor;
        if (Constants.isUseMaterialColor(mContext)) {
            tintColor = Constants.getWallpaperColor(mContext);
        } else {
            tintColor = prefManager.getDefaultColor();
        }

        // Each panel is null-checked separately because the adapter may not have created its pages
        // yet.
        if (adapter != null && adapter.mPanelViewOne != null) {
            adapter.mPanelViewOne.utils.setTileColor(tintColor,
                    prefManager.getWifiDefaultColor(),
                    prefManager.getTorchDefaultColor(),
                    prefManager.getDataDefaultColor());
        }
        if (adapter != null && adapter.mPanelViewTwo != null) {
            adapter.mPanelViewTwo.utils.setTileColor(tintColor,
                    prefManager.getWifiDefaultColor(),
                    prefManager.getTorchDefaultColor(),
                    prefManager.getDataDefaultColor());
        }
    }

    private void updateSimStatus() {
        // The label is compared case-insensitively with "No Permission" and "Sim 1", and both
        // labels are hidden in either case; any other value is shown as getActiveSim returns it,
        // in its original case.
        String network = simSelectController.getActiveSim().toLowerCase();

        if (network.equalsIgnoreCase("No Permission") || network.equalsIgnoreCase("Sim 1")) {
            network_tv.setVisibility(View.INVISIBLE);
            network_tv_2.setVisibility(View.INVISIBLE);

        } else {
            network_tv.setVisibility(View.VISIBLE);
            network_tv_2.setVisibility(View.VISIBLE);
            network_tv.setText(simSelectController.getActiveSim());
            network_tv_2.setText(simSelectController.getActiveSim());
        }

    }


    public void unLockScreen() {

        // With neither a passcode nor a pattern set, the overlay fades and hides with sound and
        // vibration; otherwise the code entry area is shown through downLayoutVisible and the
        // overlay stays.
        if (!MySettings.getPasscodeEnable(mContext) && !MySettings.getPatternEnable(mContext)) {
            statusBarParentView.findViewById(R.id.statusbar_parent).startAnimation(fadeOut);
            statusBarParentView.setVisibility(View.GONE);
            utils.playSound();
            utils.vibrate();
        } else {
            downLayoutVisible();
        }
    }

    private void setFlagKeyBoard(boolean isNotHide) {
        // The flags are replaced whole and pushed to the window manager at once, so the window's
        // input behaviour changes together with what is on screen.
        if (isNotHide)
            localLayoutParams.flags = flagKeyBoard;
        else
            localLayoutParams.flags = flagNormal;
        if (statusBarParentView != null)
            manager.updateViewLayout(statusBarParentView, localLayoutParams);

    }

    public void showHideLockScreen(boolean isShow) {
        // Showing: flags switch first, notifications appear either as a list or as an icon row per
        // setting, then profile, background image and media row are refreshed before the overlay
        // becomes visible.
        setFlagKeyBoard(isShow);
        if (isShow) {
            if (MySettings.getShowNotifications(mContext)) {
                lockScreenView.rv_notifications.setVisibility(View.VISIBLE);
                lockScreenView.rv_notifications_icon.setVisibility(View.GONE);

            } else {
                lockScreenView.rv_notifications.setVisibility(View.GONE);
                lockScreenView.rv_notifications_icon.setVisibility(View.VISIBLE);

            }
            statusBarParentView.findViewById(R.id.topView).setVisibility(View.VISIBLE);
            lockScreenView.updateProfileInfo();
            setBackgroundImage(statusBarParentView.findViewById(R.id.main_bg));
            setupPlayer();
            statusBarParentView.setVisibility(View.VISIBLE);


            // Only refreshes the first panel's top icons, and only once the adapter has created
            // that panel.
            if (adapter.mPanelViewOne != null)
                adapter.mPanelViewOne.setTopIcon2State();

        } else {
            statusBarParentView.findViewById(R.id.statusbar_parent).startAnimation(fadeOut);
            statusBarParentView.setVisibility(View.GONE);
        }
    }

    public void downLayoutVisible() {
        // Acts only while downView is hidden, so repeated calls do not restart the fade-in or
        // reload the blurred background.
        if (statusBarParentView.findViewById(R.id.downView).getVisibility() == View.GONE) {

            statusBarParentView.findViewById(R.id.topView).setVisibility(View.GONE);
            statusBarParentView.findViewById(R.id.rl_date_time).setVisibility(View.GONE);
            statusBarParentView.findViewById(R.id.downView).setVisibility(View.VISIBLE);
            statusBarParentView.findViewById(R.id.downView).startAnimation(fadeIn);
            // When both are enabled, the pattern wins, because it is checked first.
            if (MySettings.getPatternEnable(mContext)) {
                statusBarParentView.findViewById(R.id.pattern_view).setVisibility(View.VISIBLE);
                statusBarParentView.findViewById(R.id.pin_layout).setVisibility(View.GONE);
            } else if (MySettings.getPasscodeEnable(mContext)) {
                statusBarParentView.findViewById(R.id.pin_layout).setVisibility(View.VISIBLE);
                statusBarParentView.findViewById(R.id.pattern_view).setVisibility(View.GONE);
            }
            setBlurBackgroundImage(main_bg);
        }
    }

    public void downClear() {
        // Reverses downLayoutVisible: the date, time and top area come back and the background
        // returns to the unblurred image.
        statusBarParentView.findViewById(R.id.rl_date_time).setVisibility(View.VISIBLE);
        statusBarParentView.findViewById(R.id.topView).startAnimation(fadeIn);
        statusBarParentView.findViewById(R.id.downView).setVisibility(View.GONE);
        statusBarParentView.findViewById(R.id.topView).setVisibility(View.VISIBLE);
        setBackgroundImage(main_bg);
    }

    public void clearAll() {
        // Resets the lower area so the next showing starts with date and time visible, then fades
        // and hides the whole overlay.
        statusBarParentView.findViewById(R.id.rl_date_time).setVisibility(View.VISIBLE);
        statusBarParentView.findViewById(R.id.downView).setVisibility(View.GONE);
        statusBarParentView.findViewById(R.id.statusbar_parent).startAnimation(fadeOut);
        statusBarParentView.setVisibility(View.GONE);
    }

    /**
     * The work is posted to the main thread so it runs after the current touch or click handling;
     * any pending wallpaper change is applied to the panel's control_bg 100 ms later.
     */
    public void showHidePanel(final boolean isExpand, final boolean allowFadeAnim) {

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (Constants.isWallpaperUpdated(mContext)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setBlurBackgroundImage((ImageView) controlPanelView.findViewById(R.id.control_bg));
                        }
                    }, 100);
                }
                // Expanding an already visible panel does nothing more, not even the colour
                // refresh below.
                if (isExpand && controlPanelView.getVisibility() == View.VISIBLE) {
                    return;
                }
                updateTileColors();
                // Expand path: hide the lock screen, refresh the SIM label, give the window the
                // full height, enlarge the date block, animate the pager to expand_hight, then
                // show the panel and start its animations 100 ms later.
                if (isExpand) {
                    LinearLayout.LayoutParams vpParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                    statusBarParentView.findViewById(R.id.lock_screen_view).setVisibility(View.GONE);
                    updateSimStatus();
                    statusBarHeight = utils.getHeight(mContext);
                    localLayoutParams.height = statusBarHeight;
                    expandDateLayout(true);
                    adapter.mPanelViewOne.setFullExpand(true);
                    vpParams.height = (int) getResources().getDimension(R.dimen.expand_hight);
                    adapter.mPanelViewOne.utils.
                            animateViewHeight(viewPager, getResources().getDimensionPixelSize(R.dimen.expand_hight));

                    statusBarView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            controlPanelView.setVisibility(View.VISIBLE);
                            // The delayed runnable checks both panels again, since they may still
                            // be missing when it fires.
                            if (adapter != null && adapter.mPanelViewOne != null && adapter.mPanelViewTwo != null) {
                                adapter.mPanelViewOne.setFullExpand(true);
                                adapter.mPanelViewOne.updateButtonStates();
                                adapter.mPanelViewTwo.updateButtonStates();
                                adapter.mPanelViewOne.startPanelUpperAnimations();
                                adapter.mPanelViewOne.startPanelLowerAnimations();
                            }
                        }
                    }, 100);

                    // The expanded panel uses the same flag set as the lock screen while it is
                    // open.
                    localLayoutParams.flags = flagKeyBoard;

                    if (statusBarParentView != null) {
                        manager.updateViewLayout(statusBarParentView, localLayoutParams);
                        statusBarParentView.setVisibility(View.VISIBLE);

                    }

                } else {
                    // A collapse request while the panel is already hidden means the user is
                    // leaving the lock screen, so it unlocks instead.
                    if (controlPanelView.getVisibility() == View.INVISIBLE) {
                        unLockScreen();
                        return;
                    }

                    statusBarParentView.findViewById(R.id.lock_screen_view).setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(0);
                    expandDateLayout(false);
                    if (adapter != null && adapter.mPanelViewOne != null)
                        adapter.mPanelViewOne.utils.
                                animateViewHeight(viewPager, getResources().getDimensionPixelSize(R.dimen.collapse_hight));

                    statusBarView.findViewById(R.id.error_text).setVisibility(View.GONE);
                    // Only the stored height is reset here; the window keeps its current height in
                    // localLayoutParams.
                    statusBarHeight = minStatusBarHeight;

                    controlPanelView.setVisibility(View.INVISIBLE);
                    // The normal flags return 300 ms after the panel is hidden, once the pager's
                    // collapse animation has had time to run.
                    controlPanelView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.mPanelViewOne.setFullExpand(false);
                            localLayoutParams.flags = flagNormal;
                            if (statusBarParentView != null)
                                manager.updateViewLayout(statusBarParentView, localLayoutParams);
                        }
                    }, 300);


                }
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFontSize(newConfig);
    }

    public final void updateFontSize(Configuration config) {
        // Caps the font scale: with a user scale of 1.5 and a density of 2.75, fontScale becomes
        // 1.3 and scaledDensity 1.3 × 2.75 = 3.575; scales of 1.3 or less change nothing.
        if (config.fontScale > 1.3f) {
            config.fontScale = 1.3f;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = config.fontScale * metrics.density;
            getResources().updateConfiguration(config, metrics);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in setupLockScreen and initPlayer; all steps share one
        // try, so an exception in one step skips the steps after it.
        try {
            if (adapter != null && adapter.mPanelViewOne != null && adapter.mPanelViewTwo != null) {
                adapter.mPanelViewOne.doCleanUp();
                adapter.mPanelViewTwo.doCleanUp();
            }
            if (manager != null && statusBarParentView != null) {
                // The null checks cover a service destroyed within its first second, before
                // setupLockScreen has run.
                manager.removeView(statusBarParentView);
            }
            if (preferences != null && listener != null) {
                preferences.unregisterOnSharedPreferenceChangeListener(listener);
            }
            if (mReceiver != null) {
                this.unregisterReceiver(mReceiver);
            }
            if (mOnActiveSessionsChangedListener != null) {
                ((MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE))
                        .removeOnActiveSessionsChangedListener(mOnActiveSessionsChangedListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void setNotificationListVisibility(boolean isListening) {
    }

    /**
     * Runs on the handler passed to the constructor, which is the main thread.
     */
    public class MContentObserver extends ContentObserver {
        public MContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only a change to the enabled-services setting matters, and cleanup runs once this
            // service no longer appears there.
            if (ENABLED_ACCESSIBILITY_SERVICES.equals(uri)) {
                if (!Constants.checkAccessibilityEnabled(MAccessibilityService.this)) {
                    cleanUp();
                }
            }
        }
    }

    // Looks for the root node of the tracked package's window and clicks the matching toggle; retries until it appears.
    public class ToggleSearchRunnable implements Runnable {

        @Override
        public void run() {

            // Reads the field into a local first; requireNonNull stops the search at once if
            // cleanUp has already cleared it.
            AccessibilityNodeUtil accessibilityNodeUtil = MAccessibilityService.this.accessibilityNodeUtil;
            // getWindows returns an empty list unless the service is configured to retrieve
            // interactive windows; the loop then ends with a null root and a retry is scheduled.
            List<AccessibilityWindowInfo> windows = MAccessibilityService.this.getWindows();
            Objects.requireNonNull(accessibilityNodeUtil);
            AccessibilityNodeInfo accessibilityNodeInfo = null;
            Iterator<AccessibilityWindowInfo> it = windows.iterator();
            while (true) {
                // Reset on each pass, so reaching the end of the list leaves null instead of the
                // last root that did not match.
                accessibilityNodeInfo = null;
                if (!it.hasNext()) {
                    break;
                }
                AccessibilityWindowInfo accessibilityWindowInfo = it.next();
                // Overlay windows, this service's own included, never hold the shade, so they are
                // only recycled.
                if (accessibilityWindowInfo.getType() == AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY) {
                    accessibilityWindowInfo.recycle();
                } else {
                    try {
                        AccessibilityNodeInfo root = accessibilityWindowInfo.getRoot();

                        // The window info is recycled right after its root is taken; the root node
                        // stays usable until it is recycled below.
                        accessibilityWindowInfo.recycle();
                        accessibilityNodeInfo = root;
                    } catch (Exception ignored) {
                    }
                    if (accessibilityNodeInfo != null && accessibilityNodeInfo.getPackageName().equals(packageName)) {

                        break;
                    }
                }
            }
            if (accessibilityNodeInfo != null) {
                // findButtonAndClick returns whether a toggle matching buttonName was found and
                // pressed in the shade's node tree.
                boolean findButtonAndClick = accessibilityNodeUtil.findButtonAndClick(accessibilityNodeInfo, new NodeCheckerForSwitch(accessibilityNodeUtil), MAccessibilityService.this.buttonName);

                // Once the shade window is found, the timeout is cancelled and the shade closed,
                // whether or not the click worked.
                accessibilityNodeInfo.recycle();
                handler.removeCallbacks(removeRunnable);
                closeStatusBar();

                // Fallback when no toggle was pressed: collapse this panel and open launchIntent,
                // or show a toast when there is none or it cannot start.
                if (!findButtonAndClick) {

                    showHidePanel(false, true);
                    if (launchIntent != null) {
                        try {
                            MAccessibilityService.this.startActivity(launchIntent);
                        } catch (Exception e) {
                            Toast.makeText(MAccessibilityService.this, "No setting found", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MAccessibilityService.this, "No setting found", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }

            // No matching window was found yet, so this retries every 50 ms. The
            // RemoveRunnableCallback posted 2000 ms after the first try stops it, so with the 620
            // ms start delay that gives roughly 28 attempts before giving up silently.
            handler.postDelayed(this, 50);
        }
    }

    /**
     * Removes a pending retry only; a search that is already running finishes, and the shade is
     * left as it is.
     */
    public class RemoveRunnableCallback implements Runnable {
        public void run() {
            handler.removeCallbacks(runnable);
        }
    }
}
