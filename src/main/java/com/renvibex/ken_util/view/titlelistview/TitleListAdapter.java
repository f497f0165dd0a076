/*
 * Base adapter for TitleListView whose rows are ITitleListViewItem. Rows flagged as titles get a
 * header row built here with the list's title styling; all other rows go to the subclass's
 * getNomalView. updateTitles rebuilds a data list in place so that a title row comes before each
 * run of items that share a non-empty title.
 */
package com.renvibex.ken_util.view.titlelistview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class TitleListAdapter extends BaseAdapter{
    /**
     * View type ids returned by getItemViewType. The list recycles views only within the same
     * type, so title views and normal views never get mixed.
     */
    protected static final int TYPE_TITLE = 0;
    protected static final int TYPE_NOMAL = 1;

    /**
     * 上下文
     */
    protected Context mContext;

    private TitleListView mTitleListView;

    public TitleListAdapter(Context context, TitleListView titleListView){
        this.mContext = context;
        this.mTitleListView = titleListView;
    }

    @Override
    public abstract ITitleListViewItem getItem(int position);

    @Override
    public int getItemViewType(int position) {
        ITitleListViewItem tempItem = getItem(position);
        if(tempItem.isTitle()){
            return TYPE_TITLE;
        }else {
            return TYPE_NOMAL;
        }
    }

    public abstract View getNomalView(int position, View convertView, ViewGroup parent);

    /**
     * BaseAdapter reports 1 type, so this gives 2, one for title rows and one for normal rows.
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A recycled title view always comes from this branch, so its tag is the ViewHolder. Its
        // TextView comes from getTitleTextView, so header rows look like the floating bar.
        if(type == TYPE_TITLE){
            ViewHolder viewHolder;
            if(convertView == null){
                viewHolder = new ViewHolder();

                RelativeLayout relativeLayout = new RelativeLayout(mContext);
                relativeLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                viewHolder.textView = mTitleListView.getTitleTextView(mContext);
                relativeLayout.addView(viewHolder.textView);
                convertView = relativeLayout;
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(getItem(position).getTitle());
            return convertView;
        }else {
            return getNomalView(position, convertView, parent);
        }
    }

    private class ViewHolder{
        TextView textView;
    }

    /**
     * Example: non-title items titled A, A, B become [title A, A1, A2, title B, B1]. Existing
     * title rows are dropped first, so a second call adds no duplicates. An item with an empty
     * title gets no header. The comparison is with the previous kept item, so A, untitled, A gives
     * a second A header. If newInstance fails, the stack trace is printed and the item is added
     * without its header; clz needs an accessible no-argument constructor.
     */
    public static <T extends ITitleListViewItem> void updateTitles(List<T> datas, Class<? extends T> clz){
        // datas is cleared and refilled rather than replaced, so the caller's list reference, such
        // as one an adapter holds, sees the result.
        List<T> temp = new ArrayList<>();
        temp.addAll(datas);
        datas.clear();
        ITitleListViewItem oldData = null;
        for(T tempData : temp){
            if(tempData.isTitle()){
                continue;
            }
            if(!TextUtils.isEmpty(tempData.getTitle()) && (oldData == null || !TextUtils.equals(oldData.getTitle(), tempData.getTitle()))){

                try {
                    T newData = clz.newInstance();
                    newData.setIsTitle(true);
                    newData.setTitle(tempData.getTitle());
                    datas.add(newData);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            datas.add(tempData);
            oldData = tempData;
        }
    }

}
