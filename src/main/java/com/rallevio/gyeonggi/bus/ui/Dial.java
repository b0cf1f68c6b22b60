package com.rallevio.gyeonggi.bus.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;

/**
 * A vertical scale with one step per row of a list, drawn top to bottom. Selected steps are marked
 * with a dot and the indicator shows the current row. Dragging on it reports the step under the
 * finger, counted from 1 (the first row is step 1).
 */
public class Dial extends View {

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    private int max;
    /** Row shown by the indicator, from 0. */
    private int progress;
    private final HashSet<Integer> selectIndexes = new HashSet<>();
    private int indicatorColor = Color.DKGRAY;
    private int progressPrimaryColor = Color.GRAY;
    private onProgressChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Dial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the number of steps; the selected steps of the previous scale are cleared. */
    public void setMax(int max) {
        this.max = max;
        selectIndexes.clear();
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void addSelectIndex(int index) {
        selectIndexes.add(index);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setProgressPrimaryColor(int color) {
        progressPrimaryColor = color;
        invalidate();
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (max <= 0) return;
        float step = (float) getHeight() / max;
        float cx = getWidth() / 2f;
        paint.setColor(progressPrimaryColor);
        paint.setStrokeWidth(2);
        canvas.drawLine(cx, step / 2, cx, getHeight() - step / 2, paint);
        for (int i = 0; i < max; i++) {
            float cy = step * i + step / 2;
            if (selectIndexes.contains(i)) {
                canvas.drawCircle(cx, cy, Math.min(getWidth() / 4f, Math.max(step / 2, 3)), paint);
            } else {
                canvas.drawLine(cx - getWidth() / 6f, cy, cx + getWidth() / 6f, cy, paint);
            }
        }
        paint.setColor(indicatorColor);
        canvas.drawCircle(cx, step * progress + step / 2, getWidth() / 3f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (max <= 0 || getHeight() <= 0) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int row = (int) (event.getY() * max / getHeight());
            row = Math.max(0, Math.min(max - 1, row));
            if (row != progress || action == MotionEvent.ACTION_DOWN) {
                setProgress(row);
                if (listener != null) listener.onProgressChanged(row + 1);
            }
            return true;
        }
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }
}
