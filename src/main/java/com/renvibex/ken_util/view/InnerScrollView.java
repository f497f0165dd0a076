/*
 * A ListenerScrollView that shares vertical drags with the nearest KenViewParent ancestor under
 * the same rules as InnerListView, using its scroll position for the edge checks. It also takes
 * over the first mostly vertical move from its children so that its own onTouchEvent sees the
 * drag. All per-gesture flags are reset when the gesture ends.
 */
package com.renvibex.ken_util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class InnerScrollView extends ListenerScrollView {
	private ViewGroup viewParent;
	private KenViewParent kenViewParent;
	private View childView;

	private boolean isInitXY = false;
	private int startX = 0;
	private int startY = 0;
	private boolean scrollAble = true;

	private boolean doCheckTopBottom = true;
	boolean isIntercepted = false;

	public InnerScrollView(Context context) {
		super(context);
		init();
	}

	public InnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InnerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public InnerScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Done once after the first layout, when the parent chain exists; if no KenViewParent is
		// found every hand-off call is skipped.
		if (viewParent == null) {
			viewParent = (ViewGroup) getParent();
			findKenViewParent(viewParent);
		}

		if (childView == null) {
			// Only the first child is kept, as the content whose height the bottom check uses.
			childView = getChildAt(0);
		}
	}

	private void findKenViewParent(ViewParent viewParent) {
		if (viewParent != null) {
			if (viewParent instanceof KenViewParent) {
				kenViewParent = (KenViewParent) viewParent;
			} else {
				findKenViewParent(viewParent.getParent());
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scrollAble = true;
			doCheckTopBottom = true;
			isIntercepted = false;
			if (kenViewParent != null) {
				kenViewParent.setScrollAble(false);
			}
			startX = (int) ev.getRawX();
			startY = (int) ev.getRawY();
			isInitXY = true;
			break;
		case MotionEvent.ACTION_MOVE:
			int endX = (int) ev.getRawX();
			int endY = (int) ev.getRawY();
			int disX = endX - startX;
			int disY = endY - startY;
			// Returning true once sends the rest of this gesture to onTouchEvent rather than the
			// child; isIntercepted stops it repeating within a gesture.
			if (Math.abs(disX) < Math.abs(disY)) {
				if (!isIntercepted) {
					isIntercepted = true;
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			return super.onTouchEvent(event);
		}
		case MotionEvent.ACTION_MOVE: {
			if (!isInitXY) {
				startX = (int) event.getRawX();
				startY = (int) event.getRawY();
				isInitXY = true;
			} else {
				int endX = (int) event.getRawX();
				int endY = (int) event.getRawY();

				int disX = endX - startX;
				int disY = endY - startY;

				if (Math.abs(disX) < Math.abs(disY)) {
					if (doCheckTopBottom) {
						if (checkIsTop() && disY > 0) {
							if (kenViewParent != null) {
								scrollAble = false; // 下面自己的ScrollView不执行onTouchEvent()了,直接交给外面的KenViewParent处理
								kenViewParent.setScrollAble(true);
								kenViewParent.onKenTouchEvent(event);
							}
							return false;
						} else if (checkIsBottom() && disY < 0) {
							if (kenViewParent != null) {
								scrollAble = false; // 下面自己的ScrollView不执行onTouchEvent()了,直接交给外面的KenViewParent处理
								kenViewParent.setScrollAble(true);
								kenViewParent.onKenTouchEvent(event);
							}
							return false;
						}
						// Reached by a vertical move away from both edges: the check is off for
						// the rest of the gesture, so reaching an edge later does not hand off.
						doCheckTopBottom = false;
					}
				}
			}
			break;
		}
		default: {
			// Any action other than down or move ends the gesture here, so every flag is reset and
			// the ancestor still receives the event.
			scrollAble = true;
			isInitXY = false;
			doCheckTopBottom = true;
			isIntercepted = false;
			if (kenViewParent != null) {
				kenViewParent.onKenTouchEvent(event);
			}
			return super.onTouchEvent(event);
		}
		}

		if (scrollAble) {
			result = super.onTouchEvent(event);
		}
		if (result && kenViewParent != null) {
			kenViewParent.onKenTouchEvent(event);
		}
		return result;
	}

	private boolean checkIsTop() {
		return getScrollY() == 0;
	}

	private boolean checkIsBottom() {
		// Counts as the bottom when the content's measured height fits within the scroll offset
		// plus the view height: content 1200, view 800 and scrollY 400 give 1200 <= 1200, true.
		return childView != null && childView.getMeasuredHeight() <= getScrollY() + getHeight();
	}
}
