/*
 * A vertical LinearLayout that stretches each child to its own height and pages between the
 * children by scrolling, snapping to a page with a Scroller when the finger lifts. A drag follows
 * raw Y from an anchor taken at the first MOVE. When the drag is stuck at the top or bottom, it
 * drops its own scrollAble and calls setScrollAble(true) on the nearest KenViewParent ancestor, so
 * that ancestor takes over the gesture. scrollAble starts false and is cleared again at the end of
 * each gesture, so pages drag only after setScrollAble(true) comes from outside. Events forwarded
 * through onKenTouchEvent are handled here and then passed further up the chain.
 */
package com.renvibex.ken_util.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class VerticalPagerLayout extends LinearLayout implements KenViewParent{

    private Scroller mScroller;
    /**
     * Current page index; its scroll offset is page * getHeight().
     */
    private int page = 0;
    /**
     * Scroll range for a drag. With 3 children and a height of 800, minTop is 0 and maxBottom is
     * 1600.
     */
    private int maxBottom;
    private int minTop;
    private boolean isInitY = false;
    private int initY;
    private int startY = 0;
    private float velocityY = 0;
    private long startTime = 0;

    /**
     * Last offset the drag scrolled to; a clamped offset equal to it means the drag cannot move,
     * which triggers the handoff at an edge.
     */
    private int oldY;

    /**
     * Child heights are reapplied only when this layout's height really changes.
     */
    private int oldHeight = 0;

    private boolean scrollAble;

    /**
     * Cached on the first changed layout, so the ancestor search runs only once.
     */
    private ViewGroup viewParent;

    private KenViewParent kenViewParent;

    private boolean isSetInitEnd = false;

    public VerticalPagerLayout(Context context) {
        super(context);
        init(context);
    }

    public VerticalPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalPagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VerticalPagerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        setOrientation(VERTICAL);

        mScroller = new Scroller(context);
    }

    /**
     * Below API 18 this layout sets its own layout params again after 300 ms, which requests
     * another layout pass; on API 18 and above it does nothing.
     */
    private void initEnd(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setLayoutParams(getLayoutParams());
            }
        },300);

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if(changed){
            int height = getHeight();
            if(height != oldHeight){
                // Every child gets this layout's height, so each child fills exactly one page.
                for (int i = 0; i < getChildCount(); i++) {
                    View view = getChildAt(i);
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.height = getHeight();
                    view.setLayoutParams(lp);
                }
                minTop = 0;
                maxBottom = (getChildCount() - 1) * height;
                oldHeight = height;
            }

            if(viewParent == null){
                viewParent = (ViewGroup) getParent();
                findKenViewParent(viewParent);
            }

            if(!isSetInitEnd){
                isSetInitEnd = true;
                initEnd();
            }
        }
    }

    /**
     * Walks up from the direct parent and keeps the nearest ancestor that implements
     * KenViewParent. If none is found, kenViewParent stays null and an edge handoff only ends the
     * drag.
     */
    private void findKenViewParent(ViewParent viewParent){
        if(viewParent != null){
            if(viewParent instanceof KenViewParent){
                kenViewParent = (KenViewParent)viewParent;
            }else {
                findKenViewParent(viewParent.getParent());
            }
        }
    }

    /**
     * While a snap animation is still running, every touch is intercepted, so children get nothing
     * until it settles.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(mScroller.computeScrollOffset()){
            return true;
        }
        return scrollAble;
    }

    /**
     * While the KenViewParent ancestor reports that it is scrolling, requests to change this
     * layout's state are ignored.
     */
    @Override
    public void setScrollAble(boolean scrollAble) {
        if(kenViewParent != null && kenViewParent.getScrollAble()){
            return;
        }
        this.scrollAble = scrollAble;
    }

    @Override
    public boolean getScrollAble() {
        return scrollAble;
    }

    /**
     * The event is handled here first and then passed up as it is. doTouchEvent reads only raw Y,
     * so the child's frame does not matter at this level.
     */
    @Override
    public void onKenTouchEvent(MotionEvent event) {
        doTouchEvent(event);
        if(kenViewParent != null){
            kenViewParent.onKenTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When doTouchEvent returns false (edge handoff, release or cancel), LinearLayout's own
        // handling gets the event.
        if(doTouchEvent(event)){
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean doTouchEvent(MotionEvent event){
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture takes a new anchor at its first move.
                isInitY = false;
                if(mScroller.computeScrollOffset()){
                    return true;
                }
                return true;
            case MotionEvent.ACTION_MOVE://移动


                if(mScroller.computeScrollOffset()){
                    return true;
                }

                if(!scrollAble){
                    isInitY = false;
                    return true;
                }

                // ACTION_DOWN only clears the anchor, so the first MOVE sets it: page
                // offset, raw Y and time.
                if (!isInitY) {
                    isInitY = true;
                    initY = getPagePosition();
                    startY = (int) event.getRawY();
                    oldY = 0;
                    startTime = System.currentTimeMillis();
                    velocityY = 0;
                } else {
                    // Example: anchored at page 1 with a height of 800, initY is 800. A finger
                    // that started at raw Y 500 and is now at 300 gives moveY 1000. velocityY is
                    // in px per ms and is positive while the finger moves down.
                    int nowY = (int) event.getRawY();
                    int moveY = initY + startY - nowY;
                    long time = System.currentTimeMillis() - startTime;
                    velocityY = (float) (nowY - startY) / time;
                    if (moveY < minTop) {
                        moveY = minTop;
                    }
                    if (moveY > maxBottom) {
                        moveY = maxBottom;
                    }

                    // oldY is reset to 0 at the anchor, so on page 0 a first downward pull clamps
                    // to 0, matches oldY and hands off at once, while an upward pull scrolls.
                    if (moveY != oldY) {
                        scrollToY(moveY);
                        oldY = moveY;
                    }else {
                        if (moveY == minTop) {//已在最顶部，交由父布局滚动
                            isInitY = false;
                            if(kenViewParent != null){
                                scrollAble = false;
                                kenViewParent.setScrollAble(true);
                            }
                            return false;
                        }
                        if (moveY == maxBottom) {//已在最底部，交由父布局滚动

                            isInitY = false;
                            if(kenViewParent != null){
                                scrollAble = false;
                                kenViewParent.setScrollAble(true);
                            }
                            return false;
                        }
                    }

                }

                return true;
            // A cancel leaves the offset as it is, with no snap to a page, and keeps the drag: an
            // inner page that hands its drag over forwards its own cancel here.
            case MotionEvent.ACTION_CANCEL:
                break;
            // Release and other actions: an anchored drag snaps to a page, and scrollAble is
            // cleared so the next gesture starts locked.
            default:
                if(!scrollAble){
                    return false;
                }
                if (isInitY) {
                    isInitY = false;
                    toPosition();
                }
                scrollAble = false;
                break;
        }
        return false;
    }

    /**
     * toY is the drag's current offset, which scrollToY stored as the Scroller's final Y. With a
     * height of 800 and toY of 1000, a fast downward fling (over 1 px/ms) picks page 1 and a fast
     * upward one picks page 2. A slower release keeps page, so the layout springs back to its
     * anchor page. The result is clamped to the valid child range.
     */
    private void toPosition(){
        int toY = mScroller.getFinalY();
        if(velocityY > 1){
            page = (int) Math.floor((float) toY / getHeight());
            velocityY = 0;
        }else if(velocityY < -1){
            page = (int) Math.floor((float) toY / getHeight())+1;
            velocityY = 0;
        }

        if(page < 0){
            page = 0;
        }

        if(page > getChildCount()-1){
            page = getChildCount()-1;
        }

        toY = getPagePosition();
        smoothScrollTo(0, toY);
    }

    private int getPagePosition(){
        return page * getHeight();
    }

    /**
     * The page is used as given; the range clamp is only in toPosition.
     */
    public void moveToPage(int page){
        this.page = page;
        int toY = getPagePosition();
        smoothScrollTo(0, toY);
    }

    /**
     * Keeping the Scroller's final Y equal to the drag offset matters: toPosition reads it and
     * smoothScrollTo measures its delta from it, so a snap starts from where the drag left off.
     */
    private void scrollToY(int y) {
        mScroller.setFinalY(y);
        scrollTo(0, y);
    }

    /**
     * 开始滚动到指定距离
     */
    private void smoothScrollTo(int fx, int fy) {
        // The delta is taken from the Scroller's final position, not from getScrollY, so a new
        // target replaces the end of a running animation.
        int dx = fx - mScroller.getFinalX();
        int dy = fy - mScroller.getFinalY();
        smoothScrollBy(dx, dy);
    }

    /**
     * 开始滚动一段距离
     */
    private void smoothScrollBy(int dx, int dy) {
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
        invalidate();
    }

    /**
     * Called while drawing. Each call steps the animation and invalidates again until the Scroller
     * reports it has finished.
     */
    @Override
    public void computeScroll() {
        if(mScroller.computeScrollOffset()){
            int oldY = getScrollY();
            int y = mScroller.getCurrY();
            if (oldY != y) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            }
            invalidate();
        }
    }

    public int getPage(){
        return page;
    }

}
