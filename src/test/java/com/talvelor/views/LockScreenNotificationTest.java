/*
 * Checks how notifications given to the app's notification listener appear in the lock screen
 * list. Rows are added, updated in place, merged by group, removed, skipped for the app's own
 * package, opened on tap and cancelled by a sideways swipe. setUp starts the accessibility
 * service, whose lockScreenView holds the list, and a bound, connected NotificationService. post
 * registers each notification as active and then announces it. rows and entries read back the
 * laid-out rows and the view's private entry list. The swipe tests send touches through the
 * overlay root and check whether it unlocks.
 */
package com.talvelor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvelor.R;
import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.NotificationService;
import com.talvelor.services.ServiceStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// A taller screen than the default, so the list lays out more than one row
@Config(qualifiers = "w400dp-h1000dp")
public class LockScreenNotificationTest {
    private Application app;
    private MAccessibilityService service;
    private NotificationService listener;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = ServiceStart.start();
        // onListenerConnected is called by hand; building and binding the service does not call
        // it.
        listener = Robolectric.buildService(NotificationService.class).create().bind().get();
        listener.onListenerConnected();
    }

    private StatusBarNotification post(String pkg, int id, String tag, String group, String title,
                                       Notification.Style style, PendingIntent open) {
        Notification n = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText(title + " text").setGroup(group).setStyle(style)
                .setContentIntent(open).build();
        // After the id and tag come uid 1000, pid 0, the current user, no override group key and
        // the post time. The notification key is built from user, package, id, tag and uid, so a
        // repost with the same package, id and tag gets the same key.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, tag, 1000, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis());
        // Added to the active set first, so code that asks the listener for active notifications
        // during the post finds it, and a later cancel has something to remove.
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        ServiceStart.idle(100);
        return sbn;
    }

    private StatusBarNotification post(String pkg, int id, String group, String title) {
        return post(pkg, id, null, group, title, null, null);
    }

    private void remove(StatusBarNotification sbn) {
        listener.onNotificationRemoved(sbn);
        ServiceStart.idle(100);
    }

    private RecyclerView list() {
        return service.lockScreenView.rv_notifications;
    }

    /**
     * Reads only the rows the list has laid out as children, so rows scrolled out of view are not
     * counted.
     */
    private List<String> rows(int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            texts.add(((TextView) list().getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private List<com.talvelor.entity.Notification> entries() {
        // The private field is read by reflection to see group merging, which the rows alone don't
        // reveal.
        return ReflectionHelpers.getField(service.lockScreenView, "notifications");
    }

    private com.talvelor.entity.Notification entry() {
        // Asserts there is a single entry before returning it, so a post that wrongly adds a
        // second entry fails the test here.
        assertEquals(1, entries().size());
        return entries().get(0);
    }

    @Test
    public void postedNotificationShowsInListAndIconRow() {
        post("com.example.chat", 1, null, "Hi");
        assertEquals(List.of("Hi"), rows(R.id.tv_noti_title));
        assertEquals(List.of("Hi text"), rows(R.id.tv_noti_text));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SHOW_NOTIFICATIONS", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ServiceStart.idle(100);
        ViewGroup icons = service.lockScreenView.rv_notifications_icon;
        assertTrue(icons.isShown());
        assertEquals(1, icons.getChildCount());
        assertNotNull(((ImageView) icons.getChildAt(0).findViewById(R.id.iv_noti_icon)).getDrawable());
    }

    @Test
    public void repostUpdatesGroupChildJoinsRemovalTakesOutOwnIgnored() {
        post("com.example.chat", 1, null, "Hi");
        // Same package and id give the same key, so the entry is updated in place instead of
        // adding a row.
        post("com.example.chat", 1, null, "Hi again");
        assertEquals(List.of("Hi again"), rows(R.id.tv_noti_title));

        StatusBarNotification first = post("com.example.mail", 2, "inbox", "First");
        // Same group as the post before it, so no new row appears and only this child's key is
        // stored in the group entry's keyMap.
        StatusBarNotification second = post("com.example.mail", 3, "inbox", "Second");
        assertEquals(List.of("Hi again", "First"), rows(R.id.tv_noti_title));
        assertEquals(List.of(second.getKey()), new ArrayList<>(entries().get(1).keyMap.keySet()));

        // Removing the group's first post takes out its entry, joined child included.
        remove(first);
        assertEquals(List.of("Hi again"), rows(R.id.tv_noti_title));

        // Posts from this app's own package are ignored.
        post(app.getPackageName(), 4, null, "Own");
        assertEquals(List.of("Hi again"), rows(R.id.tv_noti_title));
    }

    @Test
    public void inboxStyleAndSummaryTagReplaceTheGroupEntry() {
        post("com.example.mail", 1, "inbox", "First");
        // An InboxStyle post in the group replaces that group's entry.
        post("com.example.mail", 2, null, "inbox", "Inbox", new Notification.InboxStyle(), null);
        assertEquals(List.of("Inbox"), rows(R.id.tv_noti_title));
        // A tag of Mail_Summary also replaces the entry, and the new entry starts with no joined
        // keys.
        post("com.example.mail", 3, "Mail_Summary", "inbox", "Summary", null, null);
        assertEquals(List.of("Summary"), rows(R.id.tv_noti_title));
        assertTrue(entry().keyMap.isEmpty());
    }

    @Test
    public void whatsAppAndGmailDuplicatesAreDropped() {
        StatusBarNotification ann = post("com.whatsapp", 1, "chats", "Ann");
        // For this package a second post in the same group is dropped instead of joined, so keyMap
        // stays empty.
        post("com.whatsapp", 2, "chats", "Ann again");
        assertTrue(entry().keyMap.isEmpty());
        // Empties the list, so entry() below sees only the next package's entry.
        remove(ann);

        post("com.google.android.gm", 5, "mail", "Bob");
        // Id 0 in the same group is dropped the same way for this package.
        post("com.google.android.gm", 0, "mail", "Bob summary");
        assertTrue(entry().keyMap.isEmpty());
    }

    @Test
    public void tappingRowOpensNotificationAndUnlocks() {
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent("com.example.OPEN"), PendingIntent.FLAG_IMMUTABLE);
        post("com.example.chat", 1, null, null, "Hi", null, open);
        list().getChildAt(0).performClick();
        assertEquals("com.example.OPEN", shadowOf(app).getNextStartedActivity().getAction());
        // Starting the content intent also unlocks, which hides the overlay root.
        assertEquals(View.GONE, service.statusBarView.getVisibility());
    }

    // A touch on target from (x, y), moved by (dx, dy) in ten steps, then lifted.
    private void drag(View target, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            // Each move is one tenth of the drag further on and 20 ms later. For example, dy −300
            // puts y − 30 at k = 1 and y − 300 at k = 10.
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, x + dx * k / 10, y + dy * k / 10, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // One second of looper time runs whatever the gesture queued before the test checks the
        // result.
        ServiceStart.idle(1000);
    }

    private void dragList(float dy) {
        int[] at = new int[2];
        // Touches go to the overlay root, so the list's centre is taken in window coordinates.
        list().getLocationInWindow(at);
        drag(service.statusBarView, at[0] + list().getWidth() / 2f, at[1] + list().getHeight() / 2f, 0, dy);
    }

    @Test
    public void swipeUpOnEmptyListUnlocks() {
        assertTrue(list().isShown());
        dragList(-300);
        assertEquals(View.GONE, service.statusBarView.getVisibility());
    }

    @Test
    public void dragThatScrollsListDoesNotUnlock() {
        // An earlier swipe that unlocked through the empty list leaves no trace on the next touch
        dragList(-300);
        assertEquals(View.GONE, service.statusBarView.getVisibility());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ServiceStart.idle(100);
        // Fifteen rows from different packages, so none merge, are enough to overfill the list on
        // the 1000 dp tall screen.
        for (int i = 1; i <= 15; i++) post("com.example.app" + i, i, null, "Row " + i);
        dragList(-150);
        // A positive offset with room left to scroll down means the drag scrolled the list. The
        // overlay stays visible because a scroll does not unlock.
        assertTrue(list().computeVerticalScrollOffset() > 0);
        assertTrue(list().canScrollVertically(1));
        assertEquals(View.VISIBLE, service.statusBarView.getVisibility());
    }

    @Test
    public void swipingRowCancelsNotification() {
        post("com.example.chat", 1, null, "Hi");
        View row = list().getChildAt(0);
        // Starts at the row's centre in list coordinates and drags 300 px left. The swipe must
        // remove the row and cancel the notification in the listener.
        drag(list(), row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, -300, 0);
        assertEquals(0, list().getChildCount());
        assertEquals(0, listener.getActiveNotifications().length);
    }
}
