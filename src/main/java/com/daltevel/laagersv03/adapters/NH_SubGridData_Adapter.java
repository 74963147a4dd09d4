/*
 * Feeds a sticky-header grid: the tiles come from one flat list of grid items, and the section
 * headers come from a separate header list. The item count each header reports tells the grid how
 * many consecutive tiles sit under it. getView and getHeaderView inflate a layout only when no
 * recycled view is given, tint its parts from the main activity's colors once at that point, and
 * cache the child views in a holder stored as the view's tag. On every call they then rebind the
 * title, the dogear overlay state and the tile image for the current position. The scroll
 * callbacks are accepted but do nothing.
 */
package com.daltevel.laagersv03.adapters;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevel.laagersv03.MainActivity;
import com.daltevel.laagersv03.NH_GridData_HeaderItem;
import com.daltevel.laagersv03.NH_GridData_Item;
import com.daltevel.laagersv03.NH_SubFragments;
import com.daltevel.laagersv03.R;
import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;
import com.daltevel.laagersv03.settings_utils.NH_ThemeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;

public class NH_SubGridData_Adapter extends BaseAdapter implements AbsListView.OnScrollListener, StickyGridHeadersBaseAdapter {
    private LayoutInflater inflater;
    private MainActivity mainAct;
    private Fragment parentFragment;// Parent Fragment
    /**
     * While true, getView always takes the plain-tile branch and hides the dogear overlay,
     * whatever the item type or parent fragment is.
     */
    private boolean disableDogear = true;
    /**
     * Tiles in display order; a grid position indexes straight into this list, and getCount is its
     * size.
     */
    private ArrayList<NH_GridData_Item> dataArray;
    /**
     * Section headers, indexed by header position in getHeaderView and getCountForHeader; their
     * titles and counts are read as stored.
     */
    private ArrayList<NH_GridData_HeaderItem> headerArray;

    /* Class Constructor */
    public NH_SubGridData_Adapter(Context c, int hGridRow, ArrayList<NH_GridData_HeaderItem> headerArray, ArrayList<NH_GridData_Item> data, MainActivity ma,
            Fragment parent) {
        // The constructor keeps references to the passed lists instead of copies, so later changes
        // the caller makes to them show up on the next redraw.
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainAct = ma;
        parentFragment = parent;

        dataArray = data;
        this.headerArray = headerArray;
    }

    @Override
    public int getCount() {
        return dataArray.size();
    }

    @Override
    public Object getItem(int position) {
        return dataArray.get(position);
    }

    @Override
    public long getItemId(int pos) {
        // Item ids are stored as strings and parsed here, so an id that is not a decimal long,
        // such as "12a" or null, makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(dataArray.get(pos).getId());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public int getCountForHeader(int index) {
        // Returns the count stored in the header item, not one computed from dataArray; with
        // headers reporting 3 and 2, tiles 0 to 2 fall under header 0 and tiles 3 and 4 under
        // header 1.
        return headerArray.get(index).getItemCount();
    }

    @Override
    public View getHeaderView(int index, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // Colors are applied only when the header is first inflated, so a recycled header keeps
        // the colors it got then and only its title is rebound below.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.subgrid_list_header, null);

            holder = new HeaderViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.textView);
            holder.leftLine = convertView.findViewById(R.id.leftLine);
            holder.rightLine = convertView.findViewById(R.id.rightLine);

