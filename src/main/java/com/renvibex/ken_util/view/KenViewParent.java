package com.renvibex.ken_util.view;

import android.view.MotionEvent;

/**
 * A parent that a nested scrolling child hands its drags to once it reaches its top or bottom.
 */
public interface KenViewParent {
    void setScrollAble(boolean scrollAble);

    boolean getScrollAble();

    void onKenTouchEvent(MotionEvent event);
}
