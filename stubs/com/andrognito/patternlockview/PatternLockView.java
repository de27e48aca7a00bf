// Stand-in for the pattern-lock view library, which no registry here serves:
// an n x n grid of dots on which a pattern is shown, or drawn by dragging a finger.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    /**
     * This stub has only CORRECT and WRONG, declared as an enum; the pattern-lock library also has
     * an AUTO_DRAW mode.
     */
    public enum PatternViewMode { CORRECT, WRONG }

    /** One dot of the grid. */
    public static class Dot {
        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).row == row && ((Dot) o).column == column;
        }

        @Override
        public int hashCode() {
            return 31 * row + column;
        }

        @Override
        public String toString() {
            return "(Row = " + row + ", Col = " + column + ")";
        }
    }

    private static final int DEFAULT_SIZE_DP = 200;

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int dotCount = 3;
    private int normalStateColor = 0xFFFFFFFF;
    private int correctStateColor = 0xFFFFFFFF;
    private int wrongStateColor = 0xFFF4511E;
    private PatternViewMode viewMode = PatternViewMode.CORRECT;

    /** True from ACTION_DOWN to ACTION_UP / ACTION_CANCEL. */
    private boolean drawing;
    /** True while the player's own input is shown (normal colour). */
    private boolean showingInput;
    private float touchX;
    private float touchY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public int getDotCount() {
        return dotCount;
    }

    /** Sets the grid side; clears the pattern. Throws IllegalArgumentException if below 1. */
    public void setDotCount(int dotCount) {
        if (dotCount < 1) {
            throw new IllegalArgumentException("dotCount must be at least 1: " + dotCount);
        }
        this.dotCount = dotCount;
        pattern.clear();
        drawing = false;
        showingInput = false;
        invalidate();
    }

    public int getNormalStateColor() {
        return normalStateColor;
    }

    public void setNormalStateColor(int color) {
        normalStateColor = color;
        invalidate();
    }

    public int getCorrectStateColor() {
        return correctStateColor;
    }

    public void setCorrectStateColor(int color) {
        correctStateColor = color;
        invalidate();
    }

    public int getWrongStateColor() {
        return wrongStateColor;
    }

    public void setWrongStateColor(int color) {
        wrongStateColor = color;
        invalidate();
    }

    /** Does nothing: dots are not animated. */
    public void setDotAnimationDuration(int duration) {
    }

    public PatternViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(PatternViewMode mode) {
        viewMode = mode;
        showingInput = false;
        invalidate();
    }

    /** Shows a copy of the given dots (null means none) in the colour of the given mode. */
    public void setPattern(PatternViewMode mode, List<Dot> dots) {
        pattern.clear();
        if (dots != null) {
            pattern.addAll(dots);
        }
        drawing = false;
        setViewMode(mode);
    }

    /** A new list of the dots now shown, in order. */
    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        drawing = false;
        showingInput = false;
        invalidate();
        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
            listener.onCleared();
        }
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void removePatternLockListener(PatternLockViewListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? fallback : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? fallback : MeasureSpec.getSize(heightMeasureSpec);
        int side = Math.min(width, height);
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    private float cellWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()) / (float) dotCount;
    }

    private float cellHeight() {
        return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()) / (float) dotCount;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = Math.min(cellWidth(), cellHeight());
        if (cell <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(normalStateColor);
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                canvas.drawCircle(centerX(column), centerY(row), cell * 0.07f, paint);
            }
        }
        if (pattern.isEmpty()) {
            return;
        }
        int color = showingInput ? normalStateColor
                : viewMode == PatternViewMode.WRONG ? wrongStateColor : correctStateColor;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(cell * 0.06f);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1);
            Dot b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        Dot last = pattern.get(pattern.size() - 1);
        if (drawing) {
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Dot dot : pattern) {
            canvas.drawCircle(centerX(dot.column), centerY(dot.row), cell * 0.15f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                pattern.clear();
                drawing = true;
                showingInput = true;
                touchX = event.getX();
                touchY = event.getY();
                hitAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    return true;
                }
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    return true;
                }
                moveTo(event.getX(), event.getY());
                drawing = false;
                if (!pattern.isEmpty()) {
                    List<Dot> done = getPattern();
                    for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                        listener.onComplete(done);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    /** Follows the finger from the last point to (x, y) in small steps, so no dot is skipped. */
    private void moveTo(float x, float y) {
        float step = Math.max(1f, Math.min(cellWidth(), cellHeight()) * 0.15f);
        int steps = (int) Math.ceil(Math.hypot(x - touchX, y - touchY) / step);
        float fromX = touchX;
        float fromY = touchY;
        for (int i = 1; i <= steps; i++) {
            hitAt(fromX + (x - fromX) * i / steps, fromY + (y - fromY) * i / steps);
        }
        touchX = x;
        touchY = y;
    }

    /** Adds the dot within 0.35 of a cell of (x, y), if any and not yet in the pattern. */
    private void hitAt(float x, float y) {
        float cellW = cellWidth();
        float cellH = cellHeight();
        if (cellW <= 0 || cellH <= 0) {
            return;
        }
        int column = (int) Math.floor((x - getPaddingLeft()) / cellW);
        int row = (int) Math.floor((y - getPaddingTop()) / cellH);
        if (row < 0 || row >= dotCount || column < 0 || column >= dotCount) {
            return;
        }
        float radius = Math.min(cellW, cellH) * 0.35f;
        if (Math.hypot(x - centerX(column), y - centerY(row)) > radius) {
            return;
        }
        Dot dot = new Dot(row, column);
        if (pattern.contains(dot)) {
            return;
        }
        pattern.add(dot);
        List<Dot> progress = getPattern();
        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
            if (pattern.size() == 1) {
                listener.onStarted();
            }
            listener.onProgress(progress);
        }
    }
}
