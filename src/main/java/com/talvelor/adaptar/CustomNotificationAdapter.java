/*
 * Binds a list of Notification entities to rows inflated from item_notification. The adapter keeps
 * the caller's list by reference, so later changes to that list appear only after the caller
 * notifies the adapter. Each row shows the small icon, or senderIcon when the small icon is null.
 * A tap first fires the notification's content PendingIntent and then tells the listener, in that
 * order.
 */
package com.talvelor.adaptar;

import android.app.PendingIntent;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvelor.R;
import com.talvelor.entity.Notification;
import com.talvelor.services.NotificationListener;

import java.util.ArrayList;

/**
 * Lock screen notification rows: icon, app name, title and text. A tap opens the notification and
 * calls the listener.
 */
public class CustomNotificationAdapter extends RecyclerView.Adapter<CustomNotificationAdapter.ViewHolder> {
    private final Context context;
    /**
     * The caller's own list, not a copy; its size drives getItemCount, and each position indexes
     * into it.
     */
    private final ArrayList<Notification> notifications;
    /**
     * Called on every row tap, even when there is no PendingIntent or sending it failed.
     */
    private final NotificationListener listener;

    public CustomNotificationAdapter(Context context, ArrayList<Notification> notifications, NotificationListener listener) {
        this.context = context;
        this.notifications = notifications;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the layout params are resolved against it.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Notification item = notifications.get(position);
        // Prefers the small icon and uses senderIcon only when it is null; when both are null the
        // image is cleared.
        holder.iv_icon.setImageBitmap(item.icon != null ? item.icon : item.senderIcon);
        holder.tv_app_name.setText(item.app_name);
        holder.tv_title.setText(item.tv_title);
        holder.tv_text.setText(item.tv_text);
        // The lambda captures this position's item, so a recycled holder gets a new listener on
        // each bind and never fires a stale entry.
        holder.itemView.setOnClickListener(v -> {
            if (item.pendingIntent != null) {
                try {
                    item.pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
            listener.onItemClicked(item);
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Looks up the four views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_icon;
        final TextView tv_app_name;
        final TextView tv_title;
        final TextView tv_text;

        ViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_noti_icon);
            tv_app_name = itemView.findViewById(R.id.tv_noti_app_name);
            tv_title = itemView.findViewById(R.id.tv_noti_title);
            tv_text = itemView.findViewById(R.id.tv_noti_text);
        }
    }
}
