/*
 * Draws five circles across the view's width, filling as many as the rounded score, and lets a
 * touch pick the score of the cell under the finger. setScore only redraws. onTouchEvent calls
 * setScore and then the callback, and only when the value changes.
 */
package com.priratix.zhclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五星评分控件：点按或滑动选择 1~5 分，不可用(enabled=false)时只作展示
 */
public class CustomRatingBar extends View {
    private static final int COUNT = 5;
    private static final int COLOR_ON = 0xFFFF9800;
    private static final int COLOR_OFF = 0xFFD0D0D0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float score;
    private IRatingBarCallbacks callbacks;

    public interface IRatingBarCallbacks {
        void scoreChanged(float score);
    }

    public CustomRatingBar(Context context) {
        super(context);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 只改显示，不回调 */
    public void setScore(float score) {
        this.score = score;
        invalidate();
    }

    public void setOnScoreChanged(IRatingBarCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / COUNT;
        // Each cell is a fifth of the width. For a 500x80 view the cell is 100 and the radius 32,
        // and a score of 3.4 rounds to 3, filling circles 0 to 2.
        float r = Math.min(cell, getHeight()) * 0.4f;
        for (int i = 0; i < COUNT; i++) {
            paint.setColor(i < Math.round(score) ? COLOR_ON : COLOR_OFF);
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero width would make the score below divide by zero; returning false leaves the event
        // to other views.
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // 触点所在的格子即为分数
            float s = (float) Math.ceil(event.getX() * COUNT / getWidth());
            // For width 500, x=250 gives ceil(2.5)=3. x at 0 or left of the view gives 0, and
            // anything past the right edge is capped at 5.
            s = Math.max(0, Math.min(COUNT, s));
            if (s != score) {
                setScore(s);
                if (callbacks != null) {
                    callbacks.scoreChanged(s);
                }
            }
        }
        // Returning true for every action while enabled keeps MOVE and UP events coming after
        // DOWN.
        return true;
    }
}
