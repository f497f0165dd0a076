/*
 * Passes each change of the view's own scroll offset to an optional listener, after ListView has
 * handled it. The listener gets the same four values: new x and y, then old x and y.
 */
package com.renvibex.ken_util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListenerListView extends ListView {

    public ListenerListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ListenerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ListenerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerListView(Context context) {
        super(context);
    }

    private ListViewListener listViewListener;

    public void setListViewListener(ListViewListener listViewListener) {
        this.listViewListener = listViewListener;
    }


    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldl, int oldt) {
        super.onScrollChanged(scrollX, scrollY, oldl, oldt);
        // Without a listener only ListView reacts; setting a new listener replaces the previous
        // one.
        if (listViewListener != null) {
            listViewListener.onScrollChanged(scrollX, scrollY, oldl, oldt);
        }
    }

    public interface ListViewListener {
        void onScrollChanged(int scrollX, int scrollY, int oldl, int oldt);
    }
}
