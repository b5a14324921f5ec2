package com.talvelor.entity;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * A quick-settings tile offered by an installed app.
 */
public class TileInfo {
    /**
     * Plain holder whose fields stay null or false until set.
     */
    public String label;
    public Drawable drawable;
    public boolean isEnabled;
    public Intent intent;
}