            // Color.parseColor throws IllegalArgumentException when the theme's color string is
            // not in a format it accepts, so a bad color fails here at first inflation.
            holder.text.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
            holder.leftLine.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
            holder.rightLine.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        holder.text.setText(headerArray.get(index).getTitle());
        return convertView;
    }

    @Override
    public int getNumHeaders() {
        return headerArray.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e(getClass().getName(), "SubGridData-Adapter -> getView " + position);
        View yourView = convertView;
        ViewHolder holder;
        // Inflation, holder lookups and all theme tinting happen once per new view; this branch
        // runs only when the grid has no view to recycle.
        if (yourView == null) {
            yourView = inflater.inflate(R.layout.grid_view_item, null);

            holder = new ViewHolder();
            holder.text = (TextView) yourView.findViewById(R.id.textView);
            holder.image = (ImageView) yourView.findViewById(R.id.image);

            // Overlay bottom Ellipsis/3-Dots => Mehr Bereich
            holder.imageButton = (ImageButton) yourView.findViewById(R.id.imageButton1);

            // Ellipsis-Bottom-Background => Navbar Color
            holder.imageButton1_Background = (ImageView) yourView.findViewById(R.id.imageButton1_Background);

            // Dogear Background => TextColor - VisibilityState => Mehr & Artikel
            holder.image_dogear_background = (ImageView) yourView.findViewById(R.id.image_dogear_background);

            // FrontOverlay => Main Color - VisibilityState => Mehr & Artikel
            holder.image_dogear = (ImageView) yourView.findViewById(R.id.image_dogear);

            // Ellipsis-Bottom-Overlay => Menu Color
            holder.image_dogear_overlay = (ImageView) yourView.findViewById(R.id.image_dogear_overlay);

            // Dogear-Buttom => Dogear-Overlay (transparent)
            holder.button_dogear = (Button) yourView.findViewById(R.id.button_dogear);

            // **** ----- Color Settings ----- *****//

            Drawable mDrawable;

            // ----- grid_view_item_ImageButton1 ------//
            // Color1 = NAVBAR
            mDrawable = mainAct.getResources().getDrawable(R.drawable.rearrange_loeschen_bg);
            // MULTIPLY blends the asset's pixels with the theme color, so white areas take the
            // full color, black areas stay black, and the asset's transparency is kept.
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
            holder.imageButton1_Background.setImageDrawable(mDrawable); // rearrange_loeschen_bg
            // Color2 = MENU
            mDrawable = mainAct.getResources().getDrawable(R.drawable.rearrange_loeschen);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor2()), PorterDuff.Mode.MULTIPLY));
            holder.imageButton.setImageDrawable(mDrawable);
            // ----------------------------------------//

            // ----- grid_view_item_image_dogear-background ------//
            mDrawable = mainAct.getResources().getDrawable(R.drawable.daltevel_dogear_maske);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor2()), PorterDuff.Mode.MULTIPLY));
            holder.image_dogear_background.setImageDrawable(mDrawable);
            // ----------------------------------------//

            // -----new_tile_layout-specific settings -----//

            if (mainAct.getSettings().settings.theme.equals(NH_ThemeEnum.NEW_TILE_LAYOUT)) {
                holder.text.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
                // Alpha 127 of 255 makes the color1 backing behind the title about half
                // transparent, so the tile image shows through it.
                holder.text.getBackground().setAlpha(127);
                holder.text.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));

                // The gradient is looked up only here and is not cached in the holder, because
                // nothing touches it after inflation.
                ImageView gradient = (ImageView) yourView.findViewById(R.id.image_gradient);
                gradient.setVisibility(View.INVISIBLE);
            } else {
                holder.text.setTextColor(Color.WHITE);
                holder.text.setBackgroundColor(Color.TRANSPARENT);
            }

            yourView.setTag(holder);
        } else {
            holder = (ViewHolder) yourView.getTag();
        }

        // Everything from here on is rebound on every call, because a recycled view may still show
        // a previous item's title, overlay state and image.
        NH_GridData_Item item = (NH_GridData_Item) getItem(position);
        // Set Text
        holder.text.setText(item.getTitle());

        // Check if dogear and overlay for bookmark have to be applied
        if (disableDogear || parentFragment instanceof NH_SubFragments || item.getType() == NH_InternalLinkEnum.ARTICLE || item.getType() == NH_InternalLinkEnum.MORE
                || item.getType() == NH_InternalLinkEnum.MAP || item.getType() == NH_InternalLinkEnum.WEBVIEW) {
            // Any single condition above gives the plain tile: a flat color1 placeholder as the
            // image, which stays if no photo is loaded below.
            holder.image.setImageDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColor1())));
            // Both branches set every overlay's visibility explicitly, because a recycled view may
            // come from the other branch with the opposite state.
            holder.image_dogear_background.setVisibility(View.INVISIBLE);
            holder.image_dogear.setVisibility(View.INVISIBLE);
            holder.image_dogear_overlay.setVisibility(View.INVISIBLE);
            holder.button_dogear.setVisibility(View.INVISIBLE);
            holder.dogearMask_visible = false;
        } else {
            // ----- grid_view_item_image_dogear_mask ------//
            Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.beitrag_maske);
            // The bookmark mask replaces whatever image the view last showed and remains as the
            // tile image when the item has no URL.
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
            holder.image.setImageDrawable(mDrawable); // beitrag_maske Color1 = NAVBAR
            // ----------------------------------------//
            // ----- grid_view_item_image_dogear ------//
            Drawable mDrawable2 = mainAct.getResources().getDrawable(R.drawable.daltevel_dog_ear);
            mDrawable2.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
            holder.image_dogear.setImageDrawable(mDrawable2); // daltevel_dog_ear Color1 = NAVBAR
            // ----------------------------------------//

            holder.image_dogear_background.setVisibility(View.VISIBLE);
            holder.image_dogear.setVisibility(View.VISIBLE);
            holder.image_dogear_overlay.setVisibility(View.VISIBLE);
            holder.button_dogear.setVisibility(View.VISIBLE);
            holder.dogearMask_visible = true;
        }

        // A load still pending for this recycled view is cancelled, so it cannot replace the plus
        // icon or the drawable of an item without an image.
        ImageLoader.getInstance().cancelDisplayTask(holder.image);
        // Exception MORE Tile -> Has +-Icon
        if (item.getType() == NH_InternalLinkEnum.MORE) {
            // ----- grid_view_item_image - Icon von "Mehr" ------//
            Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.pluskachel);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
            holder.image.setImageDrawable(mDrawable); // pluskachel Color1 = NAVBAR
            // ----------------------------------------//
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            String photoUrl = item.getImageUrl();
            // A null or empty URL skips loading and leaves the drawable set above; otherwise the
            // loader fetches the image asynchronously and puts it into holder.image when it
            // finishes.
            if (photoUrl != null && !photoUrl.equals("")) {
                imageLoader.displayImage(photoUrl, holder.image);
            }
        }
        // Focusable children in a grid cell stop the cell itself from receiving item clicks, so
        // both buttons are made non-focusable.
        holder.imageButton.setFocusable(false);
        holder.button_dogear.setFocusable(false);
        // Set Click Listener for (+) 'Delete' Button
        holder.imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // Set Click Listener for Dogear
        holder.button_dogear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        return yourView;
    }

    /**
     * Caches the header's title and its two divider views so that recycled headers skip
     * findViewById.
     */
    static class HeaderViewHolder {
        public TextView text;
        public View leftLine;
        public View rightLine;
    }

    /*
     * ViewHolder: is used to recycle views to increase performance, as findViewById can be quite slow if the ListView has to display a large amount of fast
     * scrolling items
     */
    static class ViewHolder {
        public TextView text;
        public ImageView image;
        public Button button_dogear;
        public ImageButton imageButton;
        public ImageView imageButton1_Background;
        public ImageView image_dogear_background;
        public ImageView image_dogear;
        public ImageView image_dogear_overlay;
        /**
         * Records which dogear branch of getView last ran for this view: true when the overlay is
         * shown.
         */
        public boolean dogearMask_visible;
    }
}
