/*
 * Groups are looked up in the SparseArray by key with the list position, so the keys must run from
 * 0 to size-1 without gaps. A missing key makes get return null, and the row code then throws.
 * Each row is inflated once, hides its image and takes the navbar and menu colors from
 * MainActivity's settings. Later binds of a recycled row only set the title and the click
 * listener.
 */
package com.daltevel.laagersv03.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.daltevel.laagersv03.MainActivity;
import com.daltevel.laagersv03.NH_Browse_ExpandableGroup;
import com.daltevel.laagersv03.NH_Fragment_BrowseList;
import com.daltevel.laagersv03.R;

/**
 * Expandable list of categories and their subcategories, on the subscription rows without the
 * check mark. A tap on a group's button1 or on a child row opens that item through the fragment.
 */
public class NH_Browse_ExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Keyed by group position; getGroupCount uses size(), which matches only when the keys are
	 * exactly 0..size-1.
	 */
	private final SparseArray<NH_Browse_ExpandableGroup> groups;
	public LayoutInflater inflater;
	public Activity activity;
	private MainActivity mainAct;
	private NH_Fragment_BrowseList fragment;

	public NH_Browse_ExpandableAdapter(Activity act, SparseArray<NH_Browse_ExpandableGroup> groups, MainActivity mainAct, NH_Fragment_BrowseList fragment) {
		activity = act;
		this.groups = groups;
		inflater = act.getLayoutInflater();
		this.mainAct = mainAct;
		this.fragment = fragment;
	}

	/**
	 * Throws IndexOutOfBoundsException for a child position beyond the node's children list.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChildren().get(childPosition);
	}

	/**
	 * Every child and group id is 0; hasStableIds returns false, so the list does not rely on
	 * these ids.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final NH_Browse_ExpandableGroup children = (NH_Browse_ExpandableGroup) getChild(groupPosition, childPosition);
		final TextView text;

		// Styling happens only at inflation, because every row gets the same colors; a recycled
		// row keeps them. Color.parseColor throws IllegalArgumentException if a color setting is
		// not a parsable color string.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandablelistview_listrow_details_subscription, null);
			text = (TextView) convertView.findViewById(R.id.textView1);
			convertView.findViewById(R.id.imageView1).setVisibility(View.GONE);
			// For a child only the text view gets the navbar background, whereas a group row
			// colors its whole view.
			text.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColorNavbar())));
			text.setTextColor(Color.parseColor(mainAct.getColors().getColorMenu()));
			View bottom_line = convertView.findViewById(R.id.bottom_line);
			bottom_line.setBackgroundColor(Color.parseColor(mainAct.getColors().getColorMenu()));
		} else {
			text = (TextView) convertView.findViewById(R.id.textView1);
		}

		text.setText(children.getTitle());

		// The listener is reassigned each bind, so a reused row opens the child it shows now.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				fragment.cellIsClicked(children);
			}
		});

		return convertView;
	}

	/**
	 * A group whose children list is empty shows no children when expanded.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final NH_Browse_ExpandableGroup group = (NH_Browse_ExpandableGroup) getGroup(groupPosition);
		final TextView text;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandablelistview_listrow_group_subscription, null);
			text = (TextView) convertView.findViewById(R.id.textView1);
			convertView.findViewById(R.id.imageView1).setVisibility(View.GONE);
			// The group row's colors are applied once here; the title and listener below are set
			// again on every bind.
			convertView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColorNavbar())));
			text.setTextColor(Color.parseColor(mainAct.getColors().getColorMenu()));
			View bottom_line = convertView.findViewById(R.id.bottom_line);
			bottom_line.setBackgroundColor(Color.parseColor(mainAct.getColors().getColorMenu()));
		} else {
			text = (TextView) convertView.findViewById(R.id.textView1);
		}
		text.setText(group.getTitle());

		// The group opens through button1, so a tap on the rest of the row still expands and
		// collapses it.
		Button btn = (Button) convertView.findViewById(R.id.button1);
		// Set again on each bind, as for children, so a recycled group row opens the group it now
		// shows.
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				fragment.cellIsClicked(group);
			}
		});

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * False, so ExpandableListView does not handle child clicks itself; taps reach the fragment
	 * only through the row listener set in getChildView.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
