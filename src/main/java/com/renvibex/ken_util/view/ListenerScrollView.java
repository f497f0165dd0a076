/*
 * Extends ScrollView only to forward each scroll change to an optional listener. The four
 * constructors pass straight to ScrollView, and onScrollChanged adds the one hook.
 */
package com.renvibex.ken_util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that passes its scroll changes to an outside listener.
 */
public class ListenerScrollView extends ScrollView {

    /**
     * The four-argument ScrollView constructor exists only from API 21.
     */
    public ListenerScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ListenerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerScrollView(Context context) {
        super(context);
    }

    /**
     * Null until set; a null listener simply receives nothing.
     */
    private ScrollViewListener scrollViewListener;

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldl, int oldt) {
        // super runs first, so ScrollView finishes its own handling before the listener is told.
        super.onScrollChanged(scrollX, scrollY, oldl, oldt);
        if (scrollViewListener != null) {
            // The arguments are the new x and y, then the old x and y.
            scrollViewListener.onScrollChanged(scrollX, scrollY, oldl, oldt);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(int scrollX, int scrollY, int oldl, int oldt);
    }
}
