/*
 * Stand-in for org.askerov.dynamicgrid.BaseDynamicGridAdapter (the library is not served): a
 * BaseAdapter over its own copy of the items, with a stable id for each item object.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

	private final List<Object> mItems = new ArrayList<Object>();
	private final HashMap<Object, Long> mIdMap = new HashMap<Object, Long>();
	private long mNextId = 0;

	/** columnCount serves the real grid's reorder animation, which this grid has not. */
	public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		for (Object item : items) {
			mIdMap.put(item, mNextId++);
		}
		mItems.addAll(items);
	}

	public void add(int position, Object item) {
		mIdMap.put(item, mNextId++);
		mItems.add(position, item);
		notifyDataSetChanged();
	}

	public void remove(Object item) {
		mItems.remove(item);
		mIdMap.remove(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mIdMap.get(mItems.get(position));
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
