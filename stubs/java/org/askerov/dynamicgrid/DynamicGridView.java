/*
 * Stand-in for org.askerov.dynamicgrid.DynamicGridView (the library is not served): a GridView
 * with an edit mode. Entering or leaving edit mode asks the adapter to redraw its cells, so the
 * cells can show or hide their delete buttons; cells are not dragged or reordered.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class DynamicGridView extends GridView {

	private boolean mEditMode = false;

	public DynamicGridView(Context context) {
		super(context);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** position is the cell pressed; the real grid starts dragging it, this one drags nothing. */
	public void startEditMode(int position) {
		setEditMode(true);
	}

	public void stopEditMode() {
		setEditMode(false);
	}

	public boolean isEditMode() {
		return mEditMode;
	}

	private void setEditMode(boolean editMode) {
		mEditMode = editMode;
		if (getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
		}
	}
}
