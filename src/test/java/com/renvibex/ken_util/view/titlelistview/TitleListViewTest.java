/*
 * Robolectric tests of TitleListAdapter.updateTitles and TitleListView. updateTitles rebuilds a
 * row list so that a title row comes before each run of rows sharing a non-empty title. The view
 * shows such a list under a sticky title bar, which names the section at the top and is pushed up
 * as the next title row reaches it. Row and RowAdapter are the minimal subclasses an app would
 * write: a titled item with a name, and an adapter drawing 30 px normal rows. The view test also
 * checks that the bar's styling attributes reach its title text.
 */
package com.renvibex.ken_util.view.titlelistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.renvibex.ken_util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TitleListViewTest {

    /** A row of an app's list: its section title and a name. */
    public static class Row extends TitleListViewItem {
        String name;

        /**
         * updateTitles is handed only Row.class, and this constructor lets it create the title
         * rows.
         */
        public Row() {
        }

        Row(String title, String name) {
            setTitle(title);
            this.name = name;
        }
    }

    /** An app's adapter: normal rows 30 px tall. */
    static class RowAdapter extends TitleListAdapter {
        final List<Row> rows;

        RowAdapter(Activity activity, TitleListView view, List<Row> rows) {
            super(activity, view);
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Row getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getNomalView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(mContext);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 30));
            view.setText(rows.get(position).name);
            return view;
        }
    }

    private static String describe(List<Row> rows) {
        StringBuilder sb = new StringBuilder();
        for (Row row : rows) {
            // Title rows appear in brackets, so the string shows where updateTitles placed them.
            sb.append(row.isTitle() ? "[" + row.getTitle() + "]" : row.name).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void updateTitlesPutsATitleRowBeforeEachSection() {
        List<Row> rows = new ArrayList<>();
        rows.add(new Row("A", "a1"));
        rows.add(new Row("A", "a2"));
        rows.add(new Row("B", "b1"));
        // A row with an empty title gets no title row before it, so "none" follows b1 directly.
        rows.add(new Row("", "none"));

        TitleListAdapter.updateTitles(rows, Row.class);
        assertEquals("[A] a1 a2 [B] b1 none", describe(rows));
        TitleListAdapter.updateTitles(rows, Row.class);// old title rows are dropped, not doubled
        assertEquals("[A] a1 a2 [B] b1 none", describe(rows));
    }

    /** Sections A, B and C of ten rows each, shown in the view. */
    private static TitleListView shown(Activity activity, TitleListView view) {
        List<Row> rows = new ArrayList<>();
        for (String title : new String[]{"A", "B", "C"}) {
            for (int i = 0; i < 10; i++) {
                rows.add(new Row(title, title + i));
            }
        }
        TitleListAdapter.updateTitles(rows, Row.class);
        view.setAdapter(new RowAdapter(activity, view, rows));
        activity.setContentView(view);
        // Runs layout, so the list has visible rows and the bar has been set.
        ShadowLooper.idleMainLooper();
        return view;
    }

    @Test
    public void stickyTitleFollowsTheListAndIsPushedUpByTheNextTitle() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.listTitleHeight, "20px")
                .addAttribute(R.attr.listTitleTextSize, "12px")
                .addAttribute(R.attr.listTitlePadding, "2px")
                .addAttribute(R.attr.listTitleTextColor, "#ffff0000")
                .build();
        TitleListView view = shown(activity, new TitleListView(activity, attrs));

        // The bar is the view's second child, a group whose first child is the title text.
        ViewGroup bar = (ViewGroup) view.getChildAt(1);
        TextView barTitle = (TextView) bar.getChildAt(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("A", barTitle.getText().toString());
        // Each attribute reaches the bar's title: height 20 px, text size 12 px, padding 2 px and
        // red text.
        assertEquals(20, barTitle.getLayoutParams().height);
        assertEquals(12f, barTitle.getTextSize(), 0f);
        assertEquals(2, barTitle.getPaddingLeft());
        assertEquals(Color.RED, barTitle.getCurrentTextColor());
        // A title row in the list is a group whose first child is its text.
        TextView titleRow = (TextView) ((ViewGroup) view.getListView().getChildAt(0)).getChildAt(0);
        assertEquals("A", titleRow.getText().toString());

        // [A] is 20 px and A0..A9 30 px each: 310 px down, A9 ends 10 px below the top and [B] follows.
        view.getListView().scrollListBy(310);
        ShadowLooper.idleMainLooper();
        assertEquals("A", barTitle.getText().toString());
        // A9 ends 10 px below the top and [B] starts there, so the 20 px bar is shifted up by 20 -
        // 10 = 10 px.
        assertEquals(10, bar.getScrollY());

        view.getListView().scrollListBy(30);
        ShadowLooper.idleMainLooper();
        assertEquals("B", barTitle.getText().toString());
        // After 340 px the list is past [A] and A0 to A9 (positions 0 to 10), the bar names B, and
        // it is no longer shifted.
        assertEquals(0, bar.getScrollY());
        assertTrue(view.getListView().getFirstVisiblePosition() > 10);

        // With no height given, the bar wraps its text; A9 ending 5 px below the top pushes it up.
        TitleListView wrapped = shown(activity, new TitleListView(activity));
        ViewGroup wrappedBar = (ViewGroup) wrapped.getChildAt(1);
        int barHeight = wrappedBar.getChildAt(0).getHeight();
        // The title row is as tall as the wrapped bar, so A9 ends at barHeight + 300. Scrolling
        // barHeight + 295 leaves it 5 px below the top.
        wrapped.getListView().scrollListBy(barHeight + 9 * 30 + 25);
        ShadowLooper.idleMainLooper();
        assertEquals(barHeight - 5, wrappedBar.getScrollY());
    }
}
