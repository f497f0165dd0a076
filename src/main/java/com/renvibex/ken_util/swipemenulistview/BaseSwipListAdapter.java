/*
 * Base adapter whose per-position swipe flag is true unless overridden.
 */
package com.renvibex.ken_util.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

	public boolean getSwipEnableByPosition(int position) {
		return true;
	}
}
