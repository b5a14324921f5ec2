package com.talvelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that remembers which edge it was last pulled past (-1 end, 1 start), set by its
 * layout manager in LockScreenView. A touch that pulls it past an edge is handed on to
 * overScrollListener, the overlay's own swipe handling, so the swipe does what it does elsewhere
 * on the overlay. Each new touch clears the edge, whether the list or one of its rows takes it.
 */
public class CustomRecyclerView extends RecyclerView {
    public int overScrollDirection;
    public OnTouchListener overScrollListener;
    // The touch's down event, until it is handed on with the rest of the touch.
    private MotionEvent down;

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Every touch on the list passes here, also one whose down a row takes.
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Cleared on every down so that an edge reached in an earlier touch never carries
            // over.
            overScrollDirection = 0;
            // A copy is needed because the framework reuses the original event after dispatch.
            down = MotionEvent.obtain(e);
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // super runs first, so the layout manager can set overScrollDirection while scrolling for
        // this same event.
        boolean handled = super.onTouchEvent(e);
        if (overScrollDirection != 0 && overScrollListener != null) {
            if (down != null) {
                // The saved down is replayed once so the listener sees a gesture that starts where
                // the touch began. After that only the current events are passed on.
                overScrollListener.onTouch(this, down);
                down.recycle();
                down = null;
            }
            overScrollListener.onTouch(this, e);
        }
        // The list's own result is returned, so it keeps receiving the rest of the touch.
        return handled;
    }
}
