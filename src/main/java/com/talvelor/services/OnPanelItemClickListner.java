/*
 * Callback that takes a show flag and a Boolean that may be null.
 */
package com.talvelor.services;

import androidx.annotation.Nullable;

public interface OnPanelItemClickListner {
    void onItemClicked(boolean isShow, @Nullable Boolean isDevice);
}
