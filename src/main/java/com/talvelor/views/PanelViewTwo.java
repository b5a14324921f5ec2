/*
 * Builds and drives the second control-panel page inside the accessibility service: it creates one
 * controller per built-in toggle, attaches click, long-click and gesture handling to every tile of
 * controlsView, and paints each icon from controller state. The eight system-tile slots are filled
 * from the service's tiles list two seconds after each updateButtonStates call. Clicks either
 * start a controller's intent, launch an app by package, toggle sync directly, or go through
 * openTileWithLabel. On API 28 and later, openTileWithLabel stores a button name and intent on the
 * service and expands the system panel. Most click paths end by calling
 * onPanelItemClickListner.onItemClicked(false, true).
 */
package com.talvelor.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.airbnb.lottie.LottieAnimationView;
import com.talvelor.Controllers.AlarmsController;
import com.talvelor.Controllers.BatterySaverController;
import com.talvelor.Controllers.DarkModeController;
import com.talvelor.Controllers.DataSyncController;
import com.talvelor.Controllers.DataUsageController;
import com.talvelor.Controllers.NFCController;
import com.talvelor.Controllers.ScreenCastController;
import com.talvelor.Controllers.ScreenRecordController;
import com.talvelor.Controllers.ScreenShotController;
import com.talvelor.Controllers.ScreenTimoutController;
import com.talvelor.Controllers.StillCameraController;
import com.talvelor.Controllers.ZenModeController;
import com.talvelor.R;
import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.OnPanelItemClickListner;
import com.talvelor.utils.Constants;
import com.talvelor.utils.Utils;

import java.util.ArrayList;

/**
 * One instance serves as both the click and the long-click listener for every tile, and onClick
 * and onLongClick tell the tiles apart by view id.
 */
public class PanelViewTwo implements View.OnClickListener, View.OnLongClickListener {

    private final Context context;
    private BatterySaverController batterySaverController;
    private ScreenRecordController screenRecordController;
    private ScreenShotController screenShotController;
    private StillCameraController stillCameraController;
    private ScreenCastController screenCastController;
    private AlarmsController alarmsController;
    private DarkModeController darkModeController;
    private DataUsageController dataUsageController;
    private DataSyncController dataSyncController;
    private NFCController nfcController;
    private ZenModeController zenModeController;
    private ScreenTimoutController screenTimoutController;
    /**
     * Holds the eight slot layouts a to h in that order, so list index i matches tiles index i. It
     * stays empty until the first delayed setSystemTileImageAndText run, and that run is also what
     * gives slots a to h their click listeners, so animateSystemTileBG can only be reached once
     * the list is filled.
     */
    private ArrayList<RelativeLayout> systemTiles = new ArrayList<>();
    public final View controlsView;
    /**
     * Taken from the service rather than built here, so icon state calls go through the service's
     * own Utils instance.
     */
    public Utils utils;
    OnPanelItemClickListner onPanelItemClickListner;


    /**
     * The context must be an MAccessibilityService; the cast runs right away, so any other Context
     * throws ClassCastException here. Controllers and listeners are not set up until initView is
     * called.
     */
    public PanelViewTwo(View controlsView, Context context, OnPanelItemClickListner onPanelItemClickListner) {
        this.controlsView = controlsView;
        this.context = context;
        utils = ((MAccessibilityService) context).utils;
        this.onPanelItemClickListner = onPanelItemClickListner;
    }


    /**
     * Each controller gets the same service context. They must exist before updateButtonStates and
     * the click handlers run, because those call getState, getIntent and other methods on them
     * without null checks.
     */
    private void setControllers() {
        alarmsController = new AlarmsController(context);
        batterySaverController = new BatterySaverController(context);
        darkModeController = new DarkModeController(context);
        dataUsageController = new DataUsageController(context);
        screenCastController = new ScreenCastController(context);
        screenRecordController = new ScreenRecordController(context);
        screenShotController = new ScreenShotController(context);
        dataSyncController = new DataSyncController(context);
        nfcController = new NFCController(context);
        stillCameraController = new StillCameraController(context);
        screenTimoutController = new ScreenTimoutController(context);
        zenModeController = new ZenModeController(context);
    }

