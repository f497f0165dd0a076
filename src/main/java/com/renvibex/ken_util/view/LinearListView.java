/*
 * Lays out one view per adapter item inside a plain LinearLayout, with no scrolling or view reuse.
 * After setAdapter, each bindLinearLayout call rebuilds every child and tags it with its position,
 * and one shared click listener turns taps into item clicks. getLayoutSize reports the measured
 * size once, after the next global layout.
 */
package com.renvibex.ken_util.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearListView extends LinearLayout{
    private BaseAdapter linearListAdapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    public LinearListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LinearListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearListView(Context context) {
        super(context);
    }

    /**
     * The listener removes itself on its first call, so each call reports exactly one size; a null
     * listener registers nothing.
     */
    public void getLayoutSize(final LayoutSizeListener listener) {
        if (listener == null)
            return;
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older versions only offer
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    LinearListView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else
                {
                    LinearListView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                listener.returnSize(LinearListView.this.getMeasuredWidth(),LinearListView.this.getMeasuredHeight());
            }
        });
    }

    public interface LayoutSizeListener{
        void returnSize(int width,int height);
    }


    /**
     * setAdapter must come first. Each item view is created fresh with a null convertView, and
     * data changes appear only after calling this again.
     */
    public void bindLinearLayout() {
        int count = linearListAdapter.getCount();
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View v = linearListAdapter.getView(i, null, this);
            v.setTag(i);
            v.setOnClickListener(onClickListener);
            addView(v, i);
        }
        invalidate();
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                Object object = v.getTag();
                if (object != null) {
                    int position = (Integer) object;
                    // There is no AdapterView here, so the parent is null and the id passed is the
                    // view's id, not the adapter's item id.
                    onItemClickListener.onItemClick(null, v, position, v.getId());
                }
            }
        }
    };

    public void setAdapter(BaseAdapter linearListAdapter) {
        this.linearListAdapter = linearListAdapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
