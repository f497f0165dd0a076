/*
 * Wraps a ListView with a title bar laid over its top, styled from XML attributes. The bar shows
 * the title of the first visible row and is pushed up as the next title row reaches it. init reads
 * the attributes and builds the list and the bar. getTitleTextView is also used by
 * TitleListAdapter, so header rows and the bar match. The internal scroll listener updates the bar
 * after forwarding each call to the listener given through setOnScrollListener.
 */
package com.renvibex.ken_util.view.titlelistview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvibex.ken_util.R;
import com.renvibex.ken_util.info.Li;

public class TitleListView extends RelativeLayout{

    private ListView mListView;

    /**
     * Defaults used when the attribute is absent. textSize is in pixels, since setTextSize is
     * given COMPLEX_UNIT_PX.
     */
    private int titleHeight = LayoutParams.WRAP_CONTENT;
    private Drawable background = null;
    private int textSize = 15;
    private ColorStateList textColor = null;
    /**
     * -1 means no listTitlePadding was set. A value of 0 or more applies to all four sides;
     * otherwise each side is read on its own, defaulting to 0.
     */
    private int padding = -1;
    private int leftPadding = 0;
    private int topPadding = 0;
    private int rightPadding = 0;
    private int bottomPadding = 0;

    private ViewGroup titleLayout;
    private TextView titleTV;

    private AbsListView.OnScrollListener mOnScrollListener;

    private TitleListAdapter mAdapter;

    private String oldTitle;

    public TitleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public TitleListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public TitleListView(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs){

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleListView);
        titleHeight = ta.getDimensionPixelSize(R.styleable.TitleListView_listTitleHeight, titleHeight);
        background = ta.getDrawable(R.styleable.TitleListView_listTitleBackground);
        textSize = ta.getDimensionPixelSize(R.styleable.TitleListView_listTitleTextSize, textSize);
        textColor = ta.getColorStateList(R.styleable.TitleListView_listTitleTextColor);
        padding = ta.getDimensionPixelSize(R.styleable.TitleListView_listTitlePadding, -1);
        if(padding >= 0){
            leftPadding = padding;
            topPadding = padding;
            rightPadding = padding;
            bottomPadding = padding;
        }else {
            leftPadding = ta.getDimensionPixelSize(R.styleable.TitleListView_listTitlePaddingLeft, 0);
            topPadding = ta.getDimensionPixelSize(R.styleable.TitleListView_listTitlePaddingTop, 0);
            rightPadding = ta.getDimensionPixelSize(R.styleable.TitleListView_listTitlePaddingRight, 0);
            bottomPadding = ta.getDimensionPixelSize(R.styleable.TitleListView_listTitlePaddingBottom, 0);
        }


        // The list is added before the bar, so the RelativeLayout draws the bar over the top of
        // the list.
        mListView = new ListView(context);
        mListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mListView.setDividerHeight(0);
        mListView.setSelector(context.getResources().getDrawable(R.drawable.transparent));
        // The user's listener is kept in mOnScrollListener rather than set on the ListView, so
        // this listener stays in place and can update the bar.
        mListView.setOnScrollListener(onScrollListener);
        addView(mListView);

        titleLayout = new RelativeLayout(context);
        titleTV = getTitleTextView(context);
        titleLayout.addView(titleTV);
        addView(titleLayout);

        ta.recycle();

        // Taps on the bar are consumed here (only logged), so they do not reach the list rows
        // beneath it.
        titleLayout.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Li.i("我是来拦截点击事件的");
        }
    };

    /**
     * Used once for the floating bar and once per header row by the adapter; every TextView gets
     * the same Drawable instance as its background.
     */
    public TextView getTitleTextView(Context context){
        TextView textView = new TextView(context);
        // With the default height, titleHeight is WRAP_CONTENT (-2); onScroll uses the bar's laid
        // out height.
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight));
        textView.setGravity(Gravity.CENTER_VERTICAL);

        if(background != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                textView.setBackground(background);
            }else {
                textView.setBackgroundDrawable(background);
            }
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if(textColor != null){
            textView.setTextColor(textColor);
        }
        textView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        return textView;
    }

    public void setAdapter(TitleListAdapter adapter){
        mListView.setAdapter(adapter);
        // Kept so onScroll can look up items by position.
        this.mAdapter = adapter;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener){
        this.mOnScrollListener = onScrollListener;
    }

    public void addFooterView(View view){
        mListView.addFooterView(view);
    }

    public void setSelection(int position){
        mListView.setSelection(position);
    }

    public ListView getListView(){
        return this.mListView;
    }

    /**
     * oldScrollY and oldTitle cache the last applied values, so repeated scroll callbacks skip
     * redundant scrollTo and setText calls.
     */
    private int oldScrollY = 0;

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(mOnScrollListener != null){
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(mOnScrollListener != null){
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // With no adapter, an empty adapter, or a first visible row without a title, the bar
            // is hidden.
            if(mAdapter == null || mAdapter.getCount() == 0){
                setVisibility(titleLayout, GONE);
                return;
            }

            ITitleListViewItem item = mAdapter.getItem(firstVisibleItem);
            if(item == null || TextUtils.isEmpty(item.getTitle())){
                setVisibility(titleLayout, GONE);
                return;
            }

            setVisibility(titleLayout, VISIBLE);

            ITitleListViewItem nextItem = null;
            int position = firstVisibleItem + 1;
            if(position < mAdapter.getCount()){
                nextItem = mAdapter.getItem(position);
            }

            // getChildAt(0) is the first visible row; its bottom is measured from the top of the
            // list.
            int scrollY = 0;
            // When the next row is a title, the bar slides up by the overlap. With a 60 px bar and
            // the first row's bottom at 40, it scrolls 20 px.
            if(nextItem != null && nextItem.isTitle()){
                View firstItemView = mListView.getChildAt(0);

                int bottom = firstItemView.getBottom();
                int barHeight = titleTV.getHeight();

                if(bottom <= barHeight){
                    scrollY = barHeight-bottom;
                }
            }

            if(oldScrollY != scrollY){
                titleLayout.scrollTo(0, scrollY);
                oldScrollY = scrollY;
            }

            // The text changes only when the first visible row's title differs from the one shown.
            if(!TextUtils.equals(oldTitle, item.getTitle())){
                titleTV.setText(item.getTitle());
                oldTitle = item.getTitle();
            }
        }
    };

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        mListView.setOnItemClickListener(listener);
    }

    /**
     * Visibility is set only when it changes.
     */
    private void setVisibility(View view, int flag){
        if(view == null){
            return;
        }
        if(view.getVisibility() != flag){
            view.setVisibility(flag);
        }
    }
}
