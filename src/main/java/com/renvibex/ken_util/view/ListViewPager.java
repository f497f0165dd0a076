/*
 * Makes a ListView act like a vertical pager that snaps so one row sits at the top. A touch
 * listener records where a drag starts. On release it picks the first visible row or the next one
 * by comparing the drag to half a row's height, then scrolls there. moveToNext advances one row,
 * wrapping to the first after the last, and a delayed runnable snaps exactly onto the target once
 * the smooth scroll's duration has passed. The row height used for snapping is taken from the
 * first child in onMeasure.
 */
package com.renvibex.ken_util.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewPager extends ListView{
    private Handler handler = new Handler();
    /**
     * Milliseconds used both for the smooth scroll in moveToNext and for the delay before the
     * runnable snaps.
     */
    private int mDuration = 1000;
    /**
     * When true, landing on the last row jumps straight to row 0.
     */
    private boolean recycle = false;
    private float yDown;
    private int height;
    private OnTouchUpListener onTouchUpListener;
    /**
     * Target row set by moveToNext and read later by the runnable.
     */
    private int newRunPosition;

    public ListViewPager(Context context) {
        super(context);
        init();
    }

    public ListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ListViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.setOnTouchListener(onTouchListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            //设置超过边界后没有阴影
            this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setDuration(int time) {
        this.mDuration = time;
    }

    public void setOnTouchUpListener(OnTouchUpListener onTouchUpListener) {
        this.onTouchUpListener = onTouchUpListener;
    }

    //高需要取第一行 不能用getheight
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View firstChild = getChildAt(0);
        if (firstChild != null) {
            // Row height for the half-row threshold; it stays 0 until a first child exists.
            height = firstChild.getHeight();
        }
        super.onMeasure(widthMeasureSpec, height);
    }


    public void moveToNext() {
        int firstVisiblePosition = getFirstVisiblePosition();
        // Wraps around: with 5 items, first visible 4 becomes 0 and first visible 2 becomes 3.
        if (firstVisiblePosition >= this.getAdapter().getCount() - 1) {
            firstVisiblePosition = 0;
        } else {
            firstVisiblePosition += 1;
        }
        newRunPosition = firstVisiblePosition;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            smoothScrollToPositionFromTop(firstVisiblePosition, 0, mDuration);
            // The snap after mDuration puts the row exactly at the top even if the smooth scroll
            // stopped short.
            handler.postDelayed(runnable, mDuration);
        } else {
            if (recycle && newRunPosition == this.getAdapter().getCount() - 1) {
                setSelection(0);
            } else {
                setSelection(firstVisiblePosition);
            }
        }
    }

    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    yDown = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Fires on every release, taps included, before any snapping.
                    if (onTouchUpListener != null) {
                        onTouchUpListener.onTouchUp();
                    }
                    int firstVisiblePosition = getFirstVisiblePosition();
                    float yUp = event.getRawY();
                    float move = yUp - yDown;
                    // Movement under 5 px counts as a tap: the list realigns to its first visible
                    // row.
                    if (Math.abs(move) < 5) {
                        setSelection(firstVisiblePosition);
                        return false;
                    }
                    int newSelection;
                    // With 200 px rows the threshold is 100. Dragging down 80 px makes the
                    // previous row first visible with only 80 px of it shown, so the row after it
                    // is chosen. Dragging up 120 px hides more than half of the first visible row,
                    // so the next row is chosen.
                    if (move > 0) {
                        if (move > height / 2) {
                            newSelection = firstVisiblePosition;
                        } else {
                            newSelection = firstVisiblePosition + 1;
                        }
                    } else {
                        move = -move;
                        if (move > height / 2) {
                            newSelection = firstVisiblePosition + 1;
                        } else {
                            newSelection = firstVisiblePosition;
                        }
                    }
                    if (newSelection < 0)
                        newSelection = 0;
                    //版本高于11 使用平滑滚动
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        smoothScrollToPositionFromTop(newSelection, 0);
                    } else {
                        setSelection(newSelection);
                    }
                    break;
            }
            // Returning false lets the ListView handle every event as well, so its own scrolling
            // still follows the finger.
            return false;
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // With recycle on, reaching the last row snaps to row 0 instead.
            if (recycle && newRunPosition == getAdapter().getCount() - 1) {
                setSelection(0);
            } else {
                setSelection(newRunPosition);
            }
        }
    };

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    public interface OnTouchUpListener {
        void onTouchUp();
    }
}
