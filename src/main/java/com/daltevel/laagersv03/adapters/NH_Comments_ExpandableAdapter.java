/*
 * Adapts a SparseArray of comment groups to an ExpandableListView. Each group is a top-level
 * comment, and its children, of the same NH_Comments_ExpandableGroup type, are shown as rows under
 * it. Both row kinds inflate their layout only when no recycled view is passed, tint it once with
 * the colours from MainActivity and keep the looked-up views in a holder stored as the view's tag.
 * Every call then rebinds the author, date, text and author image. The group row's button passes
 * the comment's id to the owning NH_SubFragment_Detail.
 */
package com.daltevel.laagersv03.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevel.laagersv03.MainActivity;
import com.daltevel.laagersv03.NH_Comments_ExpandableGroup;
import com.daltevel.laagersv03.NH_SubFragment_Detail;
import com.daltevel.laagersv03.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.request.CachedSpiceRequest;

public class NH_Comments_ExpandableAdapter extends BaseExpandableListAdapter {
    public Activity activity;
    /**
     * Positions are used directly as SparseArray keys, so the size() reported by getGroupCount
     * only matches when the keys run from 0 to size-1. A missing key makes get return null, and
     * the callers below then throw.
     */
    private final SparseArray<NH_Comments_ExpandableGroup> groups;
    public LayoutInflater inflater;
    /**
     * Supplies the colour strings and language texts. Every colour string must be one
     * Color.parseColor accepts, or inflating a row throws IllegalArgumentException.
     */
    private MainActivity mainAct;
    private NH_SubFragment_Detail parentFrag;

    public NH_Comments_ExpandableAdapter(final Activity act, final SparseArray<NH_Comments_ExpandableGroup> groups, final MainActivity main, final NH_SubFragment_Detail parent) {
        this.activity = act;
        this.groups = groups;
        this.inflater = act.getLayoutInflater();
        this.mainAct = main;
        this.parentFrag = parent;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // Replies are read by index from the group's children list, so childPosition must be below
        // getChildrenCount for the same group.
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Every child and group gets id 0, and hasStableIds returns false, so the list does not
        // treat these ids as identities.
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             final boolean isLastChild, View convertView, final ViewGroup parent) {
        ChildViewHolder holder;
        // Colours are applied only to a freshly inflated row. A recycled row keeps the colours it
        // got when it was created, so a colour change in MainActivity reaches only rows inflated
        // afterwards.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expandablelistview_listrow_details_comments, null);
            holder = new ChildViewHolder(convertView);
            holder.backgroundHeaderView = (RelativeLayout) convertView.findViewById(R.id.rl);
            holder.text = (TextView) convertView.findViewById(R.id.textView1);
            holder.text2 = (TextView) convertView.findViewById(R.id.textView2);
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            holder.text3 = (TextView) convertView.findViewById(R.id.textView3);
            /** Farben ändern **/
            convertView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColor2())));
            holder.text.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));
            holder.text2.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));
            holder.text3.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
            holder.text3.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor2()));
            holder.image.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
            holder.backgroundHeaderView.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
            // store the holder with the view.
            convertView.setTag(holder);
        } else
            holder = (ChildViewHolder) convertView.getTag();
        // Children are the same type as groups, so the cast gives access to the same author, date,
        // text and image getters.
        final NH_Comments_ExpandableGroup group = (NH_Comments_ExpandableGroup) getChild(groupPosition, childPosition);
        holder.text.setText(group.getAuthorName());
        // The date is followed by the localized clock word from the language object.
        holder.text2.setText(group.getDatum() + " " + mainAct.getLang().clock);
        holder.text3.setText(group.getText());
        // The author picture is loaded into this row's ImageView on every bind, because a recycled
        // row still holds whatever picture its previous binding showed.
        ImageLoader.getInstance().displayImage(group.getAuthorImg(), holder.image);

        return convertView;
    }

    private enum ImageState {
        EMPTY, LOADING_WITH_NETWORK, LOADING_CACHE_ONLY, LOADING_COMPLETE
    }

    /**
     * Holds a child row's views so that rebinding skips findViewById; getChildView fills the
     * fields right after construction.
     */
    static class ChildViewHolder {
        public RelativeLayout backgroundHeaderView;
        public TextView text;
        public TextView text2;
        public ImageView image;
        public TextView text3;
        public CachedSpiceRequest<Bitmap> pendingRequest;
        public ImageState imageState;

        public ChildViewHolder(final View view) {
            image = (ImageView) view.findViewById(R.id.image);
        }
    }

    /**
     * Group counterpart of ChildViewHolder, with the answer button added.
     */
    static class GroupViewHolder {
        public RelativeLayout backgroundHeaderView;
        public TextView text;
        public TextView text2;
        public ImageView image;
        public TextView text3;
        public CachedSpiceRequest<Bitmap> pendingRequest;
        public ImageState imageState;
        public ImageButton imageButton;

        public GroupViewHolder(final View view) {
            image = (ImageView) view.findViewById(R.id.image);
        }
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // The reply count comes from the group's children list, so an empty list leaves the group
        // with nothing to expand.
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public void onGroupCollapsed(final int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(final int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, final ViewGroup parent) {
        GroupViewHolder holder;
        // As in getChildView, the holder lookups and the tinting run only for a newly inflated
        // row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expandablelistview_listrow_group_comments, null);
            holder = new GroupViewHolder(convertView);
            holder.backgroundHeaderView = (RelativeLayout) convertView.findViewById(R.id.rl);
            holder.text = (TextView) convertView.findViewById(R.id.textView1);
            holder.text2 = (TextView) convertView.findViewById(R.id.textView2);
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            holder.imageButton = (ImageButton) convertView.findViewById(R.id.button);
            holder.text3 = (TextView) convertView.findViewById(R.id.textView3);
            /** Farben ändern **/
            /*Background der Gruppenansicht*/
            convertView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColor1())));
            /* TitelText im Header */
            holder.text.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));
            /* Datum im Header */
            holder.text2.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));
            /* Text/ Kommentar im Header */
            holder.text3.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
            /* Textbackground im Header back, we change the text background colour*/
            holder.text3.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor2()));
            /* Imageview Background */
            holder.image.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
            /* Header Backgroundcolour back is main colour1 */
            holder.backgroundHeaderView.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
            /* Background of answer button */
            holder.imageButton.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
            /* change icon in imagebutton to specified colour */
            final Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.kommentar_beantworten);
            // MULTIPLY scales the icon's colours by colour2, so white parts take colour2 and
            // transparent parts stay transparent.
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor2()), PorterDuff.Mode.MULTIPLY));
            holder.imageButton.setImageDrawable(mDrawable);
            // store the holder with the view.
            convertView.setTag(holder);
        } else
            holder = (GroupViewHolder) convertView.getTag();
        final NH_Comments_ExpandableGroup group = (NH_Comments_ExpandableGroup) getGroup(groupPosition);
        // Comments are numbered in reverse order of position. With 5 groups, position 0 shows "5.
        // " and position 4 shows "1. ", so the top row carries the highest number.
        holder.text.setText(getGroupCount() - groupPosition + ". " + group.getAuthorName());
        holder.text2.setText(group.getDatum() + " " + mainAct.getLang().clock);
        holder.text3.setText(group.getText());
        // A new listener is set on each bind so that a recycled button reports the id of the
        // comment it now shows, not the one it was created for.
        holder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                parentFrag.answerCommentIsClicked(group.getId());
            }
        });
        ImageLoader.getInstance().displayImage(group.getAuthorImg(), holder.image);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        // Reply rows are not selectable, so the list gives them no selection handling.
        return false;
    }
}
