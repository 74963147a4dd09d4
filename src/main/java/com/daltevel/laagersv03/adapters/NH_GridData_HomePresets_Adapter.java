/*
 * Supplies the tiles of a DynamicGridView from a list of NH_GridData_Item held by
 * BaseDynamicGridAdapter. getView inflates and tints a cell once, caches its child views in a
 * ViewHolder, then binds the title, the image, the dog-ear overlay and the delete button for each
 * item. Delete and dog-ear clicks, scroll offsets and header visibility all go to the parent
 * fragment, cast to NH_Fragment_GridView. That fragment type is required whenever those paths run.
 * The parent passed to getView must be a DynamicGridView, since the delete button's visibility
 * comes from its edit mode.
 */
package com.daltevel.laagersv03.adapters;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevel.laagersv03.MainActivity;
import com.daltevel.laagersv03.NH_Fragment_GridView;
import com.daltevel.laagersv03.NH_GridData_Item;
import com.daltevel.laagersv03.NH_SubFragments;
import com.daltevel.laagersv03.R;
import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;
import com.daltevel.laagersv03.settings_utils.NH_ThemeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

/**
 * Adapter for the home screen grid view.
 */
public class NH_GridData_HomePresets_Adapter extends BaseDynamicGridAdapter implements AbsListView.OnScrollListener{
    /**
     * Obtained from the constructor's context; used only to inflate new cells in getView.
     */
    private LayoutInflater inflater;
    private MainActivity mainAct;
	/**
	 * When true, every non-empty cell hides the dog-ear image, overlay and button.
	 */
	private boolean disableDogear = true;
	/**
	 * Fetched lazily in getView the first time a non-empty cell is bound.
	 */
	private ImageLoader imageLoader;
	/**
	 * Decides the dog-ear (an NH_SubFragments parent never shows it) and receives the delete,
	 * dog-ear and scroll callbacks.
	 */
	private Fragment parentFragment;
	/**
	 * Measured in onScroll to turn the first visible position into a vertical pixel offset.
	 */
	private GridView gridview;
	NH_GridData_HomePresets_Adapter adapter = this;
	
    /**
     * The item list goes to BaseDynamicGridAdapter, which serves getItem and remove for this
     * class.
     */
    public NH_GridData_HomePresets_Adapter(GridView gridview, Context context, int layoutId, ArrayList<NH_GridData_Item> items, MainActivity mainAct, Fragment parentFragment, boolean disableDogear, boolean isHomePresetsView) {
	    super(context, items, layoutId);
	    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.mainAct = mainAct;
		this.parentFragment = parentFragment;
		this.disableDogear = disableDogear;
		this.gridview = gridview;
    }