    /**
     * The order matters: controllers are built first because updateButtonStates, called last,
     * reads their states. Listeners are attached before the icons are painted.
     */
    public void initView() {
        setControllers();
        setTouchListeners();
        setClickListeners();
        setOnLongClickListener();
        updateButtonStates();
    }


    public void doCleanUp() {

    }

    /**
     * The SRC_IN filter is applied to the drawable passed in and that same object is returned, so
     * every holder of that drawable sees the tint.
     */
    public Drawable setColor(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Maps service tiles onto the eight fixed slots and sets up the four app-launch tiles i to l.
     * Child 0 of each slot must be a LottieAnimationView and child 1 a TextView, otherwise the
     * casts throw.
     */
    private void setSystemTileImageAndText() {

        // Clearing first keeps the list at exactly eight entries, because a new delayed run is
        // posted every time updateButtonStates is called.
        systemTiles.clear();
        systemTiles.add(controlsView.findViewById(R.id.system_title_a_ll));
        systemTiles.add(controlsView.findViewById(R.id.system_title_b_ll));
        systemTiles.add(controlsView.findViewById(R.id.system_title_c_ll));
        systemTiles.add(controlsView.findViewById(R.id.system_title_d_ll));
        systemTiles.add(controlsView.findViewById(R.id.system_title_e_ll));
        systemTiles.add(controlsView.findViewById(R.id.system_title_f_ll));
        systemTiles.add(controlsView.findViewById(R.id.system_title_g_ll));
        systemTiles.add(controlsView.findViewById(R.id.system_title_h_ll));


        // Only as many slots as there are tiles are filled. With 5 tiles, slots 0 to 4 are filled
        // and shown, and slots 5 to 7 are hidden. Tiles after the eighth are never shown.
        for (int i = 0; i < 8; i++) {
            if (i < ((MAccessibilityService) context).tiles.size()) {
                String label = ((MAccessibilityService) context).tiles.get(i).label;
                Drawable drawable = ((MAccessibilityService) context).tiles.get(i).drawable;
                // The match ignores case, so a label such as "Focus mode" gets the focus
                // animation. Focus is checked before bedtime, so a label containing both words
                // gets the focus animation.
                if (label.toLowerCase().contains("focus")) {
                    ((LottieAnimationView) systemTiles.get(i).getChildAt(0)).setAnimation(R.raw.focus);
                    utils.setLottieViewState(((LottieAnimationView) systemTiles.get(i).getChildAt(0)), "end", "end", ((MAccessibilityService) context).tiles.get(i).isEnabled);
                } else if (label.toLowerCase().contains("bedtime")) {
                    ((LottieAnimationView) systemTiles.get(i).getChildAt(0)).setAnimation(R.raw.bedtime);
                    utils.setLottieViewState(((LottieAnimationView) systemTiles.get(i).getChildAt(0)), "end", "end", ((MAccessibilityService) context).tiles.get(i).isEnabled);
                } else {
                    // The tile's own drawable object is tinted in place with the off colour, and
                    // the tinted object is set on the icon.
                    drawable.setColorFilter(context.getResources().getColor(R.color.off_button), PorterDuff.Mode.SRC_IN);
                    ((LottieAnimationView) systemTiles.get(i).getChildAt(0)).setImageDrawable(drawable);
                }

                ((TextView) systemTiles.get(i).getChildAt(1)).setText(((MAccessibilityService) context).tiles.get(i).label);
                ((TextView) systemTiles.get(i).getChildAt(1)).setTextColor(context.getColor(R.color.on_button));
                // Slots get a click listener only when they hold a tile. This keeps the
                // tiles.get(i) lookups in onClick within the list size for slots that are shown.
                systemTiles.get(i).setOnClickListener(this);
                systemTiles.get(i).setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the slot's space in the layout, so the remaining slots do not
                // shift position.
                systemTiles.get(i).setVisibility(View.INVISIBLE);
            }

        }

        // Tiles i to l take clicks no matter how many service tiles exist. Their launch packages
        // come from Constants when they are clicked.
        controlsView.findViewById(R.id.system_title_i_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.system_title_j_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.system_title_k_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.system_title_l_ll).setOnClickListener(this);


        // All four app-launch icons are drawn in the off colour. Only the icon colour is set here,
        // and their text is left as it is.
        utils.setLottieAnimColor(controlsView.findViewById(R.id.system_title_i_iv), context.getResources().getColor(R.color.off_button));
        utils.setLottieAnimColor(controlsView.findViewById(R.id.system_title_j_iv), context.getResources().getColor(R.color.off_button));
        utils.setLottieAnimColor(controlsView.findViewById(R.id.system_title_k_iv), context.getResources().getColor(R.color.off_button));
        utils.setLottieAnimColor(controlsView.findViewById(R.id.system_title_l_iv), context.getResources().getColor(R.color.off_button));


    }

    /**
     * The two fixed app tiles with package-name launches are in this list but get no long-click
     * listener, so a long press on them does not reach onLongClick.
     */
    private void setClickListeners() {
        controlsView.findViewById(R.id.alarm_clock_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.battery_saver_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.dark_mode_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.data_saver_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.screen_cast_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.youtube_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.screenshot_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.sync_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.nfc_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.still_camera_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.screen_time_out_ll).setOnClickListener(this);
        controlsView.findViewById(R.id.whatsapp_ll).setOnClickListener(this);

    }

    /**
     * Icons whose state can be read use the "start","mid" pair with true when on and the
     * "mid","end" pair with false when off. Action-only tiles get a fixed pair with false.
     */
    public void updateButtonStates() {
        utils.setLottieViewState(controlsView.findViewById(R.id.alarm_clock_iv), "end", "end", false);
        if (batterySaverController.getState()) {
            utils.setLottieViewState(controlsView.findViewById(R.id.battery_saver_iv), "start", "mid", true);
        } else {
            utils.setLottieViewState(controlsView.findViewById(R.id.battery_saver_iv), "mid", "end", false);
        }

        if (darkModeController.getState()) {
            utils.setLottieViewState(controlsView.findViewById(R.id.dark_mode_iv), "start", "mid", true);
        } else {
            utils.setLottieViewState(controlsView.findViewById(R.id.dark_mode_iv), "mid", "end", false);
        }

        if (dataUsageController.getState()) {
            utils.setLottieViewState(controlsView.findViewById(R.id.data_saver_iv), "start", "mid", true);
        } else {
            utils.setLottieViewState(controlsView.findViewById(R.id.data_saver_iv), "mid", "end", false);
        }


        // Screen cast, screenshot and still camera have no readable state, so each one always
        // shows the same fixed idle pair.
        utils.setLottieViewState(controlsView.findViewById(R.id.screen_cast_iv), "mid", "end", false);
        utils.setLottieViewState(controlsView.findViewById(R.id.screenshot_iv), "end", "end", false);
        utils.setLottieViewState(controlsView.findViewById(R.id.still_camera_iv), "start", "end", false);

        if (dataSyncController.getState()) {
            utils.setLottieViewState(controlsView.findViewById(R.id.sync_iv), "start", "mid", true);

        } else {
            utils.setLottieViewState(controlsView.findViewById(R.id.sync_iv), "mid", "end", false);

        }


        if (nfcController.getState()) {
            utils.setLottieViewState(controlsView.findViewById(R.id.nfc_iv), "start", "mid", true);
        } else {
            utils.setLottieViewState(controlsView.findViewById(R.id.nfc_iv), "mid", "end", false);
        }


        utils.setLottieViewState(controlsView.findViewById(R.id.whatsapp_iv), "end", "end", false);
        utils.setLottieViewState(controlsView.findViewById(R.id.youtube_iv), "end", "end", false);

        // The controller's timeout string is passed as both names, so the icon rests on the
        // current timeout value.
        utils.setLottieViewState(controlsView.findViewById(R.id.screen_time_out_iv), screenTimoutController.getTimeoutString(), screenTimoutController.getTimeoutString(), false);

        // new Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one. After 2000 ms the system slots are repainted from whatever the
        // service's tiles list holds by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSystemTileImageAndText();
            }
        }, 2000);

    }

    /**
     * Long-click goes to the built-in toggles only. The system slots and app tiles are left out.
     */
    private void setOnLongClickListener() {

        controlsView.findViewById(R.id.alarm_clock_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.battery_saver_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.dark_mode_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.data_saver_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.screen_cast_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.screenshot_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.sync_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.nfc_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.still_camera_ll).setOnLongClickListener(this);
        controlsView.findViewById(R.id.screen_time_out_ll).setOnLongClickListener(this);


    }

    /**
     * Hands the panel root and every tile layout, including all twelve system slots, to the
     * service's initializeGesture, so touches on any tile also go through the service's gesture
     * handling.
     */
    private void setTouchListeners() {

        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.controlPanel_two_parent));

        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.alarm_clock_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.battery_saver_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.dark_mode_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.data_saver_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.screen_cast_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.youtube_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.screenshot_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.sync_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.nfc_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.still_camera_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.screen_time_out_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.whatsapp_ll));

        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_a_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_b_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_c_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_d_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_e_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_f_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_g_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_h_ll));

        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_i_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_j_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_k_ll));
        ((MAccessibilityService) context).initializeGesture(controlsView.findViewById(R.id.system_title_l_ll));

    }

    /**
     * All work is posted to the current thread's Looper, so it runs after this click dispatch
     * returns. The lambda-captured view supplies the id for the switch.
     */
    @Override
    public void onClick(View view) {

        // Cases that use break and leave intent non-null fall through to the shared start block
        // below. Cases that use return skip that block.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                Intent intent = null;

                switch (view.getId()) {
                    // Unlocks first so the alarms activity can show. The intent is started by the
                    // shared block after the switch.
                    case R.id.alarm_clock_ll:
                        ((MAccessibilityService) context).unLockScreen();
                        intent = alarmsController.getIntent();
                        utils.setLottieViewState(controlsView.findViewById(R.id.alarm_clock_iv), "", "", true);
                        break;
                    case R.id.battery_saver_ll:
                        // Passes no intent. On API 28 and later the tile is looked up by label.
                        // Below that, the null intent leads to the "Feature Not Found!" toast.
                        openTileWithLabel(utils.getBatterySaverLabel(), null);
                        // The state is read now, while openTileWithLabel's runnable is still
                        // waiting 300 ms, so it is the state before the toggle. The icon is
                        // therefore drawn as the state the toggle is expected to produce: on
                        // becomes off, off becomes on.
                        if (batterySaverController.getState()) {
                            utils.setLottieViewState(controlsView.findViewById(R.id.battery_saver_iv), "mid", "end", false);

                        } else {
                            utils.setLottieViewState(controlsView.findViewById(R.id.battery_saver_iv), "start", "mid", true);

                        }
                        break;
                    case R.id.dark_mode_ll:
                        // The controller intent is passed into openTileWithLabel. There it is
                        // stored on the service on API 28 and later, or started directly below
                        // that.
                        intent = darkModeController.getIntent();
                        openTileWithLabel(utils.getDarkModeLabel(), intent);
                        if (darkModeController.getState()) {
                            utils.setLottieViewState(controlsView.findViewById(R.id.dark_mode_iv), "mid", "end", false);
                        } else {
                            utils.setLottieViewState(controlsView.findViewById(R.id.dark_mode_iv), "start", "mid", true);

                        }
                        // the intent is handed to the tile opener, not started here
                        return;
                    case R.id.data_saver_ll:
                        intent = dataUsageController.getIntent();
                        openTileWithLabel(utils.getDataSaverLabel(), intent);
                        if (dataUsageController.getState()) {
                            utils.setLottieViewState(controlsView.findViewById(R.id.data_saver_iv), "mid", "end", false);
                        } else {
                            utils.setLottieViewState(controlsView.findViewById(R.id.data_saver_iv), "start", "mid", true);
                        }
                        // Like dark mode, this returns so the shared start block does not also
                        // start the same intent.
                        return;
                    // Same path as the alarm tile: unlock, then the shared block starts the
                    // controller's intent.
                    case R.id.screen_cast_ll:
                        ((MAccessibilityService) context).unLockScreen();
                        intent = screenCastController.getIntent();
                        utils.setLottieViewState(controlsView.findViewById(R.id.screen_cast_iv), "", "", true);
                        break;
                    // The icon plays from start to end, and after 300 ms it resets and the app is
                    // launched by its fixed package name. The panel listener is notified inside
                    // startLauncherActivity.
                    case R.id.youtube_ll:
                        utils.setLottieViewState(controlsView.findViewById(R.id.youtube_iv), "start", "end", true);
                        controlsView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                utils.setLottieViewState(controlsView.findViewById(R.id.youtube_iv), "end", "end", false);
                                startLauncherActivity("com.google.android.youtube");
                            }
                        }, 300);
                        break;
                    // The service unlocks the screen, and after 300 ms the panel listener is
                    // notified, the icon is reset, and then the capture is requested. A false
                    // result from takeScreenShot shows the unsupported toast.
                    case R.id.screenshot_ll:
                        ((MAccessibilityService) context).unLockScreen();
                        controlsView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onPanelItemClickListner.onItemClicked(false, true);
                                utils.setLottieViewState(controlsView.findViewById(R.id.screenshot_iv), "end", "end", false);
                                if (!screenShotController.takeScreenShot((MAccessibilityService) context)) {
                                    Toast.makeText(context, "This feature not supported on your mobile!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 300);
                        break;
                    case R.id.sync_ll:
                        // A click only toggles sync directly.
                        if (dataSyncController.getState()) {
                            // Writes the opposite of the current sync state through the controller
                            // and flips the icon to match. No intent or panel listener call
                            // follows.
                            dataSyncController.setSyncState(false);
                            utils.setLottieViewState(controlsView.findViewById(R.id.sync_iv), "mid", "end", false);
                        } else {
                            dataSyncController.setSyncState(true);
                            utils.setLottieViewState(controlsView.findViewById(R.id.sync_iv), "start", "mid", true);
                        }
                        break;
                    // The icon is set to its active state before the tile lookup runs, and return
                    // keeps the intent away from the shared block.
                    case R.id.nfc_ll:
                        intent = nfcController.getIntent();

                        utils.setLottieViewState(controlsView.findViewById(R.id.nfc_iv), "", "", true);
                        // the intent is handed to the tile opener, not started here
                        openTileWithLabel(utils.getNFCLabel(), intent);
                        return;
                    case R.id.still_camera_ll:
                        ((MAccessibilityService) context).unLockScreen();
                        intent = stillCameraController.getIntent();
                        utils.setLottieViewState(controlsView.findViewById(R.id.still_camera_iv), "", "", true);
                        break;
                    // The timeout is changed only if the system-settings write permission check
                    // passes. Otherwise the service's status bar view shows its error text.
                    case R.id.screen_time_out_ll:
                        if (Constants.checkSystemWritePermission(context)) {
                            // setTimeout returns the old and new values joined by a comma, which
                            // become the animation's from and to names. For example "a,b" animates
                            // from "a" to "b". A string with no comma makes index 1 throw, and
                            // that is caught and only printed.
                            String oldAndNowTimeOut = screenTimoutController.setTimeout();
                            try {
                                utils.setLottieViewState(controlsView.findViewById(R.id.screen_time_out_iv), oldAndNowTimeOut.split(",")[0], oldAndNowTimeOut.split(",")[1], false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ((MAccessibilityService) context).statusBarView.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                        }
                        break;
                    // Same 300 ms delayed-launch flow as the other fixed app tile, with a
                    // different package.
                    case R.id.whatsapp_ll:
                        utils.setLottieViewState(controlsView.findViewById(R.id.whatsapp_iv), "start", "end", true);
                        controlsView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                utils.setLottieViewState(controlsView.findViewById(R.id.whatsapp_iv), "end", "end", false);
                                startLauncherActivity("com.whatsapp");
                            }
                        }, 300);
                        break;
                    // Slots a to c pass the tile's lowercased label and its intent. The label
                    // search in openTileWithLabel then finds the first tile whose label contains
                    // it, which can be an earlier tile with a longer label.
                    case R.id.system_title_a_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(0).label.toLowerCase(), ((MAccessibilityService) context).tiles.get(0).intent);
                        animateSystemTileBG(0);
                        break;
                    case R.id.system_title_b_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(1).label.toLowerCase(), ((MAccessibilityService) context).tiles.get(1).intent);
                        animateSystemTileBG(1);
                        break;
                    case R.id.system_title_c_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(2).label.toLowerCase(), ((MAccessibilityService) context).tiles.get(2).intent);
                        animateSystemTileBG(2);
                        break;
                    // Slots d to h pass a null intent. Below API 28 these slots therefore always
                    // end in the "Feature Not Found!" toast.
                    case R.id.system_title_d_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(3).label.toLowerCase(), null);
                        animateSystemTileBG(3);
                        break;
                    case R.id.system_title_e_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(4).label.toLowerCase(), null);
                        animateSystemTileBG(4);
                        break;
                    case R.id.system_title_f_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(5).label.toLowerCase(), null);
                        animateSystemTileBG(5);
                        break;
                    case R.id.system_title_g_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(6).label.toLowerCase(), null);
                        animateSystemTileBG(6);
                        break;
                    case R.id.system_title_h_ll:
                        openTileWithLabel(((MAccessibilityService) context).tiles.get(7).label.toLowerCase(), null);
                        animateSystemTileBG(7);
                        break;
                    // Tiles i to l read their package from Constants at click time, so a changed
                    // package takes effect without calling initView again.
                    case R.id.system_title_i_ll:
                        startLauncherActivity(controlsView.findViewById(R.id.system_title_i_iv),
                                Constants.getTileIPackage(context));
                        break;
                    case R.id.system_title_j_ll:
                        startLauncherActivity(controlsView.findViewById(R.id.system_title_j_iv),
                                Constants.getTileJPackage(context));
                        break;
                    case R.id.system_title_k_ll:
                        startLauncherActivity(controlsView.findViewById(R.id.system_title_k_iv),
                                Constants.getTileKPackage(context));
                        break;
                    case R.id.system_title_l_ll:
                        startLauncherActivity(controlsView.findViewById(R.id.system_title_l_iv),
                                Constants.getTileLPackage(context));
                        break;
                    default:
                        break;
                }
                // Only cases that used break and set an intent get here. A null intent ends the
                // click with no listener call.
                if (intent != null) {
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity
                    // context such as a service.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, "No setting found", Toast.LENGTH_LONG).show();
                    }
                    // The listener is notified even when startActivity threw and the toast was
                    // shown.
                    onPanelItemClickListner.onItemClicked(false, true);
                }

            }
        });
    }

    /**
     * Shows the tile colour on the slot's background as press feedback. The 300 ms
     * openTileWithLabel runnable posted just before this call is due before this 500 ms reset.
     */
    private void animateSystemTileBG(int viewPos) {
        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.rect_blue);
        utils.getChangedDrawableColor(drawable, utils.getTileColor());
        systemTiles.get(viewPos).setBackground(drawable);
        // After 500 ms the panel listener is notified and the slot goes back to the gray
        // background.
        controlsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPanelItemClickListner.onItemClicked(false, true);
                systemTiles.get(viewPos).setBackground(AppCompatResources.getDrawable(context, R.drawable.rect_gray));
            }
        }, 500);
    }

    /**
     * Plays the icon from start to end, then after 300 ms resets it and launches the package's
     * launcher activity.
     */
    public void startLauncherActivity(LottieAnimationView view, String mPackage) {
        utils.setLottieViewState(view, "start", "end", true);
        controlsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                utils.setLottieViewState(view, "end", "end", false);
                Intent i;
                try {
                    // getLaunchIntentForPackage returns null when the package is missing or has no
                    // launch activity. The setFlags call then throws, and the catch turns that
                    // into the "App not found!" toast.
                    i = context.getPackageManager().getLaunchIntentForPackage(mPackage);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(context, "App not found!", Toast.LENGTH_LONG).show();
                }
                // Called whether or not the launch succeeded.
                onPanelItemClickListner.onItemClicked(false, true);
            }
        }, 300);
    }

    /**
     * The same launch as the overload above, but immediate and without any icon animation. Callers
     * that want animation handle it themselves.
     */
    public void startLauncherActivity(String mPackage) {
        Intent i;
        try {
            i = context.getPackageManager().getLaunchIntentForPackage(mPackage);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            Toast.makeText(context, "App not found!", Toast.LENGTH_LONG).show();
        }
        onPanelItemClickListner.onItemClicked(false, true);
    }

    /**
     * Runs 300 ms later on the calling thread's Looper. The label is matched as a substring of
     * each tile's lowercased label, so callers should pass it in lower case.
     */
    private void openTileWithLabel(String label, Intent intent) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // From API 28 the service's system panel is used. Below that the intent is started
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    int i = 0;
                    // The loop stops at the first match. If nothing matches, i ends equal to size.
                    // For example, with labels "Wi-Fi" and "Focus mode" and label "focus", i is 1.
                    for (; i < ((MAccessibilityService) context).tiles.size(); i++) {
                        if (((MAccessibilityService) context).tiles.get(i).label.toLowerCase().contains(label)) {
                            break;
                        }
                    }
                    // A match stores the tile's exact label. A miss stores the search label as
                    // passed. Either way the intent is stored and the panel is expanded, and no
                    // panel listener call is made on this path.
                    if (i != ((MAccessibilityService) context).tiles.size()) {
                        ((MAccessibilityService) context).buttonName = ((MAccessibilityService) context).tiles.get(i).label;
                        ((MAccessibilityService) context).launchIntent = intent;
                        ((MAccessibilityService) context).expandSystemPanel();

                    } else {
                        ((MAccessibilityService) context).buttonName = label;
                        ((MAccessibilityService) context).launchIntent = intent;
                        ((MAccessibilityService) context).expandSystemPanel();
                    }
                } else {
                    // No NEW_TASK flag is added on this path. Any startActivity failure shows the
                    // toast.
                    if (intent != null) {
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(context, "Feature Not Found!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, "Feature Not Found!", Toast.LENGTH_LONG).show();
                    }
                    // Below API 28 the listener is notified whether the intent started, failed or
                    // was missing.
                    onPanelItemClickListner.onItemClicked(false, true);
                }
            }
        }, 300);


    }


    /**
     * Opens the settings screen behind a toggle. Returning true consumes the long press, so no
     * click follows it.
     */
    @Override
    public boolean onLongClick(View view) {
        // Posted like onClick, so the lookup and launch run after this callback has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = null;
                switch (view.getId()) {
                    case R.id.alarm_clock_ll:
                        intent = alarmsController.getIntent();
                        break;
                    case R.id.battery_saver_ll:
                        // Battery saver, screenshot and still camera are registered for long-click
                        // but set no intent, so a long press on them does nothing.
                        break;
                    case R.id.dark_mode_ll:
                        intent = darkModeController.getIntent();
                        break;
                    case R.id.data_saver_ll:
                        intent = dataUsageController.getIntent();
                        break;
                    case R.id.screen_cast_ll:
                        intent = screenCastController.getIntent();
                        break;
                    case R.id.screenshot_ll:
                        break;
                    case R.id.sync_ll:
                        intent = dataSyncController.getIntent();
                        break;
                    case R.id.nfc_ll:
                        intent = nfcController.getIntent();

                        break;
                    case R.id.still_camera_ll:
                        break;
                    case R.id.screen_time_out_ll:
                        intent = screenTimoutController.getIntent();
                        break;
                    case R.id.youtube_ll:
                        break;
                    case R.id.whatsapp_ll:
                        break;
                    default:
                        break;
                }

                // Same start path as onClick's shared block: the intent is started as a new task,
                // a failure shows the toast, and the listener is notified either way.
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, "No setting found", Toast.LENGTH_LONG).show();
                    }
                    onPanelItemClickListner.onItemClicked(false, true);
                }

            }
        });
        // Returned before the posted work runs, so the press is consumed even if no intent is
        // found.
        return true;
    }
}
