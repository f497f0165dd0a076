/*
 * Slides a content panel in and out over a dimmed backdrop that fills the parent. init builds both
 * children, setContentView fills the panel, and show and hide set the final state at once.
 * scrollShow and scrollHide animate to that state over 300 ms and then call show or hide to settle
 * it. The panel is hidden by scrolling its children up by its own height, and each animation frame
 * maps a 0-to-1 value onto that scroll offset and onto the backdrop alpha. isScrolling is set only
 * while an animator runs, and while it is set every state change and backdrop tap does nothing.
 */
package com.renvibex.ken_util.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvibex.ken_util.info.Li;

public class InsertDialog extends RelativeLayout{
    /**
     * Added at index 0 so it draws beneath the content panel; tapping it starts scrollHide.
     */
    private View backGroundView;
    private boolean isShowing = false;
    /**
     * Panel height in pixels, refreshed on every layout and before each animation; it is the
     * scroll offset that fully hides the panel.
     */
    private int contentHeight;
    /**
     * True from an animator's start to its end; show, hide, both scroll methods and tap handling
     * all check it.
     */
    private boolean isScrolling = false;
    private LinearLayout contentLayout;

    public InsertDialog(Context context) {
        super(context);
        init(context);
    }

    public InsertDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InsertDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public InsertDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        backGroundView=new View(context);
        RelativeLayout.LayoutParams backItemLayoutParams=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        backGroundView.setLayoutParams(backItemLayoutParams);
        backGroundView.setOnClickListener(onClickListener);
        // Half-opaque black, so the animated alpha fades it from this dim level down to nothing.
        backGroundView.setBackgroundColor(0x80000000);
        addView(backGroundView,0);

        contentLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams contentLayoutParams=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentLayoutParams);
        // Index 1 puts the panel above the backdrop; with no alignment rule it sits at the top of
        // this layout.
        addView(contentLayout,1);
    }

    private OnClickListener onClickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            Li.i("onClickListener");
            // Taps during an animation are dropped, so a second animator cannot start over the
            // first.
            if(isScrolling){
                return;
            }
            if(v==backGroundView){
                scrollHide();
            }
        }
    };

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        contentHeight = contentLayout.getHeight();
        // Only when bounds change is the current state re-applied instantly, so a resized panel
        // ends fully shown or fully hidden; this also notifies the listener again.
        if (changed) {
            if (isShowing) {
                show();
            } else {
                hide();
            }
        }
    }

    public void setContentView(View view){
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        // With this listener the content view consumes its own taps, which match neither branch,
        // instead of letting them fall through to the backdrop and close the overlay.
        view.setOnClickListener(onClickListener);
    }

    public boolean isShowing(){
        return isShowing;
    }

    public void show(){
        if(isScrolling){
            return;
        }
        isShowing=true;
        backGroundView.setVisibility(VISIBLE);
        // Resets alpha, which an animation may have left below 1.
        backGroundView.setAlpha(1);
        contentLayout.scrollTo(0, 0);
        if (onShowChangeListener != null) {
            onShowChangeListener.onShowChange(isShowing);
        }
    }

    public void hide(){
        if(isScrolling){
            return;
        }
        isShowing=false;
        backGroundView.setVisibility(GONE);
        int contentHeight = contentLayout.getHeight();
        // Scrolling by the full height moves every child out of the panel's bounds; with a height
        // of 0, as before the first layout, nothing moves.
        contentLayout.scrollTo(0, contentHeight);
        if (onShowChangeListener != null) {
            onShowChangeListener.onShowChange(isShowing);
        }
    }

    public void scrollShow(){
        if(isScrolling){
            return;
        }
        if(isShowing){
            return;
        }
        isShowing=true;
        backGroundView.setVisibility(VISIBLE);
        contentLayout.setVisibility(VISIBLE);
        // The height is read in a pre-draw pass so it reflects the layout made after the panel
        // became visible; returning false cancels that frame, so nothing is drawn before the first
        // animated frame.
        contentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                contentHeight=contentLayout.getHeight();
                ValueAnimator valueAnimator=ValueAnimator.ofFloat(0,1);
                valueAnimator.setDuration(300);
                valueAnimator.addUpdateListener(animatorUpdateListener);
                valueAnimator.addListener(animatorListener);
                valueAnimator.setInterpolator(interpolator);
                valueAnimator.start();
                return false;
            }
        });
    }

    public void scrollHide(){
        if(isScrolling){
            return;
        }
        if(!isShowing){
            return;
        }
        isShowing=false;
        // The backdrop must stay visible during the fade-out; hide sets it GONE only once the
        // animation ends.
        backGroundView.setVisibility(VISIBLE);
        contentHeight=contentLayout.getHeight();
        // Runs from 1 to 0, the reverse of scrollShow, so the same update listener slides the
        // panel out; onAnimationEnd then sees isShowing false and calls hide.
        ValueAnimator valueAnimator=ValueAnimator.ofFloat(1,0);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(animatorUpdateListener);
        valueAnimator.addListener(animatorListener);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.start();
    }

    private Interpolator interpolator=new AccelerateDecelerateInterpolator();
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener=new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // With a 400 px panel, a value of 0.25 gives a scroll of (int)(400 * 0.75) = 300, so
            // three quarters of the panel is still hidden; 1 gives 0, fully shown.
            float value = (float) animation.getAnimatedValue();
            backGroundView.setAlpha(value);
            contentLayout.scrollTo(0, (int) (contentHeight * (1 - value)));
        }
    };

    private Animator.AnimatorListener animatorListener=new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isScrolling=true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Cleared before show or hide is called, since both return early while it is true;
            // they snap to the end state and fire the listener.
            isScrolling=false;
            if(isShowing){
                show();
            }else {
                hide();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private OnShowChangeListener onShowChangeListener;

    public void setOnShowChangeListener(OnShowChangeListener onShowChangeListener) {
        this.onShowChangeListener = onShowChangeListener;
    }

    /**
     * Called with the new state from show and hide; the animations call these only on finishing,
     * so an animated change is reported once, when it ends.
     */
    public interface OnShowChangeListener{
        void onShowChange(boolean isShowing);
    }
}
