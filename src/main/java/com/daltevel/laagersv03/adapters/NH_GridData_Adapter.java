/*
 * Binds a list of NH_GridData_Item entries to grid tiles and, as the grid's scroll listener,
 * reports scroll position back to the parent fragment. getView inflates grid_view_item only when
 * there is no recycled view, caches its child views in a ViewHolder, and tints the shared
 * drawables with MainActivity colors at that point. Each bind then chooses visibility, dogear
 * overlay, image source and click handler from the item's type. onScroll casts parentFragment to
 * NH_Fragment_GridView, so scroll callbacks assume that fragment type, while dogear clicks use the
 * same cast.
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
import android.widget.BaseAdapter;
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

import java.math.BigInteger;
import java.util.ArrayList;

public class NH_GridData_Adapter extends BaseAdapter implements AbsListView.OnScrollListener{

	private GridView gridview; 
	NH_GridData_Adapter adapter=this;
	private LayoutInflater inflater;    
	private ArrayList<NH_GridData_Item> dataArray;
	private Fragment parentFragment;
	private MainActivity mainAct;
	
	/**
	 * Starts true but is always overwritten by the constructor argument.
	 */
	private boolean disableDogear = true;

	
	public NH_GridData_Adapter(GridView gridview, Context context, int resource, ArrayList<NH_GridData_Item> dataArray, MainActivity mainAct, Fragment parentFragment, boolean disableDogear, boolean isHomePresetsView) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.mainAct = mainAct;
		this.parentFragment = parentFragment;
		this.disableDogear = disableDogear;
		
		
		// Holds the caller's list by reference, so items added to it show up in the next getCount
		// without rebuilding the adapter.
		this.dataArray = dataArray;
		this.gridview=gridview;
		
	}

	public int getCount() {
		// A null list behaves as an empty grid.
		return dataArray != null ? dataArray.size() : 0;
	}

	public Object getItem(int position) {
		// Returns null only when the list is null; a position outside the list throws from
		// ArrayList.get.
		return dataArray != null ? dataArray.get(position) : null;
	}

	public long getItemId(int position) {
		// the id is derived from the digits contained in the item id
		long number=0;
		
		if (dataArray != null) {
			if(dataArray.get(position).getId() != null) {
				String source = dataArray.get(position).getId();
				// Strips every non-digit, e.g. "art-12b34" becomes "1234" and gives id 1234; ids
				// without digits give 0, so ids such as "a1" and "b1" share id 1.
				String buffer = source.replaceAll("[^0-9]", "");
				if (!buffer.equals("")) {
					BigInteger bigInt = new BigInteger(buffer);
					// longValue keeps only the low 64 bits, so a digit run longer than a long
					// wraps around instead of failing.
					number = bigInt.longValue();
				}
			}
		}
		
		return number;
	}


	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final View view;
		
		// Everything up to setTag runs only for a fresh inflation, so theme and color choices made
		// here stay with the view for as long as it is recycled.
		if (convertView == null) {
			view = inflater.inflate(R.layout.grid_view_item, null);

			// Here we set up the view holder pattern
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.viewContainer = view;
			viewHolder.text = ((TextView) view.findViewById(R.id.textView));
			viewHolder.image = ((ImageView) view.findViewById(R.id.image));
			viewHolder.imageButton = ((ImageButton) view.findViewById(R.id.imageButton1));
			viewHolder.imageButton1_Background = ((ImageView) view.findViewById(R.id.imageButton1_Background));
			viewHolder.image_dogear_background = ((ImageView) view.findViewById(R.id.image_dogear_background));
			viewHolder.image_dogear = ((ImageView) view.findViewById(R.id.image_dogear));
			viewHolder.image_dogear_overlay = ((ImageView) view.findViewById(R.id.image_dogear_overlay));
			viewHolder.button_dogear = ((Button) view.findViewById(R.id.button_dogear));

			Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.rearrange_loeschen_bg);
			// MULTIPLY tints the drawable by multiplying its pixels with the theme color parsed
			// from the color string.
			mDrawable.setColorFilter(new PorterDuffColorFilter((Color.parseColor(mainAct.getColors().getColor1())), PorterDuff.Mode.MULTIPLY));
			viewHolder.imageButton1_Background.setImageDrawable(mDrawable);			
			mDrawable = mainAct.getResources().getDrawable(R.drawable.rearrange_loeschen);
			mDrawable.setColorFilter(new PorterDuffColorFilter((Color.parseColor(mainAct.getColors().getColor2())), PorterDuff.Mode.MULTIPLY));
			viewHolder.imageButton.setImageDrawable(mDrawable);	
			
			// dogear mask drawn over the corner of the tile image
			mDrawable = mainAct.getResources().getDrawable(R.drawable.daltevel_dogear_maske);
			mDrawable.setColorFilter(new PorterDuffColorFilter((Color.parseColor(mainAct.getColors().getColor2())), PorterDuff.Mode.MULTIPLY));
			viewHolder.image_dogear_background.setImageDrawable(mDrawable);	
			
			// NEW_TILE_LAYOUT puts the title on a half-transparent color1 band (alpha 127 of 255)
			// and hides the gradient image; other themes use white text on a transparent
			// background.
			if(mainAct.getSettings().settings.theme.equals(NH_ThemeEnum.NEW_TILE_LAYOUT)) {

				viewHolder.text.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
				viewHolder.text.getBackground().setAlpha(127);
				viewHolder.text.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));
				ImageView gradient = ((ImageView) view.findViewById(R.id.image_gradient));
				gradient.setVisibility(View.INVISIBLE);
			}				
			else {
				viewHolder.text.setTextColor(Color.WHITE);
				viewHolder.text.setBackgroundColor(Color.TRANSPARENT);
				
			}
			view.setTag(viewHolder);
		} 
		else {
			view = convertView;
		}

		final NH_GridData_Item item = (NH_GridData_Item) getItem(position);

		// here we use the view holder pattern. We get these references immediately.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		// INVISIBLE rather than GONE keeps the empty cell's slot, so the tiles around it keep
		// their grid positions.
		if(item.getType() == NH_InternalLinkEnum.EMPTYCELL){
			holder.viewContainer.setVisibility(View.INVISIBLE);
		}else{
			holder.viewContainer.setVisibility(View.VISIBLE);
			
			holder.text.setText(item.getTitle());
			
			// The dogear is shown only when it is enabled, the parent is not an NH_SubFragments
			// and the type is none of ARTICLE, MORE, MAP or WEBVIEW; both branches set every
			// dogear view, so a recycled tile never keeps the previous item's state.
			if(!disableDogear && !(parentFragment instanceof NH_SubFragments) && !(item.getType() == NH_InternalLinkEnum.ARTICLE) &&!(item.getType() == NH_InternalLinkEnum.MORE) &&!(item.getType() == NH_InternalLinkEnum.MAP) &&!(item.getType() == NH_InternalLinkEnum.WEBVIEW)){
				Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.beitrag_maske);
				mDrawable.setColorFilter(new PorterDuffColorFilter((Color.parseColor(mainAct.getColors().getColor1())), PorterDuff.Mode.MULTIPLY));
				holder.image.setImageDrawable(mDrawable);	

				mDrawable = mainAct.getResources().getDrawable(R.drawable.daltevel_dog_ear);
				mDrawable.setColorFilter(new PorterDuffColorFilter((Color.parseColor(mainAct.getColors().getColor1())), PorterDuff.Mode.MULTIPLY));
				holder.image_dogear.setImageDrawable(mDrawable);
				
				holder.image_dogear_background.setVisibility(View.VISIBLE);	
				holder.image_dogear.setVisibility(View.VISIBLE);	
				holder.image_dogear_overlay.setVisibility(View.VISIBLE);  	
				holder.button_dogear.setVisibility(View.VISIBLE);
				
			}else{
				// hides the dogear
				Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.beitrag);
				mDrawable.setColorFilter(new PorterDuffColorFilter((Color.parseColor(mainAct.getColors().getColor1())), PorterDuff.Mode.MULTIPLY));
				holder.image.setImageDrawable(mDrawable);	

				holder.image_dogear_background.setVisibility(View.INVISIBLE);	
				holder.image_dogear.setVisibility(View.INVISIBLE);	
				holder.image_dogear_overlay.setVisibility(View.INVISIBLE);  	
				holder.button_dogear.setVisibility(View.INVISIBLE);
			}
			
			// MORE tiles always show the tinted plus tile and never load a remote image.
			if (item.getType() == NH_InternalLinkEnum.MORE) {
				Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.pluskachel);
				mDrawable.setColorFilter(new PorterDuffColorFilter((Color.parseColor(mainAct.getColors().getColor1())), PorterDuff.Mode.MULTIPLY));
				holder.image.setImageDrawable(mDrawable);	
			}
			else {
				ImageLoader imageLoader = ImageLoader.getInstance();
				String photoUrl = item.getImageUrl();
				// A null URL leaves the masked or plain placeholder chosen above; an empty URL
				// resets to the plain tinted placeholder.
				if (photoUrl != null) {
					if (!photoUrl.equals("")) {
						imageLoader.displayImage(photoUrl, holder.image);
					}else {
						Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.beitrag);
						mDrawable.setColorFilter(new PorterDuffColorFilter((Color.parseColor(mainAct.getColors().getColor1())), PorterDuff.Mode.MULTIPLY));
						holder.image.setImageDrawable(mDrawable);						
					}
				}
			}
			
			// The rearrange delete button is hidden on every bind.
			holder.imageButton1_Background.setVisibility(View.INVISIBLE);	
			holder.imageButton.setVisibility(View.INVISIBLE);		    
			// Non-focusable children let the grid still receive item clicks while the dogear
			// button handles its own clicks.
			holder.imageButton.setFocusable(false);
			holder.button_dogear.setFocusable(false);
			
			// A new listener per bind captures the current item, so a recycled tile reports the
			// item it now shows.
			holder.button_dogear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {			
					NH_Fragment_GridView frag = (NH_Fragment_GridView)parentFragment;
					
					frag.dogearClicked(item);
				}
			});
		}
		
		return view;
	}

	//-------------------------------------------------------------------------------------------
	// View holder class which speeds up list-view/adapter
	//-------------------------------------------------------------------------------------------
	static class ViewHolder {
		public TextView text;
		public ImageView image;
		public ImageView image_dogear_background;	
		public ImageView image_dogear;	 
		public ImageView image_dogear_overlay;  
		public Button button_dogear;
		public ImageButton imageButton;
		public ImageView imageButton1_Background;
		public View viewContainer;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Log.e(getClass().getName(), "firstVisibleItem" + firstVisibleItem);
		
		if(gridview != null && gridview.getChildCount() != 0) {
			
			Log.e(getClass().getName(), "----!!!!!!!!!!!!!------------------------------------onScroll " + gridview.getChildAt(0).getTop());

			if(gridview.getChildCount() >= firstVisibleItem) {
				
				// firstVisibleItem / numColumns is the number of full rows scrolled past (integer
				// division). With child top -40, height 200, firstVisibleItem 6 and 3 columns this
				// gives -40 - 200*2 = -440.
				int yValue = (gridview.getChildAt(0).getTop() - gridview.getChildAt(0).getHeight() * (firstVisibleItem / gridview.getNumColumns()));
	      				
				((NH_Fragment_GridView)parentFragment).setTeaserYValue(yValue);
			}
			
			// The header is shown only while the first row is in view and scrolled up by less than
			// 150 pixels; otherwise it is hidden.
			if(firstVisibleItem == 0 && gridview.getChildAt(0).getTop() > -150) {
				((NH_Fragment_GridView)parentFragment).showHideHeaderView(true);
			}
			else {
				((NH_Fragment_GridView)parentFragment).showHideHeaderView(false);
			}
		}
		
		// Also true when the grid is empty (0 + 0 >= 0), and it fires on every scroll callback
		// while the last item is visible, e.g. 10 + 5 >= 15.
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
			// end of the list reached
			((NH_Fragment_GridView)parentFragment).loadMoreContent();
		}
    }
}
