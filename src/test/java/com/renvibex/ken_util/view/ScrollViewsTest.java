/*
 * Robolectric tests of the library's scrolling views. They cover nested pagers and inner scroll
 * and list views that pass a drag between each other, VerticalPagerLayout paging and snapping,
 * ListViewPager, LinearListView and the scroll-listener views. Views are placed in a real
 * activity. idle runs the main looper, and frame draws the window so that running scroller
 * animations take a step. settle repeats both for about 640 ms. Touch events either go straight to
 * one view's handler or are dispatched through the window, so the whole intercept chain runs. Some
 * tests sleep on the wall clock, because the pager times drags with it.
 */
package com.renvibex.ken_util.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScrollViewsTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Draws the window, as each display frame does: running scrollers advance. */
    private void frame() {
        View decor = activity.getWindow().getDecorView();
        // Drawing calls computeScroll on each view, which is where a scroller-driven view moves
        // one step.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void settle() {
        // 40 rounds of 16 ms, about 640 ms, enough for the animations here to finish.
        for (int i = 0; i < 40; i++) {
            idle(16);
            frame();
        }
    }

    /** A touch event handed to the pager, then a frame. */
    private boolean touch(VerticalPagerLayout pager, int action, float y) {
        boolean handled = pager.onTouchEvent(event(action, y));
        frame();
        return handled;
    }

    private static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 10; only y matters to the vertical views under test.
        return MotionEvent.obtain(now, now, action, 10, y, 0);
    }

    private View tall(int height) {
        TextView view = new TextView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // The minimum height keeps the view this tall even where a parent measures it with its own
        // spec.
        view.setMinHeight(height);
        return view;
    }

    private ArrayAdapter<String> rows(String... rows) {
        return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Every row is 50 px whatever the item layout, which is what the ListViewPager
                // height check depends on.
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 50));
                return view;
            }
        };
    }

    private InnerScrollView tallScrollView() {
        InnerScrollView scrollView = new InnerScrollView(activity);
        // 5000 px of content, far taller than the screen, so the scroll view has room to scroll
        // down.
        scrollView.addView(tall(5000));
        return scrollView;
    }

    /** A nested pager over the given pages, laid out on the screen. */
    private NestedViewPager nestedPager(View... pages) {
        NestedViewPager pager = new NestedViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }
        });
        activity.setContentView(pager);
        // Runs the pending layout, so the pages have their sizes when the caller starts.
        idle(0);
        return pager;
    }

    /** An outer pager holding an inner one of three pages, both laid out on the screen. */
    private VerticalPagerLayout[] nestedPagers() {
        VerticalPagerLayout outer = new VerticalPagerLayout(activity);
        VerticalPagerLayout inner = new VerticalPagerLayout(activity);
        for (int i = 0; i < 3; i++) {
            // Three short pages; the pager still gives each page a full pager height, which is why
            // page 1 sits at scrollY equal to the height.
            inner.addView(tall(10));
        }
        outer.addView(inner);
        activity.setContentView(outer);
        idle(0);
        return new VerticalPagerLayout[]{outer, inner};
    }

    @Test
    public void innerViewsHandTheDragToTheirParentAtTheTop() {
        InnerScrollView scrollView = tallScrollView();
        NestedViewPager pager = nestedPager(scrollView);

        // A down on the inner view turns its parent pager's scrolling off, so the pager then
        // declines to intercept the move.
        scrollView.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 500));
        assertFalse(pager.getScrollAble());
        assertFalse(pager.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 500)));
        // The view is at scroll position 0 and the finger moves 30 px down, so it cannot scroll;
        // it returns false and turns the pager's scrolling back on.
        assertFalse(scrollView.onTouchEvent(event(MotionEvent.ACTION_MOVE, 530)));// pulled down at the top
        assertTrue(pager.getScrollAble());

        VerticalPagerLayout parent = new VerticalPagerLayout(activity);
        InnerListView listView = new InnerListView(activity);
        listView.setAdapter(rows("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"));
        parent.addView(listView);
        activity.setContentView(parent);
        idle(0);
        // The same handoff for InnerListView under a VerticalPagerLayout.
        listView.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 500));
        listView.onTouchEvent(event(MotionEvent.ACTION_MOVE, 530));
        assertTrue(parent.getScrollAble());
    }

    @Test
    public void sidewaysSwipeOverAnInnerScrollViewTurnsTheNestedPager() {
        NestedViewPager pager = nestedPager(tallScrollView(), tallScrollView());
        int[] location = new int[2];
        pager.getLocationOnScreen(location);
        int width = pager.getWidth();
        // The swipe starts 10 px inside the pager's right edge and 100 px below its top.
        float x = location[0] + width - 10;
        float y = location[1] + 100;
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();

        // Dispatched through the window, so the pager gets the chance to intercept before the
        // inner scroll view handles the move.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 26; step++) {// 260 px to the left, slowly
            x -= 10;
            // Each 10 px step takes 100 ms, a slow swipe, so the ViewPager settles by how far it
            // was dragged.
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 2700, MotionEvent.ACTION_UP, x, y, 0));
        settle();

        assertEquals(1, pager.getCurrentItem());
        // Page 1 sits one pager width to the right.
        assertEquals(width, pager.getScrollX());
    }

    @Test
    public void pagerMovesToAPageAndSnapsADragToTheNearestPage() throws InterruptedException {
        VerticalPagerLayout inner = nestedPagers()[1];
        int height = inner.getHeight();

        // moveToPage animates with the scroller; settle draws frames until it lands.
        inner.moveToPage(1);
        settle();
        assertEquals(1, inner.getPage());
        // Page n is at scrollY n x page height.
        assertEquals(height, inner.getScrollY());

        inner.setScrollAble(true);
        // No down comes first: setScrollAble lets the pager take these moves, and the first move
        // at 500 becomes the drag's starting point.
        touch(inner, MotionEvent.ACTION_MOVE, 500);
        Thread.sleep(150);// the pager times a drag by the wall clock
        touch(inner, MotionEvent.ACTION_MOVE, 400);
        // The finger went 100 px up, and the content followed it one to one.
        assertEquals(height + 100, inner.getScrollY());
        touch(inner, MotionEvent.ACTION_UP, 400);// slow: back to the page
        settle();
        assertEquals(1, inner.getPage());
        assertEquals(height, inner.getScrollY());

        inner.setScrollAble(true);
        touch(inner, MotionEvent.ACTION_MOVE, 500);
        // Without the pause the same 100 px arrives almost at once, which the pager counts as a
        // fling.
        touch(inner, MotionEvent.ACTION_MOVE, 400);
        touch(inner, MotionEvent.ACTION_UP, 400);// a fling up: the next page
        settle();
        assertEquals(2, inner.getPage());
        assertEquals(2 * height, inner.getScrollY());

        inner.setScrollAble(true);
        touch(inner, MotionEvent.ACTION_MOVE, 500);
        touch(inner, MotionEvent.ACTION_MOVE, 550);
        touch(inner, MotionEvent.ACTION_CANCEL, 550);
        touch(inner, MotionEvent.ACTION_DOWN, 300);
        touch(inner, MotionEvent.ACTION_MOVE, 300);// a new drag starts where the finger is
        // The 50 px pull down before the cancel is kept. The new drag starts at 300; had it
        // continued from the old point at 550, the move would have scrolled 250 px further.
        assertEquals(2 * height - 50, inner.getScrollY());
    }

    @Test
    public void dragHandedOnByAnInnerPageFollowsTheFingerAndASlowOneSnapsBack() throws InterruptedException {
        VerticalPagerLayout pager = new VerticalPagerLayout(activity);
        for (int i = 0; i < 4; i++) {
            InnerScrollView page = new InnerScrollView(activity);
            page.addView(tall(250));// no room to scroll: the page hands a drag on at once
            pager.addView(page);
        }
        LinearLayout holder = new LinearLayout(activity);
        // The pager is 320 x 250, so page 2 sits at scrollY 2 x 250 = 500.
        holder.addView(pager, new LinearLayout.LayoutParams(320, 250));
        activity.setContentView(holder);
        idle(0);
        pager.moveToPage(2);
        settle();
        int[] location = new int[2];
        pager.getLocationOnScreen(location);
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // -1 means a 250 ms pause instead of a move.
        int[] fingerYs = {200, 190, 180, -1, 150, 120, -1};
        int step = 0;
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, location[0] + 10, location[1] + 200, 0));
        for (int y : fingerYs) {
            if (y < 0) {
                Thread.sleep(250);// the pager times a drag by the wall clock
                continue;
            }
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + ++step * 100, MotionEvent.ACTION_MOVE, location[0] + 10, location[1] + y, 0));
            frame();
        }
        // The finger travelled 80 px, from the down at 200 to 120, while the pager moved only 70.
        assertEquals(570, pager.getScrollY());// 70 px up from page 2 at 500

        // The up comes after a 250 ms pause, so the drag is slow and snaps back to page 2.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + ++step * 100, MotionEvent.ACTION_UP, location[0] + 10, location[1] + 120, 0));
        settle();
        assertEquals(2, pager.getPage());
        assertEquals(500, pager.getScrollY());
    }

    @Test
    public void pagerBackAtItsTopHandsTheDragToItsParent() {
        VerticalPagerLayout[] pagers = nestedPagers();
        VerticalPagerLayout outer = pagers[0];
        VerticalPagerLayout inner = pagers[1];
        inner.setScrollAble(true);

        // The first two moves drag 100 px up, and the next one returns to the starting point.
        touch(inner, MotionEvent.ACTION_MOVE, 500);
        touch(inner, MotionEvent.ACTION_MOVE, 400);
        touch(inner, MotionEvent.ACTION_MOVE, 500);// back at the top
        assertFalse(outer.getScrollAble());
        // A further 30 px pull down at the top returns false and passes the drag outward: the
        // outer pager becomes scrollable, and the inner pager stops and stays at 0.
        assertFalse(touch(inner, MotionEvent.ACTION_MOVE, 530));

        assertTrue(outer.getScrollAble());
        assertFalse(inner.getScrollAble());
        assertEquals(0, inner.getScrollY());
    }

    @Test
    public void listViewPagerIsOneRowTallAndMovesToTheNextRowWrapping() {
        ListViewPager pager = new ListViewPager(activity);
        pager.setAdapter(rows("a", "b", "c"));
        // 200 ms per move, so idle(300) lets each move finish.
        pager.setDuration(200);
        int[] touchUps = {0};
        pager.setOnTouchUpListener(() -> touchUps[0]++);
        LinearLayout holder = new LinearLayout(activity);
        holder.addView(pager);
        activity.setContentView(holder);
        idle(0);
        pager.requestLayout();
        idle(0);
        // One row tall: 50 px, as rows() sets each row.
        assertEquals(50, pager.getHeight());

        pager.moveToNext();
        idle(300);
        // From row 0, one move shows row 1.
        assertEquals(1, pager.getFirstVisiblePosition());
        pager.setSelection(2);
        idle(0);
        pager.moveToNext();
        idle(300);
        // From the last row, 2, the move lands on row 0.
        assertEquals(0, pager.getFirstVisiblePosition());

        pager.setRecycle(true);
        pager.setSelection(1);
        idle(0);
        pager.moveToNext();// the last row wraps straight to the first
        idle(300);
        assertEquals(0, pager.getFirstVisiblePosition());

        pager.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 20));
        pager.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 22));
        // A down and an up 2 px apart make one tap, and the listener hears it once.
        assertEquals(1, touchUps[0]);
    }

    @Test
    public void linearListViewBuildsEveryRowAndReportsClicksAndSize() {
        LinearListView list = new LinearListView(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setAdapter(rows("a", "b", "c"));
        List<Integer> clicked = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        int[] size = {0, 0};
        // The callback receives the width and height once the list has been measured; the asserts
        // below compare them with the measured size.
        list.getLayoutSize((width, height) -> {
            size[0] = width;
            size[1] = height;
        });
        // Builds one child view per adapter row, in order: three rows give three children.
        list.bindLinearLayout();
        activity.setContentView(list);
        idle(0);

        assertEquals(3, list.getChildCount());
        assertEquals("b", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        // A click on a row's view reports that row's position.
        assertEquals(Arrays.asList(1), clicked);
        assertEquals(list.getMeasuredWidth(), size[0]);
        assertEquals(list.getMeasuredHeight(), size[1]);
    }

    @Test
    public void scrollListenersHearEveryScroll() {
        List<String> heard = new ArrayList<>();
        ListenerScrollView scrollView = new ListenerScrollView(activity);
        scrollView.addView(tall(5000));
        scrollView.setScrollViewListener((x, y, oldX, oldY) -> heard.add("scroll " + y + " from " + oldY));
        ListenerListView listView = new ListenerListView(activity);
        listView.setListViewListener((x, y, oldX, oldY) -> heard.add("list " + y + " from " + oldY));
        LinearLayout holder = new LinearLayout(activity);
        holder.setOrientation(LinearLayout.VERTICAL);
        holder.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        holder.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        activity.setContentView(holder);
        idle(0);

        // Layout may already have fired callbacks; only the explicit scrolls below are checked.
        heard.clear();
        scrollView.scrollTo(0, 30);
        listView.scrollTo(0, 7);
        // Each listener reports the new and old vertical offsets, and a plain scrollTo on the list
        // view is heard too.
        assertEquals(Arrays.asList("scroll 30 from 0", "list 7 from 0"), heard);
    }
}
