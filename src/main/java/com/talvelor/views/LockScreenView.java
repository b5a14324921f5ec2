/*
 * Runs a lock-screen overlay for an accessibility service. It wires a four-digit PIN pad, a 3x3
 * pattern grid, phone and camera shortcuts, and notification lists that all draw from one shared
 * list. Incoming notification Intents go through updateNotificationList, which merges them into
 * that list by groupKey and refreshes every adapter. Horizontal swipes remove entries and cancel
 * them through NotificationService. initNotifications must run before updateNotificationList or
 * any swipe, because it creates the adapters that both of them notify.
 */
package com.talvelor.views;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.bumptech.glide.Glide;
import com.talvelor.R;
import com.talvelor.adaptar.CustomNotificationAdapter;
import com.talvelor.adaptar.CustomNotificationIconAdapter;
import com.talvelor.adaptar.CustomNotificationIconAdapterTwo;
import com.talvelor.entity.Notification;
import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.NotificationListener;
import com.talvelor.services.NotificationService;
import com.talvelor.utils.Constants;
import com.talvelor.utils.ItemOffsetDecoration2;
import com.talvelor.utils.MySettings;
import com.talvelor.utils.RecyclerItemTouchHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Binds the lock screen layout: PIN pad, pattern grid, notification lists and shortcuts. Both
 * unlock paths end in clearAll, which hands off to the service's clearAll.
 */
