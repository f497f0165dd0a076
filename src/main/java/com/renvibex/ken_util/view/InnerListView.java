/*
 * A ListView that shares vertical drags with the nearest KenViewParent ancestor. Touch-down turns
 * the ancestor's scroll flag off and records the start point. If the first mostly vertical move
 * drags down at the top or up at the bottom, the list stops scrolling itself for the rest of the
 * gesture and passes events on to the ancestor. Otherwise the list scrolls and also forwards each
 * handled event to the ancestor.
 */
package com.renvibex.ken_util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

public class InnerListView extends ListView {
	private ViewGroup viewParent;
	private KenViewParent kenViewParent;

	private boolean isInitXY = false;
	private int startX = 0;
	private int startY = 0;
	private boolean scrollAble = true;

	private boolean doCheckTopBottom = true;

	public InnerListView(Context context) {
		super(context);
		init();
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (viewParent == null) {
			viewParent = (ViewGroup) getParent();
			findKenViewParent(viewParent);
		}
	}

	/**
	 * Stops at the first KenViewParent going up; if none exists the field stays null and every
	 * hand-off call is skipped.
	 */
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
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			scrollAble = true;
			doCheckTopBottom = true;

			if (kenViewParent != null) {
				kenViewParent.setScrollAble(false);
			}

			startX = (int) ev.getRawX();
			startY = (int) ev.getRawY();
			isInitXY = true;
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

				// Only mostly vertical drags are judged: a move of 5 across and 20 down, with the
				// first row flush at the top, hands off.
				if (Math.abs(disX) < Math.abs(disY)) {
					if (doCheckTopBottom) {
						if (checkIsTop() && disY > 0) {
							if (kenViewParent != null) {
								scrollAble = false; // 自己的ListView不执行onTouchEvent()了,直接交给外面的KenViewParent处理
								kenViewParent.setScrollAble(true);
								kenViewParent.onKenTouchEvent(event);
							}
							return false;
						} else if (checkIsBottom() && disY < 0) {
							if (kenViewParent != null) {
								scrollAble = false; // 自己的ListView不执行onTouchEvent()了,直接交给外面的KenViewParent处理
								kenViewParent.setScrollAble(true);
								kenViewParent.onKenTouchEvent(event);
							}
							return false;
						}
						// The edge check runs only until one vertical move lands away from an
						// edge; later moves in that gesture never hand off.
						doCheckTopBottom = false;
					}
				}
			}
			break;
		}
		default: {
			if (kenViewParent != null) {
				kenViewParent.onKenTouchEvent(event);
			}
			return super.onTouchEvent(event);
		}
		}

		// After a hand-off scrollAble is false, so the list does not scroll, but result stays true
		// and the ancestor still gets the move.
		if (scrollAble) {
			result = super.onTouchEvent(event);
		}
		if (result && kenViewParent != null) {
			kenViewParent.onKenTouchEvent(event);
		}
		return result;
	}

	private boolean checkIsTop() {
		if (getChildCount() == 0) {
			return true;
		}
		if (getFirstVisiblePosition() == 0) {
			View topView = getChildAt(0);
			if (topView != null && topView.getTop() == 0) {
				return true;
			}
		}
		return false;
	}

	private boolean checkIsBottom() {
		if (getChildCount() == 0) {
			return true;
		}
		if (getLastVisiblePosition() == getCount() - 1) {
			// Child views are indexed from the first visible position, so the last visible item is
			// child last minus first. It counts as the bottom once its lower edge is within the
			// list height.
			View bottomView = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
			if (bottomView != null && getHeight() >= bottomView.getBottom()) {
				return true;
			}
		}
		return false;
	}
}
