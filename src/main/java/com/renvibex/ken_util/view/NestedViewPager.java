/*
 * A pager that either swipes as usual or ignores touches, depending on scrollAble, and that can
 * also be moved by touch events a nested child forwards through KenViewParent. When scrollAble is
 * false, both intercept and touch handling return false, so touches pass on to the children.
 * onKenTouchEvent still moves the pager, because it calls the superclass directly.
 */
package com.renvibex.ken_util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NestedViewPager extends CustomViewPager implements KenViewParent{

    /**
     * Starts true, so the pager swipes until something calls setScrollAble(false).
     */
    private boolean scrollAble = true;

    public NestedViewPager(Context context) {
        super(context);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    @Override
    public boolean getScrollAble() {
        return scrollAble;
    }

    @Override
    public void onKenTouchEvent(MotionEvent event) {
        // Calls the pager's own handling directly, skipping this class's scrollAble check. The
        // event comes in the child's frame, so a copy is moved into this pager's frame.
        int[] location = new int[2];
        getLocationOnScreen(location);
        MotionEvent copy = MotionEvent.obtain(event);
        copy.setLocation(event.getRawX() - location[0], event.getRawY() - location[1]);
        super.onTouchEvent(copy);
        copy.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(scrollAble){
            return super.onInterceptTouchEvent(ev);
        }else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(scrollAble){
            return super.onTouchEvent(ev);
        }else {
            return false;
        }
    }
}
