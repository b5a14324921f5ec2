/*
 * Gives every RecyclerView item the same offset on all four sides, read once from a dimension
 * resource when the decoration is built.
 */
package com.talvelor.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The same offset, read from a dimension resource, on every side of each item.
 */
public class ItemOffsetDecoration2 extends RecyclerView.ItemDecoration {
    private final int offset;

    public ItemOffsetDecoration2(Context context, @DimenRes int dimenRes) {
        // getDimensionPixelSize converts the dimension to whole pixels for the current display
        // density.
        offset = context.getResources().getDimensionPixelSize(dimenRes);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Each item adds its own offset, so two neighbouring items end up twice the offset apart.
        outRect.set(offset, offset, offset, offset);
    }
}
