/*
 * Checks the lock screen part of the overlay: showing on screen off, hiding on request, unlocking
 * with and without a PIN or pattern, the hint, the phone and camera shortcuts, and media keys.
 * Each test queues preferences on a shared editor, and start() commits them just before the
 * service starts so it reads them at start-up. The helpers click views and then idle the main
 * looper, send the screen-off broadcast, tell whether a PIN dot is filled, read the last vibration
 * length, draw a pattern on a 3 × 3 grid and register a launchable activity for a package.
 */
package com.talvelor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvelor.R;
import com.talvelor.services.ServiceStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;
    private SharedPreferences.Editor prefs;
    private View root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // One editor serves the whole test, so every put made before start() lands in a single
        // commit.
        prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    private void start() {
        prefs.commit();
        // Committed first so the service sees the queued settings when it starts.
        root = ServiceStart.start().statusBarView;
    }

    private View v(int id) {
        return root.findViewById(id);
    }

    private void click(int... ids) {
        for (int id : ids) v(id).performClick();
        // The clicks run back to back, and the 700 ms idle follows only the last one.
        ServiceStart.idle(700);
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ServiceStart.idle(100);
    }

    private Object dot(int id) {
        Drawable d = ((ImageView) v(id)).getDrawable();
        // A filled dot is a BitmapDrawable; any other drawable reads as null.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private long vibrated() {
        // Length of the last vibration, or 0 if none happened.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    private void draw(int... dots) {
        View p = v(R.id.patter_lock_view);
        // The view is split into a 3 × 3 grid. Dot d is touched at the centre of column d % 3 and
        // row d / 3, so dot 5 is at (2.5w, 1.5h).
        float w = p.getWidth() / 3f, h = p.getHeight() / 3f;
        for (int i = 0; i <= dots.length; i++) {
            // The loop runs one step past the last dot so it can lift there. draw(0, 1, 2) sends
            // down on 0, moves to 1 and 2, then up again on 2.
            int d = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            p.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (d % 3 + 0.5f) * w, (d / 3 + 0.5f) * h, 0));
        }
        ServiceStart.idle(100);
    }

    private void launcher(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        // Registers an activity that answers the launcher intent for pkg, giving the shortcut
        // something to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
    }

    private String startedPackage() {
        return shadowOf(app).getNextStartedActivity().getComponent().getPackageName();
    }

    @Test
    public void screenOffShowsLockScreenAndHideRequestHidesIt() {
        prefs.putBoolean("SHOW_NOTIFICATIONS", false);
        start();
        // The hide request comes as a local broadcast, not a system one.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.system.request.hide.lock.screen"));
        ServiceStart.idle(100);
        assertEquals(View.GONE, root.getVisibility());

        // Committed here because start() has already run; the name is read when the screen turns
        // off.
        prefs.putString("USER_NAME", "Ann").commit();
        screenOff();
        // With SHOW_NOTIFICATIONS off, the icon row shows and the list stays GONE.
        assertTrue(v(R.id.topView).isShown());
        assertTrue(v(R.id.lock_screen_view).isShown());
        assertTrue(v(R.id.rv_notification_icon).isShown());
        assertEquals(View.GONE, v(R.id.rv_notification_list).getVisibility());
        assertEquals("Ann", ((TextView) v(R.id.user_name)).getText().toString());
    }

    @Test
    public void emptyUserNameKeepsLayoutText() {
        start();
        screenOff();
        // With no USER_NAME saved, the layout's own text stays.
        assertEquals("Welcome", ((TextView) v(R.id.user_name)).getText().toString());
    }

    @Test
    public void unlockWithoutPasscodeFadesOverlayOutAndVibrates() {
        start();
        v(R.id.app_setting_iv).performClick();
        // There is no idle after the click, so the root is already GONE while its fade-out
        // animation is still attached. The vibration lasts 20 ms.
        assertEquals(View.GONE, root.getVisibility());
        assertNotNull(root.getAnimation());
        assertEquals(20, vibrated());
    }

    @Test
    public void unlockDoesNotVibrateWhenVibrationIsOff() {
        prefs.putBoolean("VIBRATE", false);
        start();
        click(R.id.app_setting_iv);
        assertEquals(View.GONE, root.getVisibility());
        // With VIBRATE false, no vibration is recorded.
        assertEquals(0, vibrated());
    }

    @Test
    public void savedPinUnlocks() {
        prefs.putBoolean("PASSCODE_ENABLE", true).putString("PASSWORD", "1234");
        start();
        click(R.id.app_setting_iv);
        // With a PIN enabled, unlocking asks for it first.
        assertTrue(v(R.id.pin_layout).isShown());
        click(R.id.lnum1, R.id.lnum2, R.id.lnum3);
        // Three digits fill exactly three dots. The fourth digit completes 1234 and unlocks.
        assertNotNull(dot(R.id.imgpass3));
        assertNull(dot(R.id.imgpass4));
        click(R.id.lnum4);
        assertEquals(View.GONE, root.getVisibility());
        assertEquals(View.GONE, v(R.id.downView).getVisibility());
        // After unlocking, the dots are empty again.
        assertNull(dot(R.id.imgpass1));
    }

    @Test
    public void wrongPinShakesAndStartsOver() {
        prefs.putBoolean("PASSCODE_ENABLE", true).putString("PASSWORD", "1234");
        start();
        click(R.id.app_setting_iv);
        // Clicked without idling, so the shake animation is still attached when checked. 1235
        // fails and clears every dot.
        for (int id : new int[]{R.id.lnum1, R.id.lnum2, R.id.lnum3, R.id.lnum5}) v(id).performClick();
        assertNotNull(v(R.id.shakelayout).getAnimation());
        assertNull(dot(R.id.imgpass1));
        assertNull(dot(R.id.imgpass4));
        click(R.id.lnum1, R.id.lnum2, R.id.lnum3, R.id.lnum4);
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void deleteClearsDotsAndCancelReturnsToTopView() {
        prefs.putBoolean("PASSCODE_ENABLE", true).putString("PASSWORD", "1234");
        start();
        // After two digits, delete leaves the first dot empty, and cancel then goes back to the
        // top view.
        click(R.id.app_setting_iv, R.id.lnum1, R.id.lnum2, R.id.txt_delete);
        assertNull(dot(R.id.imgpass1));
        click(R.id.txt_cancel);
        assertTrue(v(R.id.topView).isShown());
        assertTrue(v(R.id.rl_date_time).isShown());
        assertEquals(View.GONE, v(R.id.downView).getVisibility());
    }

    @Test
    public void savedPatternUnlocksAndWrongOneShakes() {
        prefs.putBoolean("PATTERN_ENABLE", true).putString("PATTERN", "0125");
        start();
        click(R.id.app_setting_iv);
        // 0-1-2 begins the saved 0-1-2-5 but is incomplete, so the lock stays and the pattern view
        // shakes.
        draw(0, 1, 2);
        assertTrue(root.isShown());
        assertNotNull(v(R.id.draw_patrn).getAnimation());
        draw(0, 1, 2, 5);
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void patternTakesPrecedenceOverPin() {
        // No pattern or PIN value is saved; only the two enabled flags decide which view shows.
        prefs.putBoolean("PATTERN_ENABLE", true).putBoolean("PASSCODE_ENABLE", true);
        start();
        click(R.id.app_setting_iv);
        assertTrue(v(R.id.pattern_view).isShown());
        assertEquals(View.GONE, v(R.id.pin_layout).getVisibility());
    }

    @Test
    public void hintShowsSavedHint() {
        prefs.putString("USER_HINT", "Blue door");
        start();
        click(R.id.txt_emergency);
        // The saved hint replaces the button's own label.
        assertEquals("Blue door", ((TextView) v(R.id.txt_emergency)).getText().toString());
    }

    @Test
    public void phoneShortcutUnlocksAndStartsPhoneApp() {
        prefs.putString("PHONE_PKG", "com.example.phone");
        launcher("com.example.phone");
        start();
        click(R.id.phone_iv);
        // Extra idle lets work posted after the click run before the started activity is checked.
        ServiceStart.idle(500);
        assertEquals(View.GONE, root.getVisibility());
        assertEquals("com.example.phone", startedPackage());
    }

    @Test
    public void cameraShortcutWhenSecuredShowsUnlockViewAndStartsCamera() {
        prefs.putString("CAMERA_PKG", "com.example.cam").putBoolean("PASSCODE_ENABLE", true);
        launcher("com.example.cam");
        start();
        click(R.id.camera_iv);
        ServiceStart.idle(500);
        // When a PIN is enabled, the camera still starts while the PIN pad shows.
        assertTrue(v(R.id.pin_layout).isShown());
        assertEquals("com.example.cam", startedPackage());
    }

    @Test
    public void mediaKeysGoToPlayingSession() {
        // Music is reported as active so the lock screen shows its media row.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        List<Integer> keys = new ArrayList<>();
        MediaSessionManager sessions = (MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE);
        // A paused session and a playing one are both registered, paused first, so choosing by
        // state can be seen.
        for (int state : new int[]{PlaybackState.STATE_PAUSED, PlaybackState.STATE_PLAYING}) {
            // A proxy stands in for each session's binder. sendMediaButton records the key code
            // for the playing session and −1 for the paused one. asBinder, hashCode and equals are
            // answered so a MediaController can be built around it and compared.
            ISessionController binder = (ISessionController) Proxy.newProxyInstance(
                    ISessionController.class.getClassLoader(), new Class<?>[]{ISessionController.class}, (p, m, a) -> {
                        switch (m.getName()) {
                            case "sendMediaButton":
                                keys.add(state == PlaybackState.STATE_PLAYING ? ((KeyEvent) a[1]).getKeyCode() : -1);
                                return true;
                            case "asBinder":
                                return new Binder();
                            case "hashCode":
                                return 0;
                            default:
                                return m.getName().equals("equals") ? p == a[0] : null;
                        }
                    });
            MediaController c = new MediaController(app, new MediaSession.Token(Process.myUid(), binder));
            shadowOf(c).setPlaybackState(new PlaybackState.Builder().setState(state, 0, 1).build());
            shadowOf(c).setMetadata(new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, "Song " + state).build());
            shadowOf(sessions).addController(c);
        }
        start();
        screenOff();
        assertTrue(v(R.id.music_ll).isShown());
        // The title comes from the playing session, not from the first one registered.
        assertEquals("Song " + PlaybackState.STATE_PLAYING, ((TextView) v(R.id.music_tv)).getText().toString());
        click(R.id.play_iv, R.id.prev_iv, R.id.next_iv);
        // Each button reaches the playing session twice and the paused one never, since that would
        // record −1. Play is sent as HEADSETHOOK.
        assertEquals(List.of(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_HEADSETHOOK,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT), keys);
    }
}
