// Small stand-in written for this project for a pattern-lock library that no registry here serves
// (only the members the app calls).
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A dotCount x dotCount grid of dots laid over the view. Each cell is width/dotCount by
 * height/dotCount; a touch hits the cell's dot when it lies within 0.6 of half the (smaller) cell
 * side from the cell's centre.
 */
public class PatternLockView extends View {

    public enum PatternViewMode { CORRECT, AUTO_DRAW, WRONG }

    public static class Dot {
        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() { return row; }

        public int getColumn() { return column; }
    }

    private static final float HIT_FACTOR = 0.6f;

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final ArrayList<Dot> pattern = new ArrayList<>();
    private boolean[][] selected;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotCount = 3;
    private int dotNormalSize;
    private int dotSelectedSize;
    private boolean aspectRatioEnabled;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    private boolean inputEnabled = true;
    private boolean inProgress;
    private float touchX, touchY;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotNormalSize = (int) (10 * density);
        dotSelectedSize = (int) (24 * density);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(3 * density);
        setCorrectStateColor(Color.WHITE);
        selected = new boolean[dotCount][dotCount];
    }

    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        selected = new boolean[dotCount][dotCount];
        pattern.clear();
        requestLayout();
        invalidate();
    }

    public int getDotCount() { return dotCount; }

    public void setDotNormalSize(int dotNormalSize) {
        this.dotNormalSize = dotNormalSize;
        invalidate();
    }

    public void setDotSelectedSize(int dotSelectedSize) {
        this.dotSelectedSize = dotSelectedSize;
        invalidate();
    }

    public void setPathWidth(int pathWidth) {
        pathPaint.setStrokeWidth(pathWidth);
        invalidate();
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        this.aspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    // Without effect: the grid is square when the aspect ratio is enabled, drawn in one colour, not animated.
    public void setAspectRatio(int aspectRatio) { }

    public void setViewMode(PatternViewMode viewMode) { }

    public void setDotAnimationDuration(int duration) { }

    public void setPathEndAnimationDuration(int duration) { }

    public void setCorrectStateColor(int correctStateColor) {
        dotPaint.setColor(correctStateColor);
        pathPaint.setColor(correctStateColor);
        invalidate();
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) { this.tactileFeedbackEnabled = enabled; }

    public void setInputEnabled(boolean inputEnabled) { this.inputEnabled = inputEnabled; }

    public void addPatternLockListener(PatternLockViewListener listener) { listeners.add(listener); }

    public void clearPattern() {
        pattern.clear();
        selected = new boolean[dotCount][dotCount];
        inProgress = false;
        invalidate();
        for (PatternLockViewListener listener : new ArrayList<>(listeners)) listener.onCleared();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With the aspect ratio enabled the grid is kept square, on the smaller side.
        if (aspectRatioEnabled) {
            int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(size, size);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                selected = new boolean[dotCount][dotCount];
                inProgress = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                for (PatternLockViewListener listener : new ArrayList<>(listeners)) listener.onStarted();
                handleMove(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!inProgress) return true;
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                invalidate();
                // Listeners get a copy: they may clear the pattern while handling it.
                if (!pattern.isEmpty()) {
                    List<Dot> done = new ArrayList<>(pattern);
                    for (PatternLockViewListener listener : new ArrayList<>(listeners)) listener.onComplete(done);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
        }
        return false;
    }

    private void handleMove(float x, float y) {
        touchX = x;
        touchY = y;
        // Only the dot under the finger is added here. The library also adds a dot passed over
        // between two picked ones, such as the centre dot on a stroke from row 0 column 0 to row 2
        // column 2. This stub never does that.
        Dot dot = hitDot(x, y);
        if (dot != null && !selected[dot.getRow()][dot.getColumn()]) {
            selected[dot.getRow()][dot.getColumn()] = true;
            pattern.add(dot);
            if (tactileFeedbackEnabled) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            List<Dot> progress = new ArrayList<>(pattern);
            for (PatternLockViewListener listener : new ArrayList<>(listeners)) listener.onProgress(progress);
        }
        invalidate();
    }

    private Dot hitDot(float x, float y) {
        float cellWidth = (float) getWidth() / dotCount;
        float cellHeight = (float) getHeight() / dotCount;
        if (cellWidth <= 0 || cellHeight <= 0 || x < 0 || y < 0) return null;
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (column >= dotCount || row >= dotCount) return null;
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        float radius = HIT_FACTOR * Math.min(cellWidth, cellHeight) / 2;
        return dx * dx + dy * dy <= radius * radius ? new Dot(row, column) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = (float) getWidth() / dotCount;
        float cellHeight = (float) getHeight() / dotCount;
        if (!inStealthMode && !pattern.isEmpty()) {
            for (int i = 1; i < pattern.size(); i++) {
                Dot from = pattern.get(i - 1), to = pattern.get(i);
                canvas.drawLine((from.getColumn() + 0.5f) * cellWidth, (from.getRow() + 0.5f) * cellHeight,
                        (to.getColumn() + 0.5f) * cellWidth, (to.getRow() + 0.5f) * cellHeight, pathPaint);
            }
            if (inProgress) {
                Dot last = pattern.get(pattern.size() - 1);
                canvas.drawLine((last.getColumn() + 0.5f) * cellWidth, (last.getRow() + 0.5f) * cellHeight,
                        touchX, touchY, pathPaint);
            }
        }
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                float size = selected[row][column] ? dotSelectedSize : dotNormalSize;
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight, size / 2, dotPaint);
            }
        }
    }
}
