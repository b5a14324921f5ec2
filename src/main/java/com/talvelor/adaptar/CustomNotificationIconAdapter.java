/*
 * Binds each Notification in the caller's list to a single image inflated from
 * item_notification_icon, with no click handling. The list is held by reference, so its size and
 * order at bind time decide what is shown.
 */
package com.talvelor.adaptar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvelor.R;
import com.talvelor.entity.Notification;

import java.util.ArrayList;

/**
 * One icon per notification, for the compact lock screen row.
 */
public class CustomNotificationIconAdapter extends RecyclerView.Adapter<CustomNotificationIconAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<Notification> notifications;

    public CustomNotificationIconAdapter(Context context, ArrayList<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Notification item = notifications.get(position);
        // The small icon wins, and senderIcon is shown only when it is null; if both are null the
        // image is cleared.
        holder.iv_icon.setImageBitmap(item.icon != null ? item.icon : item.senderIcon);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Holds the one ImageView, looked up once when the row is inflated, so binding only sets the
     * bitmap.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_icon;

        ViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_noti_icon);
        }
    }
}