    // Holds the child views of a grid cell so findViewById() is only called once per cell.
    static class ViewHolder {
		public ImageButton imageButton;
		public TextView text;
		public ImageView image;
		public View viewContainer;
		/**
		 * The delete button, its background and the dog-ear background are tinted once, when the
		 * cell is inflated.
		 */
		public ImageView imageButton1_Background;
		public ImageView image_dogear_background;
		public ImageView image_dogear;
		public ImageView image_dogear_overlay;
		public Button button_dogear;
	}

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, final ViewGroup parent) {
		Log.e(this.getClass().getName(),"NH_GridData_HomePresets_Adapter -> getView " + position);
	    
	    View rowView = convertView;

	    // Inflation, tinting and theming run only for new cells. A recycled convertView keeps the
	    // tints and text colours it was first given.
	    if (convertView == null) {
            rowView = inflater.inflate(R.layout.grid_view_item, null);
	        ViewHolder viewHolder = new ViewHolder();
		    viewHolder.viewContainer = rowView;
	        viewHolder.text = (TextView) rowView.findViewById(R.id.textView);
	        viewHolder.image = (ImageView) rowView.findViewById(R.id.image);
	        viewHolder.imageButton = (ImageButton) rowView.findViewById(R.id.imageButton1);
	        viewHolder.imageButton1_Background = (ImageView) rowView.findViewById(R.id.imageButton1_Background);
	        viewHolder.image_dogear_background = (ImageView) rowView.findViewById(R.id.image_dogear_background);
	        viewHolder.image_dogear = (ImageView) rowView.findViewById(R.id.image_dogear);
	        viewHolder.image_dogear_overlay = (ImageView) rowView.findViewById(R.id.image_dogear_overlay);
	        viewHolder.button_dogear = (Button) rowView.findViewById(R.id.button_dogear);

            // A MULTIPLY filter scales each pixel by the parsed colour, so white parts of the
            // drawable take the theme colour. Color.parseColor throws on a malformed colour
            // string.
            Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.rearrange_loeschen_bg);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
            viewHolder.imageButton1_Background.setImageDrawable(mDrawable);

            mDrawable = mainAct.getResources().getDrawable(R.drawable.rearrange_loeschen);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor2()), PorterDuff.Mode.MULTIPLY));
            viewHolder.imageButton.setImageDrawable(mDrawable);

	        mDrawable = mainAct.getResources().getDrawable(R.drawable.daltevel_dogear_maske);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor2()), PorterDuff.Mode.MULTIPLY));
	        viewHolder.image_dogear_background.setImageDrawable(mDrawable);

			// In the tile theme the title sits on a colour1 band at alpha 127 of 255 (about half
			// opaque) with colour2 text, and the gradient image is hidden. Other themes use white
			// text on a transparent background.
			if(mainAct.getSettings().settings.theme.equals(NH_ThemeEnum.NEW_TILE_LAYOUT)){
				viewHolder.text.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
				viewHolder.text.getBackground().setAlpha(127);
				viewHolder.text.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));
				((ImageView) rowView.findViewById(R.id.image_gradient)).setVisibility(View.INVISIBLE);
			} else {                                                                    //old theme
				viewHolder.text.setTextColor(Color.WHITE);
				viewHolder.text.setBackgroundColor(Color.TRANSPARENT);
			}
			// The tag is set only here, so the cast below relies on every cell having been created
			// by this method.
			rowView.setTag(viewHolder);
	    }

	    // ------------------------- Fill the ViewHolder with data -------------------------
	    NH_GridData_Item item = (NH_GridData_Item) getItem(position);

	    final ViewHolder holder = (ViewHolder) rowView.getTag();

	    // INVISIBLE keeps the cell's slot in the grid but draws nothing. Binding stops here, so an
	    // empty cell gets no listeners.
	    if (item.getType() == NH_InternalLinkEnum.EMPTYCELL) {
		    holder.viewContainer.setVisibility(View.INVISIBLE);
	    } else {
	    	// Restores visibility on a recycled cell that last showed an EMPTYCELL.
	    	holder.viewContainer.setVisibility(View.VISIBLE);
			holder.text.setText(item.getTitle());
			holder.text.setVisibility(View.VISIBLE);

			// The dog-ear appears only when it is enabled, the parent is not an NH_SubFragments,
			// and the type is none of ARTICLE, MORE, MAP or WEBVIEW. For example, an ARTICLE item
			// always gets the plain tinted default tile.
			if (disableDogear || parentFragment instanceof NH_SubFragments || item.getType() == NH_InternalLinkEnum.ARTICLE || item.getType() == NH_InternalLinkEnum.MORE || item.getType() == NH_InternalLinkEnum.MAP  || item.getType() == NH_InternalLinkEnum.WEBVIEW) {
				Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.beitrag);
				mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
				holder.image.setImageDrawable(mDrawable);
				holder.image_dogear_background.setVisibility(View.INVISIBLE);
				holder.image_dogear.setVisibility(View.INVISIBLE);
				holder.image_dogear_overlay.setVisibility(View.INVISIBLE);
				holder.button_dogear.setVisibility(View.INVISIBLE);
			} else {
				// Dog-ear tiles use the masked tile image so the tinted dog-ear drawable can sit
				// over it.
				Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.beitrag_maske);
				mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
				holder.image.setImageDrawable(mDrawable);
				mDrawable = mainAct.getResources().getDrawable(R.drawable.daltevel_dog_ear);
				mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
				holder.image_dogear.setImageDrawable(mDrawable);
				holder.image_dogear_background.setVisibility(View.VISIBLE);
				holder.image_dogear.setVisibility(View.VISIBLE);
				holder.image_dogear_overlay.setVisibility(View.VISIBLE);
				holder.button_dogear.setVisibility(View.VISIBLE);
			}

			if (imageLoader == null) imageLoader = ImageLoader.getInstance();

			// The MORE tile shows only the plus image with no title. Its pending load is cancelled
			// so a recycled download cannot overwrite the plus image.
			if (item.getType() == NH_InternalLinkEnum.MORE) {

				holder.text.setVisibility(View.INVISIBLE);
				imageLoader.cancelDisplayTask(holder.image);

				Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.pluskachel);
				mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
				holder.image.setImageDrawable(mDrawable);

			} else {
				String imgSrc = item.getImageUrl();

				// A null URL leaves the image set by the dog-ear branch above. An empty URL falls
				// back to the default tile. A load still pending for this recycled ImageView is
				// cancelled first, so it cannot replace either.
				imageLoader.cancelDisplayTask(holder.image);
				if (imgSrc != null) {
					if (!imgSrc.equals("")) {
						imageLoader.displayImage(imgSrc, holder.image);
					}
					else  {
						Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.beitrag);
						mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
						holder.image.setImageDrawable(mDrawable);
					}
				}
			}

			// Throws ClassCastException if the adapter is attached to any other parent view type.
			DynamicGridView gv = (DynamicGridView) parent;
			// Control display of delete button
			// Hidden unless the grid is in edit mode and the item may be removed.
			if (gv.isEditMode() && item.getAllowRemove()) {
				holder.imageButton1_Background.setVisibility(View.VISIBLE);
				holder.imageButton.setVisibility(View.VISIBLE);
			} else {
				holder.imageButton1_Background.setVisibility(View.INVISIBLE);
				holder.imageButton.setVisibility(View.INVISIBLE);
			}

			// Clickable children that stay focusable can stop the grid from receiving the cell's
			// own clicks and long-presses.
			holder.imageButton.setFocusable(false);
			holder.button_dogear.setFocusable(false);

			// Process delete (X) button to remove item from list.
			holder.imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remove that particular item from the adapter so that it is no longer displayed.
					removeItemOnPosition(position);

					// Let the fragment remove the corresponding home preset entry.
					((NH_Fragment_GridView) parentFragment).deleteHomePresetsEntry(position, item.getId());
				}
			});

			// The button is INVISIBLE whenever the dog-ear is hidden, so it only takes clicks on
			// dog-ear tiles.
			holder.button_dogear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((NH_Fragment_GridView) parentFragment).dogearClicked(item);
				}
			});
		}
	    return rowView;

    }


	/**
	 * Looks up the object at pos and removes it through the superclass, which shifts later items
	 * down by one.
	 */
	private void removeItemOnPosition(int pos) {
		super.remove(super.getItem(pos));
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {
	}

	/**
	 * Called on each scroll event; recomputes the teaser offset and header visibility from the
	 * first child view.
	 */
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if(gridview == null || gridview.getChildCount() == 0) return;

		// Estimates the content offset, assuming all rows share the first child's height. Example:
		// top -40, height 200, firstVisibleItem 6 with 3 columns gives rowsAbove 2 and Yvalue -40
		// - 400 = -440.
		if(gridview.getChildCount() >= firstVisibleItem) {
			int top = gridview.getChildAt(0).getTop();
			int itemHeight = gridview.getChildAt(0).getHeight();
			int rowsAbove = firstVisibleItem / gridview.getNumColumns();
			int Yvalue = top - (itemHeight * (rowsAbove));
			((NH_Fragment_GridView) parentFragment).setTeaserYValue(Yvalue);
		}
		// The header stays visible only while the first row is on screen and scrolled up by less
		// than 150 pixels.
		if(firstVisibleItem == 0 && gridview.getChildAt(0).getTop() > -150){
			((NH_Fragment_GridView) parentFragment).showHideHeaderView(true);
		}else{
			((NH_Fragment_GridView) parentFragment).showHideHeaderView(false);
		}
	}
}
