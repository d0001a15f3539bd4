/*
 * Draws 27 index labels, A to Z then #, in equal slots down the view and maps touches to them.
 * dispatchTouchEvent turns the touch's y into a slot, highlights that slot and passes its letter
 * to the listener and the optional overlay TextView. Lifting or cancelling the touch clears the
 * highlight, the background and the overlay. Every event is reported as handled.
 */
package com.priratix.zhclient.view.stickylistview.lettersidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：触摸到的字母回调给监听，并显示在中间的TextView上
 */
public class LetterSideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    private int choose = -1;// 当前选中的字母
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // h is one slot's height, and the text size is 80% of the smaller of h and the width. Each
        // baseline sits 0.2h above its slot's bottom, so on a 540-high bar h is 20 and A's
        // baseline is at 16.
        float h = getHeight() / (float) LETTERS.length;
        paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#FF8C00") : Color.parseColor("#555555"));
            canvas.drawText(LETTERS[i], getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The cast truncates toward zero, so y=270 on a 540-high bar gives 13.5 and index 13, N. A
        // y just above the top, such as -10, also becomes 0. Indices of 27 or more are skipped
        // below, keeping the last letter.
        int c = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            setBackgroundColor(Color.TRANSPARENT);
            if (textView != null) textView.setVisibility(View.INVISIBLE);
        } else {
            setBackgroundColor(Color.parseColor("#22000000"));
            // The listener and overlay hear only about a new slot, so moving within one letter
            // fires once.
            if (c != choose && c >= 0 && c < LETTERS.length) {
                choose = c;
                if (listener != null) listener.onTouchingLetterChanged(LETTERS[c]);
                if (textView != null) {
                    textView.setText(LETTERS[c]);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }
        invalidate();
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
