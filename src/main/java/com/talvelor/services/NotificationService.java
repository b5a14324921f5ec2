/*
 * Turns each StatusBarNotification into a flat local-broadcast Intent. Texts are copied as
 * CharSequences and flags and ids as primitives. Icons and the big picture are rendered to PNG
 * byte arrays, and the content intent and actions travel as Parcelables. Posted and removed
 * notifications go through the same builder and differ only in the isAdded extra. A static
 * instance lets other code reach the live listener, for example to cancel by key; it is set on
 * create and on connect, and only the instance that set it clears it.
 */
package com.talvelor.services;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hands every posted and removed notification to the lock screen as the local broadcast
 * "from_notification_service" + package name (PanelViewOne's notiReceiver passes it on).
 */
public class NotificationService extends NotificationListenerService {
    /**
     * Last created or connected listener; null before creation and after that instance is
     * destroyed.
     */
    private static NotificationService instance;

    public static NotificationService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here as well as on connect, so getInstance answers before onListenerConnected
        // arrives.
        instance = this;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Skips the reset when a newer instance has already replaced this one, which would
        // otherwise be wiped out.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Cancels the notification with this StatusBarNotification key in the system. */
    public void cancelNotificationById(String key) {
        // Expects StatusBarNotification.getKey(), the value sent in the key extra, not the numeric
        // id.
        cancelNotification(key);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The broadcast stays inside this process, so only receivers registered through
        // LocalBroadcastManager see it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(buildIntent(sbn, true));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(buildIntent(sbn, false));
    }

    private Intent buildIntent(StatusBarNotification sbn, boolean isAdded) {
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        // The action is the fixed prefix plus this app's own package name, not the posting app's,
        // so receivers must register for that exact string.
        Intent intent = new Intent("from_notification_service" + getPackageName());
        intent.putExtra("package", sbn.getPackageName());
        // The int id is sent as a String to match the entity's String id field.
        intent.putExtra("id", String.valueOf(sbn.getId()));
        intent.putExtra("key", sbn.getKey());
        intent.putExtra("group_key", sbn.getGroupKey());
        // getCharSequence keeps styled text spans, and an absent extra is stored as a null extra.
        intent.putExtra("title", extras.getCharSequence(Notification.EXTRA_TITLE));
        intent.putExtra("text", extras.getCharSequence(Notification.EXTRA_TEXT));
        intent.putExtra("bigText", extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        intent.putExtra("titleBig", extras.getCharSequence(Notification.EXTRA_TITLE_BIG));
        intent.putExtra("subText", extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
        intent.putExtra("summaryText", extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT));
        intent.putExtra("info_text", extras.getCharSequence(Notification.EXTRA_INFO_TEXT));
        // Notification.EXTRA_SUBSTITUTE_APP_NAME, not public API
        intent.putExtra("substName", extras.getCharSequence("android.substName"));
        // Falls back to the package name when the label lookup fails.
        intent.putExtra("appName", getAppName(sbn.getPackageName()));
        // A notification with no style yields a null template extra.
        intent.putExtra("template", getTemplate(extras.getString(Notification.EXTRA_TEMPLATE)));
        intent.putExtra("tag", sbn.getTag());
        intent.putExtra("uId", sbn.getUid());
        intent.putExtra("postTime", sbn.getPostTime());
        // Raw accent colour, 0 when the app set none.
        intent.putExtra("color", notification.color);
        intent.putExtra("isClearable", sbn.isClearable());
        intent.putExtra("isOngoing", sbn.isOngoing());
        intent.putExtra("isGroup", sbn.isGroup());
        intent.putExtra("isAppGroup", sbn.isAppGroup());
        intent.putExtra("isGroupConversation", extras.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION));
        // Missing progress extras read as 0, and missing booleans as false.
        intent.putExtra("progress", extras.getInt(Notification.EXTRA_PROGRESS));
        intent.putExtra("progressMax", extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        intent.putExtra("progressIndeterminate", extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        intent.putExtra("showChronometer", extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        // Icons travel as PNG bytes; an icon that fails to load leaves the extra null instead of
        // dropping it.
        intent.putExtra("icon", toPngBytes(iconToBitmap(notification.getSmallIcon())));
        intent.putExtra("largeIcon", toPngBytes(iconToBitmap(notification.getLargeIcon())));
        // A big picture is stored as a Bitmap, or as an Icon when it was given as one
        Parcelable picture = extras.getParcelable(Notification.EXTRA_PICTURE);
        // Bitmap pictures are encoded directly; in every other case, including no picture, the
        // Icon extra is tried, which can also give null.
        if (picture instanceof Bitmap) {
            intent.putExtra("picture", toPngBytes((Bitmap) picture));
        } else {
            intent.putExtra("picture", toPngBytes(iconToBitmap(extras.getParcelable(Notification.EXTRA_PICTURE_ICON))));
        }
        // The content intent travels as a Parcelable, so the receiver can fire it with the posting
        // app's identity.
        intent.putExtra("pendingIntent", notification.contentIntent);
        // The actions extra is left out entirely when the notification has no actions.
        if (notification.actions != null) {
            intent.putParcelableArrayListExtra("actions", new ArrayList<>(Arrays.asList(notification.actions)));
        }
        // The only value that differs between the posted and the removed broadcast.
        intent.putExtra("isAdded", isAdded);
        return intent;
    }

    private String getAppName(String pack) {
        PackageManager pm = getPackageManager();
        // A package that cannot be found ends in the catch below.
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(pack, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pack;
        }
    }

    /** "android.app.Notification$InboxStyle" -> "InboxStyle"; null when there is no style. */
    private static String getTemplate(String className) {
        if (className == null) {
            return null;
        }
        // For android.app.Notification$BigTextStyle, '$' is at 24 and the last '.' is at 11, so
        // the result starts at 25 and is BigTextStyle. A name with neither character gives -1 + 1
        // = 0, so the whole name is returned.
        return className.substring(Math.max(className.lastIndexOf('$'), className.lastIndexOf('.')) + 1);
    }

    private Bitmap iconToBitmap(Icon icon) {
        if (icon == null) {
            return null;
        }
        Drawable drawable;
        try {
            // Any exception while loading, for example from another package's resources, yields
            // null, so one bad icon cannot stop the broadcast.
            drawable = icon.loadDrawable(this);
        } catch (Exception e) {
            return null;
        }
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is returned as is; every other drawable is drawn into a
        // new bitmap below.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colour and some vector drawables report an intrinsic size of -1, and clamping to 1 keeps
        // createBitmap from rejecting a zero or negative size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable's default bounds are empty and it would draw nothing, so the bounds are set
        // to the whole bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
