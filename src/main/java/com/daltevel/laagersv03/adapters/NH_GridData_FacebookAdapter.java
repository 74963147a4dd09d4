/*
 * Feeds a sticky-headers grid from two lists: dataArray supplies the tiles and headerArray
 * supplies the section headers. The StickyGridHeaders library asks getNumHeaders and
 * getCountForHeader how many headers there are and how many items each header's section holds, and
 * it uses that to place header views from getHeaderView among the tiles from getView. Header and
 * tile views are both recycled through small holder classes. Colors come from MainActivity when a
 * view is inflated. The scroll listener methods do nothing.
 */
package com.daltevel.laagersv03.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevel.laagersv03.MainActivity;
import com.daltevel.laagersv03.NH_GridData_FacebookItem;
import com.daltevel.laagersv03.NH_GridData_HeaderItem;
import com.daltevel.laagersv03.R;
import com.daltevel.laagersv03.settings_utils.NH_ThemeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.math.BigInteger;
import java.util.ArrayList;

public class NH_GridData_FacebookAdapter extends BaseAdapter implements AbsListView.OnScrollListener, StickyGridHeadersBaseAdapter{

	
	private LayoutInflater inflater;
	private ArrayList<NH_GridData_FacebookItem> dataArray;
	private ArrayList<NH_GridData_HeaderItem> headerArray;
	private MainActivity mainAct;
	
	/**
	 * Both lists are kept by reference and must be non-null, because the count and header methods
	 * read them without checks.
	 */
	public NH_GridData_FacebookAdapter(Context context, int resource, ArrayList<NH_GridData_FacebookItem> dataArray, ArrayList<NH_GridData_HeaderItem> headerArray, MainActivity mainAct) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mainAct = mainAct;

		this.dataArray = dataArray;
		this.headerArray = headerArray;
	}

	public int getCount() {
		return dataArray.size();
	}

	public Object getItem(int position) {
		return dataArray.get(position);
	}

	public long getItemId(int position) {
		// the id is derived from the digits contained in the item id
		long number=0;
		if(dataArray.get(position).getId() != null) {
			// Same derivation as in the other grid adapter: "fb_98x7" yields 987, no digits yields
			// 0, and digit runs beyond the long range wrap through longValue.
			String source = dataArray.get(position).getId(); 
			String buffer = source.replaceAll("[^0-9]", "");
			if (!buffer.equals("")) {
				BigInteger bigInt = new BigInteger(buffer);
				number = bigInt.longValue();
			}
		}
		
		return number;
	}

	
	
	//-------------------------------------------------------------------------------------------
	// HeaderView
	//-------------------------------------------------------------------------------------------
	
	@Override
	public int getCountForHeader(int position) {                              
		// Here position is a header index into headerArray, not an item position.
		return headerArray.get(position).getItemCount();
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final View view;
		
		if (convertView == null) {
			// Header text and both divider lines take color1 once at inflation; a recycled header
			// only gets a new title.
			view = inflater.inflate(R.layout.subgrid_list_header, null);

			// Here we set up the view holder pattern
			final HeaderViewHolder viewHolder = new HeaderViewHolder();
			viewHolder.text = ((TextView) view.findViewById(R.id.textView));
			viewHolder.leftLine = view.findViewById(R.id.leftLine);
			viewHolder.rightLine = view.findViewById(R.id.rightLine);
			
			viewHolder.text.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
			viewHolder.leftLine.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
			viewHolder.rightLine.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
			
			view.setTag(viewHolder);
		}
		else {
			view = convertView;
		}
		
		final HeaderViewHolder holder = (HeaderViewHolder) view.getTag();
		
		holder.text.setText(headerArray.get(position).getTitle());
		
		return view;
	}
	
	public int getNumHeaders() {
		return headerArray.size();
	}
	
	static class HeaderViewHolder {
		public TextView text;
		public View leftLine, rightLine;
	}
	
	
	//-------------------------------------------------------------------------------------------
	// View
	//-------------------------------------------------------------------------------------------
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Logs every tile bind at error level.
		Log.e(getClass().getName(), "NH_GridData_FacebookAdapter -> getView " + position);
		
		final View view;
		
		if (convertView == null) {
			view = inflater.inflate(R.layout.grid_view_item, null);

			// Here we set up the view holder pattern
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = ((TextView) view.findViewById(R.id.textView));
			viewHolder.image = ((ImageView) view.findViewById(R.id.image));
			
			// The theme-dependent title styling runs only when a tile is first inflated.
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

		final NH_GridData_FacebookItem item = (NH_GridData_FacebookItem) getItem(position);

		// here we use the view holder pattern. We get these references immediately.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		holder.text.setText(item.getTitle());
		// Outside NEW_TILE_LAYOUT the text is set to white on a transparent background on every
		// bind. The NEW_TILE_LAYOUT styling applied when the view was inflated stays.
		if(!mainAct.getSettings().settings.theme.equals(NH_ThemeEnum.NEW_TILE_LAYOUT)) {
			holder.text.setTextColor(Color.WHITE);
			holder.text.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// The color1 fill replaces whatever a recycled tile showed before. It stays in place when
		// the URL is null or empty, and it covers the tile until ImageLoader delivers the image.
		holder.image.setImageDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColor1())));

		ImageLoader imageLoader = ImageLoader.getInstance();

		String photoUrl = item.getImageUrl();
		if (photoUrl != null) {
			if (!photoUrl.equals("")) {
				imageLoader.displayImage(photoUrl, holder.image);
			}
		}

		return view;
	}

	//-------------------------------------------------------------------------------------------
	// View holder class which speeds up list-view/adapter
	//-------------------------------------------------------------------------------------------
	static class ViewHolder {
		public TextView text;
		public ImageView image;
	}

	/**
	 * Scroll callbacks are required by OnScrollListener and do nothing here.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
}
