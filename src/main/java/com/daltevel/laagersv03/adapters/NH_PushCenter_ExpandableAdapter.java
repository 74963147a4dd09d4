/*
 * Shows subscription groups and their entries in an expandable list. Both are
 * NH_Subscription_ExpandableGroup objects read from a SparseArray keyed by group position. Each
 * row shows a title and a check or no_check icon tinted with colour1. Tapping a child row, or a
 * group's button, flips the subscribed flag on the model object, swaps the icon at once, and
 * reports the new state to the fragment's subandUnsubscribe. The SparseArray is kept by reference,
 * so flags set here are visible to its other holders.
 */
package com.daltevel.laagersv03.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevel.laagersv03.MainActivity;
import com.daltevel.laagersv03.NH_Fragment_PushCenterList;
import com.daltevel.laagersv03.NH_Subscription_ExpandableGroup;
import com.daltevel.laagersv03.R;

public class NH_PushCenter_ExpandableAdapter extends BaseExpandableListAdapter {
	 
	/**
	 * getGroupCount returns size() while every lookup uses get(position), so keys must run from 0
	 * to size()-1. A missing key yields null and a NullPointerException.
	 */
	private final SparseArray<NH_Subscription_ExpandableGroup> groups;
	public LayoutInflater inflater;
	public Activity activity;
	private MainActivity mainAct;
	private NH_Fragment_PushCenterList fragment;
 
	public NH_PushCenter_ExpandableAdapter(Activity act, SparseArray<NH_Subscription_ExpandableGroup> groups, MainActivity mainAct, NH_Fragment_PushCenterList fragment) {
		activity = act;
		this.groups = groups;
		inflater = act.getLayoutInflater();
		this.mainAct = mainAct;
		this.fragment = fragment;
	}
 
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are NH_Subscription_ExpandableGroup objects as well; getChildView casts them to
		// that type.
		return groups.get(groupPosition).children.get(childPosition);
	}
 
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every id is 0; hasStableIds returns false, so the list does not rely on them.
		return 0;
	}
 
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final NH_Subscription_ExpandableGroup children = (NH_Subscription_ExpandableGroup) getChild(groupPosition, childPosition);		
		final TextView text;
		final ImageView image;
		
		// Navbar and menu colours are applied only when a row is inflated; recycled rows keep
		// theirs.
		if (convertView == null) {
	        convertView = inflater.inflate(R.layout.expandablelistview_listrow_details_subscription, null);
			text = (TextView) convertView.findViewById(R.id.textView1);
			image = (ImageView) convertView.findViewById(R.id.imageView1);
			text.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColorNavbar())));
			text.setTextColor(Color.parseColor(mainAct.getColors().getColorMenu()));
			View bottom_line = convertView.findViewById(R.id.bottom_line);
			bottom_line.setBackgroundColor(Color.parseColor(mainAct.getColors().getColorMenu()));
	    } else {
	    	text = (TextView) convertView.findViewById(R.id.textView1);
	    	image = (ImageView) convertView.findViewById(R.id.imageView1);
	    }
		
		text.setText(children.getTitle());
		// The icon is set from the model on each bind, so a recycled row never shows the previous
		// entry's state.
		if (children.getSubscripted()){
		    Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.check);
		    mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
		    image.setImageDrawable(mDrawable);
		}else{
		    Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.no_check);
		    mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
		    image.setImageDrawable(mDrawable);
		}
		
		// A new listener is made on each bind and captures this child, its icon view and both
		// positions. The order is: flip the model flag, update the icon, then tell the fragment
		// the new value.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (children.getSubscripted()){
					children.setSubscripted(false);
					Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.no_check);
				    mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
				    image.setImageDrawable(mDrawable);
					fragment.subandUnsubscribe(groupPosition, childPosition, false);
				}else{
					children.setSubscripted(true);
					Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.check);
				    mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
				    image.setImageDrawable(mDrawable);
					fragment.subandUnsubscribe(groupPosition, childPosition, true);
				}
			}
		});				
		
		return convertView;
	}
 
	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).children.size();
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
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {

		return 0;
	}
 
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final NH_Subscription_ExpandableGroup group = (NH_Subscription_ExpandableGroup) getGroup(groupPosition);
		final ImageView image;
		final TextView text;
		if (convertView == null) {
	        convertView = inflater.inflate(R.layout.expandablelistview_listrow_group_subscription, null);
			text = (TextView) convertView.findViewById(R.id.textView1);
			image = (ImageView) convertView.findViewById(R.id.imageView1);
			// Group rows colour the whole row, while child rows colour only the text view.
			convertView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColorNavbar())));
			text.setTextColor(Color.parseColor(mainAct.getColors().getColorMenu()));
			View bottom_line = convertView.findViewById(R.id.bottom_line);
			bottom_line.setBackgroundColor(Color.parseColor(mainAct.getColors().getColorMenu()));
	    } else {
	    	text = (TextView) convertView.findViewById(R.id.textView1);
	    	image = (ImageView) convertView.findViewById(R.id.imageView1);
	    }
		text.setText(group.getTitle());
		
		if (group.getSubscripted()){
		    Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.check);
		    mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
		    image.setImageDrawable(mDrawable);
		}else{
		    Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.no_check);
		    mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
		    image.setImageDrawable(mDrawable);
		}
		
		// Only this button toggles a group; taps elsewhere on the group row are not handled here.
		Button btn = (Button) convertView.findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (group.getSubscripted()){
					group.setSubscripted(false);
					Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.no_check);
				    mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
				    image.setImageDrawable(mDrawable);
					// The two-argument form reports a whole-group change. Child flags are not
					// changed here, so child rows keep their own icons.
					fragment.subandUnsubscribe(groupPosition, false);
				}else{
					group.setSubscripted(true);
					Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.check);
				    mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
				    image.setImageDrawable(mDrawable);
					fragment.subandUnsubscribe(groupPosition, true);
				}
			}
		});				
		
		return convertView;
	}
 
	@Override
	public boolean hasStableIds() {
		return false;
	}
 
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; their taps are handled by the click listener set in
		// getChildView.
		return false;
	}
}