public class LockScreenView implements View.OnClickListener {
    /**
     * Null until initNotifications runs; that method also sets this view's overScrollDirection and
     * overScrollListener fields.
     */
    public CustomRecyclerView rv_notifications;
    /**
     * Horizontal icon strip built in initNotifications on the same shared list as the card list.
     */
    public RecyclerView rv_notifications_icon;
    /**
     * The three adapters all wrap the notifications list, so each change to that list is followed
     * by notify calls on all of them.
     */
    private CustomNotificationAdapter adapter;
    private CustomNotificationIconAdapter adapter_icon;
    /**
     * Never attached to a RecyclerView here, yet it is notified alongside the other two adapters
     * after every list change.
     */
    private CustomNotificationIconAdapterTwo adapter_icon_two;
    /**
     * Digits entered so far. Delete, cancel, a wrong fourth digit and clearImageDots each reset it
     * to "".
     */
    private String passcode = "";
    private View view;
    private final PatternLockView mPatternLockView;
    /**
     * Owned by this class and handed by reference to all three adapters. Only
     * updateNotificationList and the swipe handler change it.
     */
    private final ArrayList<Notification> notifications = new ArrayList<>();
    /**
     * The hosting service. It serves as the Android Context and also supplies utils, prefManager,
     * onTouchListener and the unlock and layout calls.
     */
    private MAccessibilityService mContext;
    /**
     * Of these callbacks, only onComplete acts; the other three just log.
     */
    private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
            Log.d(getClass().getName(), "Pattern drawing started");
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
            Log.d(getClass().getName(), "Pattern progress: " +
                    PatternLockUtils.patternToString(mPatternLockView, progressPattern));
        }

        @Override
        public void onComplete(final List<PatternLockView.Dot> pattern) {
            // Compares the stored pattern string with the drawn pattern encoded by
            // PatternLockUtils. On a match the grid is cleared before unlocking, so it is empty
            // the next time the screen is shown.
            if (MySettings.getPattern(mContext).equals(PatternLockUtils.patternToString(mPatternLockView, pattern))) {
                mPatternLockView.clearPattern();
                clearAll();
            } else {
                // On a mismatch it shakes the pattern area and vibrates for 100 ms if vibration is
                // enabled, then clears the grid for another try.
                view.findViewById(R.id.draw_patrn).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
                vibratePhone(100);
                mPatternLockView.clearPattern();
            }
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };

    /**
     * The view must contain every ID looked up below; findViewById returns null for a missing one
     * and the next call on it throws.
     */
    public LockScreenView(View view, MAccessibilityService context) {
        this.view = view;
        // All ten digit buttons are sent to this class's onClick, which tells them apart by view
        // ID.
        int[] pinLockButtons = {R.id.lnum1, R.id.lnum2, R.id.lnum3, R.id.lnum4, R.id.lnum5,
                R.id.lnum6, R.id.lnum7, R.id.lnum8, R.id.lnum9, R.id.lnum0
        };

        mContext = context;

        mPatternLockView = view.findViewById(R.id.patter_lock_view);
        // Three dots per side gives a nine-dot grid. Dot sizes and path width come from dimen
        // resources converted to pixels and cast to int.
        mPatternLockView.setDotCount(3);
        mPatternLockView.setDotNormalSize((int) ResourceUtils.getDimensionInPx(context, R.dimen.pattern_lock_dot_size));
        mPatternLockView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(context, R.dimen.pattern_lock_dot_selected_size));
        mPatternLockView.setPathWidth((int) ResourceUtils.getDimensionInPx(context, R.dimen.pattern_lock_path_width));
        mPatternLockView.setAspectRatioEnabled(true);
        mPatternLockView.setAspectRatio(2);
        // With CORRECT mode, a white correct-state color and stealth mode off, the drawn path
        // shows in white as the user draws.
        mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        mPatternLockView.setDotAnimationDuration(150);
        mPatternLockView.setPathEndAnimationDuration(100);
        mPatternLockView.setCorrectStateColor(ResourceUtils.getColor(context, R.color.white));
        mPatternLockView.setInStealthMode(false);
        mPatternLockView.setTactileFeedbackEnabled(true);
        mPatternLockView.setInputEnabled(true);
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);

        for (int i = 0; i < pinLockButtons.length; ++i) {
            View bt = this.view.findViewById(pinLockButtons[i]);
            bt.setOnClickListener(this);
        }


        // Phone shortcut: after a 1000 ms delay it shows the unlock layout if a passcode or
        // pattern is enabled, and otherwise unlocks at once. Either way it then launches the phone
        // app.
        this.view.findViewById(R.id.phone_iv).setOnClickListener(v -> {

            this.view.findViewById(R.id.phone_iv).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (MySettings.getPasscodeEnable(context) ||
                                MySettings.getPatternEnable(context)) {
                            context.downLayoutVisible();
                        } else {
                            clearAll();
                        }
                        // getLaunchIntentForPackage returns null when the package has no launcher
                        // entry. setFlags then throws, and the exception is caught and printed
                        // here.
                        try {
                            Intent launchIntent = context.getPackageManager().
                                    getLaunchIntentForPackage(Constants.getPhonePkg(context));
                            // NEW_TASK is required because the activity is started from a service
                            // context rather than an Activity.
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launchIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 1000);
        });
        // Camera shortcut, with the same delay and lock check as the phone shortcut. A single try
        // block covers the launch, so a failure is swallowed without logging.
        this.view.findViewById(R.id.camera_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.findViewById(R.id.camera_iv).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (MySettings.getPasscodeEnable(context) ||
                                    MySettings.getPatternEnable(context)) {
                                context.downLayoutVisible();
                            } else {
                                clearAll();
                            }
                            Intent launchIntent = context.getPackageManager().
                                    getLaunchIntentForPackage(Constants.getCameraPkg(context));
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launchIntent);
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
            }
        });
        // Tapping the emergency label replaces its text with the stored user hint; clearAll later
        // sets it back to "Hint".
        this.view.findViewById(R.id.txt_emergency).setOnClickListener(v -> {
            ((TextView) this.view.findViewById(R.id.txt_emergency)).setText(Constants.getUserHint(context));
        });
        // Delete wipes the whole entry rather than the last digit, then gives a 50 ms vibration.
        this.view.findViewById(R.id.txt_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passcode = "";
                fillDot(passcode);
                vibratePhone(50);
            }
        });
        // Cancel resets the entry and asks the service to dismiss the down layout, with no
        // vibration.
        this.view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passcode = "";
                fillDot(passcode);
                context.downClear();
            }
        });
        // Public, so it can be called again later to refresh the avatar and name after settings
        // change.
        updateProfileInfo();
    }

    /**
     * Each call attaches another item decoration and another ItemTouchHelper to the same views,
     * and replaces all three adapters.
     */
    public void initNotifications() {
        rv_notifications = view.findViewById(R.id.rv_notification_list);
        // Clips the list's children to the container's outline, so cards follow the container's
        // shape.
        view.findViewById(R.id.notification_list_container).setClipToOutline(true);
        rv_notifications_icon = view.findViewById(R.id.rv_notification_icon);
        // Tapping any card only calls the service's unLockScreen; the tapped item is not used.
        adapter = new CustomNotificationAdapter(mContext, notifications, new NotificationListener() {
            @Override
            public void onItemClicked(final Notification item) {
                mContext.unLockScreen();
            }
        });
        adapter_icon = new CustomNotificationIconAdapter(mContext, notifications);
        adapter_icon_two = new CustomNotificationIconAdapterTwo(mContext, notifications);
        rv_notifications_icon.setAdapter(adapter_icon);
        rv_notifications_icon.setHasFixedSize(true);
        rv_notifications_icon.addItemDecoration(new ItemOffsetDecoration2(mContext, R.dimen.small_margin));
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_notifications_icon.setLayoutManager(layoutManager);
        rv_notifications.setAdapter(adapter);
        rv_notifications.setHasFixedSize(true);
        rv_notifications.addItemDecoration(new ItemOffsetDecoration2(mContext, R.dimen.small_margin));
        // super.scrollVerticallyBy returns the distance actually scrolled, so any part of dy left
        // over is the amount pulled past an edge.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                int scrollRange = super.scrollVerticallyBy(dy, recycler, state);
                // Remember which edge the list was pulled past
                int overScroll = dy - scrollRange;
                // Example: dy = 30 at the bottom scrolls 0, so overScroll = 30 and the direction
                // is -1. dy = -20 at the top gives -20 and the direction is 1. If the scroll is
                // fully consumed, overScroll is 0 and the previous direction stays.
                if (overScroll > 0) {
                    rv_notifications.overScrollDirection = -1;
                } else if (overScroll < 0) {
                    rv_notifications.overScrollDirection = 1;
                }
                return scrollRange;
            }
        };
        rv_notifications.setLayoutManager(linearLayoutManager);
        // Gives the card list the service's touch listener, so over-scroll gestures reach the
        // service.
        rv_notifications.overScrollListener = mContext.onTouchListener;
        // Both horizontal swipes dismiss. Drag is disabled (0).
        RecyclerItemTouchHelper itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, new RecyclerItemTouchHelper.RecyclerItemTouchHelperListener() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
                // Guards against a position that no longer lies inside the list, for example after
                // a concurrent update shrank it.
                if (position >= 0 && position < notifications.size()) {
                    // The system notification is cancelled only while a NotificationService
                    // instance exists, but the card is removed locally either way.
                    if (NotificationService.getInstance() != null) {
                        NotificationService.getInstance().cancelNotificationById(notifications.get(position).key);
                    }
                    notifications.remove(position);
                    // The card list gets an item-level removal for its animation, while the icon
                    // adapters are fully rebound.
                    adapter.notifyItemRemoved(position);
                    adapter_icon.notifyDataSetChanged();
                    adapter_icon_two.notifyDataSetChanged();
                }
            }
        });
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(rv_notifications);
    }

    /**
     * Reads one notification event from Intent extras. The "package" extra must be present,
     * because a null value would throw on equals. Events from this app's own package are ignored.
     */
    public void updateNotificationList(Intent intent) {
        String pack = intent.getStringExtra("package");
        if (pack.equals(mContext.getPackageName())) {
            return;
        }
        // Used only to supply the current time in milliseconds as the default postTime.
        Calendar calendar = Calendar.getInstance();
        boolean replaceEntry;
        CharSequence substName = intent.getCharSequenceExtra("substName");
        CharSequence subText = intent.getCharSequenceExtra("subText");
        CharSequence titleBig = intent.getCharSequenceExtra("titleBig");
        CharSequence summaryText = intent.getCharSequenceExtra("summaryText");
        CharSequence info_text = intent.getCharSequenceExtra("info_text");
        int progressMax = intent.getIntExtra("progressMax", 0);
        int progress = intent.getIntExtra("progress", 0);
        boolean progressIndeterminate = intent.getBooleanExtra("progressIndeterminate", false);
        boolean showChronometer = intent.getBooleanExtra("showChronometer", false);
        boolean isGroupConversation = intent.getBooleanExtra("isGroupConversation", false);
        boolean isAppGroup = intent.getBooleanExtra("isAppGroup", false);
        boolean isGroup = intent.getBooleanExtra("isGroup", false);
        boolean isOngoing = intent.getBooleanExtra("isOngoing", false);
        // Tag and template default to "" when absent, so the equals and contains checks further
        // down get a string.
        String tag = intent.getStringExtra("tag") == null ? "" : intent.getStringExtra("tag");
        int uId = intent.getIntExtra("uId", 0);
        String template = intent.getStringExtra("template") == null ? "" : intent.getStringExtra("template");
        // groupKey prefers "group_key" and falls back to "id". key prefers "key" and also falls
        // back to "id".
        String id = intent.getStringExtra("id");
        String groupKey = intent.getStringExtra("group_key");
        if (groupKey == null) {
            groupKey = id;
        }
        String key = intent.getStringExtra("key") == null ? id : intent.getStringExtra("key");
        String app_name = intent.getStringExtra("appName");
        CharSequence title = intent.getCharSequenceExtra("title") == null ? "" : intent.getCharSequenceExtra("title");
        CharSequence text = intent.getCharSequenceExtra("text") == null ? "" : intent.getCharSequenceExtra("text");
        CharSequence bigText = intent.getCharSequenceExtra("bigText") == null ? "" : intent.getCharSequenceExtra("bigText");
        // The posted color, or a resource default when the extra is absent, is passed through
        // getIconColor before it is stored.
        int color = getIconColor(intent.getIntExtra("color", mContext.getResources().getColor(R.color.noti_action_text_color)));
        boolean isClearable = intent.getBooleanExtra("isClearable", true);
        boolean isAdded = intent.getBooleanExtra("isAdded", true);
        long postTime = intent.getLongExtra("postTime", calendar.getTime().getTime());
        // The icon, large icon and picture arrive as byte arrays and are decoded by the service's
        // utils.
        Bitmap icon = mContext.utils.getBitmapFromByteArray(intent.getByteArrayExtra("icon"));
        Bitmap senderIcon = mContext.utils.getBitmapFromByteArray(intent.getByteArrayExtra("largeIcon"));
        Bitmap picture = mContext.utils.getBitmapFromByteArray(intent.getByteArrayExtra("picture"));
        PendingIntent pendingIntent = intent.getParcelableExtra("pendingIntent");
        // If reading the actions list throws, the exception is swallowed and actions stays null.
        ArrayList actions = null;
        try {
            actions = intent.getParcelableArrayListExtra("actions");
        } catch (Exception e) {
        }
        // isAdded defaults to true; false marks a removal that is matched by key.
        if (isAdded) {
            Notification item = new Notification(id,
                    icon,
                    senderIcon,
                    title,
                    text,
                    0,
                    pack,
                    postTime,
                    pendingIntent,
                    actions,
                    bigText,
                    app_name,
                    isClearable,
                    color,
                    picture,
                    groupKey,
                    key,
                    isGroupConversation,
                    isAppGroup,
                    isGroup,
                    isOngoing,
                    tag,
                    uId,
                    template,
                    substName,
                    subText,
                    titleBig,
                    info_text,
                    progressMax,
                    progress,
                    progressIndeterminate,
                    summaryText,
                    showChronometer);
            // Finds the last existing entry with this groupKey. A later match overwrites an earlier
            // one, so index ends on the highest position. It stays -1 when nothing matches or the
            // list is empty.
            int index = -1;
            for (int i = 0; i < notifications.size(); i++) {
                if (notifications.get(i).groupKey.equals(groupKey)) {
                    index = i;
                }
            }
            // An update replaces the stored entry outright when groupKey equals key or the template
            // is MediaStyle.
            if (!groupKey.equals(key) && (item.template == null || !item.template.equals("MediaStyle"))) {
                replaceEntry = false;
            } else {
                replaceEntry = true;
            }
            // Example: group "g" at index 2, with a new item whose key is "k1", template "" and
            // tag "". Here replaceEntry is false and the item is neither InboxStyle nor a summary.
            // So unless isSameItem is true, the item is stored in keyMap under "k1".
            if (index != -1) {
                // These four fields are refreshed on every update to the group, even when the new
                // item only goes into keyMap.
                notifications.get(index).isClearable = isClearable;
                notifications.get(index).progress = progress;
                notifications.get(index).progressMax = progressMax;
                notifications.get(index).progressIndeterminate = progressIndeterminate;
                // InboxStyle updates and tags containing "summary" also replace the whole entry.
                // Any other update under the same group is kept as a child in keyMap under its key.
                // isSameItem can veto that.
                if (replaceEntry || item.template.equals("InboxStyle") || item.tag.toLowerCase().contains("summary")) {
                    updateNotificationItem(item, index);
                } else if (!isSameItem(item)) {
                    notifications.get(index).keyMap.put(key, item);
                }
            } else {
                // A groupKey not seen before is appended, so new groups appear at the end of the
                // list.
                notifications.add(item);
            }
        } else {
            // Iterates backwards so removing an element does not skip the next one. Every
            // top-level entry whose key matches is removed, but entries held in keyMap are not
            // checked.
            for (int i = notifications.size() - 1; i >= 0; i--) {
                if (notifications.get(i).key.equals(key)) {
                    notifications.remove(i);
                }
            }
        }
        // All three adapters are fully refreshed after every event, including when nothing in the
        // list changed.
        adapter.notifyDataSetChanged();
        adapter_icon.notifyDataSetChanged();
        adapter_icon_two.notifyDataSetChanged();
    }

    /**
     * Overwrites fields on the existing object in place, so the entry keeps its keyMap. Tag, uId,
     * substName, subText, titleBig, info_text and summaryText are not copied and keep their
     * earlier values.
     */
    private void updateNotificationItem(Notification notification, int index) {
        notifications.get(index).senderIcon = notification.senderIcon;
        notifications.get(index).icon = notification.icon;
        notifications.get(index).actions = notification.actions;
        notifications.get(index).pendingIntent = notification.pendingIntent;
        notifications.get(index).tv_title = notification.tv_title;
        notifications.get(index).tv_text = notification.tv_text;
        notifications.get(index).pack = notification.pack;
        notifications.get(index).postTime = notification.postTime;
        notifications.get(index).count = notification.count;
        notifications.get(index).bigText = notification.bigText;
        notifications.get(index).app_name = notification.app_name;
        notifications.get(index).isClearable = notification.isClearable;
        notifications.get(index).color = notification.color;
        notifications.get(index).picture = notification.picture;
        notifications.get(index).id = notification.id;
        notifications.get(index).template = notification.template;
        notifications.get(index).key = notification.key;
        notifications.get(index).groupKey = notification.groupKey;
        notifications.get(index).isAppGroup = notification.isAppGroup;
        notifications.get(index).isGroup = notification.isGroup;
        notifications.get(index).isOngoing = notification.isOngoing;
        notifications.get(index).isGroupConversation = notification.isGroupConversation;
        notifications.get(index).showChronometer = notification.showChronometer;
        notifications.get(index).progress = notification.progress;
        notifications.get(index).progressMax = notification.progressMax;
        notifications.get(index).progressIndeterminate = notification.progressIndeterminate;
    }

    /**
     * A color of 0 becomes the wallpaper color when material color is enabled, and the preference
     * default otherwise. A non-zero color is kept if any channel is 220 or less. Example:
     * 0xFFF0F0F0 has all channels at 240 and is replaced with rgb(94, 123, 136), while 0xFFFFFF00
     * has blue 0 and is kept.
     */
    private int getIconColor(int color) {
        if (color == 0) {
            if (Constants.isUseMaterialColor(this.mContext)) {
                return Constants.getWallpaperColor(this.mContext);
            }
            return this.mContext.prefManager.getDefaultColor();
        } else if (Color.red(color) <= 220 || Color.blue(color) <= 220 || Color.green(color) <= 220) {
            return color;
        } else {
            return Color.rgb(94, 123, 136);
        }
    }

    /**
     * True for a WhatsApp update with an empty template, or a Gmail update whose id is "0". Such
     * updates to an existing group are dropped instead of being added to keyMap.
     */
    private boolean isSameItem(Notification notification) {
        return (notification.pack.equals("com.whatsapp") && notification.template.equals("")) || (notification.pack.equals("com.google.android.gm") && notification.id.equals("0"));
    }

    /**
     * Shows the default avatar when no image path is stored or the file at that path is missing,
     * and otherwise loads the path with Glide. The name is set only when it is non-empty, so an
     * empty name leaves the label's existing text.
     */
    public void updateProfileInfo() {
        CircleImageView profile_iv = this.view.findViewById(R.id.profile_icon);
        TextView tv_profile_name = this.view.findViewById(R.id.user_name);

        if (Constants.getUserImage(mContext) == null) {
            profile_iv.setImageResource(R.drawable.profile_icon);
        } else {
            File imgFile = new File(Constants.getUserImage(mContext));

            if (imgFile.exists()) {
                 Glide.with(mContext)
                        .load(Constants.getUserImage(mContext))
                        .into(profile_iv);
            } else {
                 profile_iv.setImageResource(R.drawable.profile_icon);
            }
        }

        if (!Constants.getUserName(mContext).equals(""))
            tv_profile_name.setText(Constants.getUserName(mContext));
    }

    @Override
    public void onClick(View v) {
        // Each tap appends one digit. Any ID not listed here leaves passcode unchanged but still
        // causes the 20 ms vibration below.
        switch (v.getId()) {

            case R.id.lnum1:
                passcode += "1";
                break;

            case R.id.lnum2:
                passcode += "2";
                break;

            case R.id.lnum3:
                passcode += "3";
                break;

            case R.id.lnum4:
                passcode += "4";
                break;

            case R.id.lnum5:
                passcode += "5";
                break;

            case R.id.lnum6:
                passcode += "6";
                break;

            case R.id.lnum7:
                passcode += "7";
                break;

            case R.id.lnum8:
                passcode += "8";
                break;

            case R.id.lnum9:
                passcode += "9";
                break;

            case R.id.lnum0:
                passcode += "0";
                break;
        }

        // Only lengths up to 4 reach fillDot. A fourth digit always triggers either unlock or
        // reset.
        if (passcode.length() <= 4)
            fillDot(passcode.trim());

        // Short key-press feedback, subject to the vibrate setting.
        vibratePhone(20);
    }


    /**
     * The duration is in milliseconds; vibratePhone does nothing when the user has turned
     * vibration off.
     */
    private void vibratePhone(int duration) {
        Vibrator vib = (Vibrator) mContext.getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        if (MySettings.getVibrate(mContext)) {
            vib.vibrate(duration);
        }
    }

    /**
     * Fills only the dot that matches the current length, so earlier dots stay filled from earlier
     * calls. This relies on one call per digit, starting from an empty entry.
     */
    private void fillDot(String passcode) {
        // The filled-dot bitmap is decoded again from the drawable resource on each call.
        Bitmap filledDot = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.feelpass)).getBitmap();
        if (passcode.length() == 0) {
            clearImageDots();
        } else {
            if (passcode.length() == 1) {
                ((ImageView) this.view.findViewById(R.id.imgpass1)).setImageBitmap(filledDot);
            }
            if (passcode.length() == 2) {
                ((ImageView) this.view.findViewById(R.id.imgpass2)).setImageBitmap(filledDot);
            }
            if (passcode.length() == 3) {
                ((ImageView) this.view.findViewById(R.id.imgpass3)).setImageBitmap(filledDot);
            }
            if (passcode.length() == 4) {
                ((ImageView) this.view.findViewById(R.id.imgpass4)).setImageBitmap(filledDot);
                // On a match, the 600 ms delay lets the fourth dot show before clearAll runs.
                // During that delay further taps push the length past 4, so fillDot is not called
                // for them.
                if (MySettings.getPassword(mContext).equals(passcode)) {
                    ((ImageView) this.view.findViewById(R.id.imgpass4)).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clearAll();
                        }
                    }, 600);
                } else {
                    // On a wrong PIN it shakes the layout and vibrates for 200 ms, then resets
                    // passcode. The recursive call with "" clears all four dots and goes only one
                    // level deep.
                    try {
                        this.view.findViewById(R.id.shakelayout).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
                        vibratePhone(200);
                        this.passcode = "";
                        fillDot(this.passcode);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Besides emptying the four dot images, this also resets the passcode field, so any caller of
     * clearImageDots restarts PIN entry.
     */
    private void clearImageDots() {
        ((ImageView) this.view.findViewById(R.id.imgpass1)).setImageBitmap(null);
        ((ImageView) this.view.findViewById(R.id.imgpass2)).setImageBitmap(null);
        ((ImageView) this.view.findViewById(R.id.imgpass3)).setImageBitmap(null);
        ((ImageView) this.view.findViewById(R.id.imgpass4)).setImageBitmap(null);
        this.passcode = "";
    }

    /**
     * Also sets the emergency label back to "Hint", undoing the user hint that a tap on it may
     * have shown.
     */
    private void clearAll() {
        // Sound, vibration and view resets happen before control passes to the service's clearAll.
        mContext.utils.playSound();
        mContext.utils.vibrate();
        ((TextView) this.view.findViewById(R.id.txt_emergency)).setText("Hint");
        clearImageDots();
        mContext.clearAll();
    }
}
