/*
 * Drives a two-level subscription list in which each group row and each child row shows a title
 * and a check icon for its subscribed flag. Tapping a row toggles that flag in the model, swaps
 * the icon at once and reports the new state to the owning fragment by position. Groups are looked
 * up in a SparseArray with the position as the key, and each group's children are themselves group
 * objects. Rows are inflated and colored only when no view is recycled; the title, icon and click
 * listener are rebound on every call.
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
import com.daltevel.laagersv03.NH_Fragment_SubscriptionList;
import com.daltevel.laagersv03.NH_Subscription_ExpandableGroup;
import com.daltevel.laagersv03.R;

public class NH_Subscription_ExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Read with get(position), which treats the position as a key, so groups must be stored under
     * keys 0 to size-1; a gap makes get return null and the lookups below throw
     * NullPointerException.
     */
    private final SparseArray<NH_Subscription_ExpandableGroup> groups;
    public LayoutInflater inflater;
    public Activity activity;
    private MainActivity mainAct;
    private NH_Fragment_SubscriptionList fragment;

    public NH_Subscription_ExpandableAdapter(Activity act, SparseArray<NH_Subscription_ExpandableGroup> groups, MainActivity mainAct, NH_Fragment_SubscriptionList fragment) {
        activity = act;
        this.groups = groups;
        inflater = act.getLayoutInflater();
        this.mainAct = mainAct;
        this.fragment = fragment;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children come from the group's public children list; getChildView casts each entry to
        // NH_Subscription_ExpandableGroup.
        return groups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child and every group gets id 0; the list does not rely on ids to match rows
        // across data changes because hasStableIds returns false.
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final NH_Subscription_ExpandableGroup children = (NH_Subscription_ExpandableGroup) getChild(
                groupPosition, childPosition);
        final TextView text;
        final ImageView image;

        // The navbar and menu colors are set only at inflation; a recycled row keeps them and
        // looks up its text and image views again on each call, because no holder is stored.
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

        // The icon is chosen from the model flag on every bind, because a recycled row may still
        // show another child's state.
        if (children.getSubscripted()) {
            Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.check);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
            image.setImageDrawable(mDrawable);
        } else {
            Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.no_check);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
            image.setImageDrawable(mDrawable);
        }
        // A new listener is set on every bind and captures this call's positions, model object and
        // image view, so a recycled row always toggles the child it currently shows. For example,
        // tapping an unchecked child at group 1, position 2 sets its flag to true, shows the check
        // icon and calls subandUnsubscribe(1, 2, true).
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (children.getSubscripted()) {
                    children.setSubscripted(false);
                    Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.no_check);
                    mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
                    image.setImageDrawable(mDrawable);
                    // The fragment is told only after the model flag and icon have changed, and it
                    // receives the new state as the last argument.
                    fragment.subandUnsubscribe(groupPosition, childPosition, false);
                } else {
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final NH_Subscription_ExpandableGroup group = (NH_Subscription_ExpandableGroup) getGroup(groupPosition);
        final TextView text;
        final ImageView image;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expandablelistview_listrow_group_subscription, null);

            text = (TextView) convertView.findViewById(R.id.textView1);
            image = (ImageView) convertView.findViewById(R.id.imageView1);

            // Unlike child rows, whose text alone gets the navbar color, the whole group row takes
            // the navbar background here.
            convertView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColorNavbar())));
            text.setTextColor(Color.parseColor(mainAct.getColors().getColorMenu()));

            View bottom_line = convertView.findViewById(R.id.bottom_line);
            bottom_line.setBackgroundColor(Color.parseColor(mainAct.getColors().getColorMenu()));
        } else {
            text = (TextView) convertView.findViewById(R.id.textView1);
            image = (ImageView) convertView.findViewById(R.id.imageView1);
        }

        text.setText(group.getTitle());

        if (group.getSubscripted()) {
            Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.check);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
            image.setImageDrawable(mDrawable);
        } else {
            Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.no_check);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
            image.setImageDrawable(mDrawable);
        }
        Button btn = (Button) convertView.findViewById(R.id.button1);
        // The toggle is bound to button1 rather than to the row, so only taps on that button
        // change a group's subscription. Only the group's own flag is flipped here; the children's
        // flags are left unchanged, and their rows show those flags when next drawn.
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (group.getSubscripted()) {
                    group.setSubscripted(false);
                    Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.no_check);
                    mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
                    image.setImageDrawable(mDrawable);
                    fragment.subandUnsubscribe(groupPosition, false);
                } else {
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
        // Child rows report as not selectable, so the list's own child-click handling does not
        // fire for them; toggling depends solely on the listener that getChildView sets on each
        // row.
        return false;
    }
}
