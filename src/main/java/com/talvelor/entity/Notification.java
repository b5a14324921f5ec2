/*
 * Plain mutable holder for one notification as the lock screen shows it, with one public field per
 * constructor argument, copied in argument order. Group children are kept in keyMap. It is a
 * LinkedHashMap, so children come back in insertion order, and a repeated key replaces the earlier
 * child but keeps its place.
 */
package com.talvelor.entity;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One notification as shown on the lock screen, built from the extras NotificationService sends.
 */
public class Notification {
    /** The notification's id, as a String. */
    public String id;
    /**
     * Small icon; the adapters show it and fall back to senderIcon when it is null.
     */
    public Bitmap icon;
    /**
     * Large icon; in the adapters it is shown only when icon is null.
     */
    public Bitmap senderIcon;
    public CharSequence tv_title;
    public CharSequence tv_text;
    public int count;
    public String pack;
    /**
     * Post time as the long the service sends from StatusBarNotification.getPostTime().
     */
    public long postTime;
    /**
     * Content intent; a row tap sends it when it is non-null.
     */
    public PendingIntent pendingIntent;
    public ArrayList<android.app.Notification.Action> actions;
    public CharSequence bigText;
    /**
     * Label of the posting app, or its package name when the service could not look up the label.
     */
    public String app_name;
    public boolean isClearable;
    /**
     * The notification's accent colour as an ARGB int, 0 when the app set none.
     */
    public int color;
    /**
     * Big picture; the service encodes it from either a Bitmap extra or an Icon extra.
     */
    public Bitmap picture;
    /** StatusBarNotification.getGroupKey(): entries of one group share it. */
    public String groupKey;
    /** StatusBarNotification.getKey(): used to remove and to cancel the notification. */
    public String key;
    public boolean isGroupConversation;
    public boolean isAppGroup;
    public boolean isGroup;
    public boolean isOngoing;
    public String tag;
    public int uId;
    /** Simple name of the style, e.g. "InboxStyle", "" when none. */
    public String template;
    public CharSequence substName;
    public CharSequence subText;
    public CharSequence titleBig;
    public CharSequence info_text;
    /**
     * The service reads the progress values with Bundle defaults, so each is 0 when the
     * notification carries no progress.
     */
    public int progressMax;
    public int progress;
    public boolean progressIndeterminate;
    public CharSequence summaryText;
    /**
     * Whether the notification asks for a chronometer; false when unset.
     */
    public boolean showChronometer;
    /** Children of this group, by their key. */
    public Map<String, Notification> keyMap = new LinkedHashMap<>();

    /**
     * Stores every argument as given, with no checks or copies, so null bitmaps, texts and lists
     * stay null.
     */
    public Notification(String id, Bitmap icon, Bitmap senderIcon, CharSequence tv_title, CharSequence tv_text,
                        int count, String pack, long postTime, PendingIntent pendingIntent,
                        ArrayList<android.app.Notification.Action> actions, CharSequence bigText, String app_name,
                        boolean isClearable, int color, Bitmap picture, String groupKey, String key,
                        boolean isGroupConversation, boolean isAppGroup, boolean isGroup, boolean isOngoing,
                        String tag, int uId, String template, CharSequence substName, CharSequence subText,
                        CharSequence titleBig, CharSequence info_text, int progressMax, int progress,
                        boolean progressIndeterminate, CharSequence summaryText, boolean showChronometer) {
        this.id = id;
        this.icon = icon;
        this.senderIcon = senderIcon;
        this.tv_title = tv_title;
        this.tv_text = tv_text;
        this.count = count;
        this.pack = pack;
        this.postTime = postTime;
        this.pendingIntent = pendingIntent;
        this.actions = actions;
        this.bigText = bigText;
        this.app_name = app_name;
        this.isClearable = isClearable;
        this.color = color;
        this.picture = picture;
        this.groupKey = groupKey;
        this.key = key;
        this.isGroupConversation = isGroupConversation;
        this.isAppGroup = isAppGroup;
        this.isGroup = isGroup;
        this.isOngoing = isOngoing;
        this.tag = tag;
        this.uId = uId;
        this.template = template;
        this.substName = substName;
        this.subText = subText;
        this.titleBig = titleBig;
        this.info_text = info_text;
        this.progressMax = progressMax;
        this.progress = progress;
        this.progressIndeterminate = progressIndeterminate;
        this.summaryText = summaryText;
        this.showChronometer = showChronometer;
    }
}
