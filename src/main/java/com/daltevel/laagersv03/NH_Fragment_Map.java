/*
 * Shows location pins on a Google map inside a map fragment. When the view is created it reads a
 * locally cached JSON locations result, draws its markers at once, then asks the shared spice
 * manager for newer data, using the cached timestamp or a reset timestamp when no cache file
 * exists. The listener writes an accepted result back to the same cache file and redraws the
 * markers. Each marker is mapped to its item so that tapping its info window opens the matching
 * article. Pending requests are held weakly and passed to MainActivity.cancelPendingRequests when
 * the view is destroyed.
 */
package com.daltevel.laagersv03;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.daltevel.laagersv03.Requests.NH_LocationsRequest;
import com.daltevel.laagersv03.Results.NH_LocationsResult;
import com.daltevel.laagersv03.settings_utils.NH_BackendSettings;
import com.daltevel.laagersv03.settings_utils.NH_FragmentUtil;
import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class NH_Fragment_Map extends MapFragment implements NH_Fragment{

	public static final String TAG = "com.nebelhorn.daltevel.NH_Fragment_Map";
	private String mActionBarTitle = "";
	/**
	 * Rebuilt by setMarkers on every redraw; the info-window listener looks up the tapped marker
	 * here, so it must hold exactly the markers now on the map.
	 */
	private Map<Marker, NH_LocationsResult.ContentItem> mMarkers;
	private GoogleMap mMap;
	private MainActivity mainAct;
	private View mMainLayout;
	private SpiceManager spiceManager;
	/**
	 * Values are always null; only the keys matter. Weak keys let an entry drop out once the
	 * request is no longer referenced elsewhere.
	 */
	private Map<SpiceRequest<?>, Object> fragmentPendingRequests;
	
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// The casts require the host activity to be a MainActivity, otherwise a ClassCastException
		// is thrown on attach.
		mainAct = ((MainActivity)a).getMainActiviy();	
		spiceManager = ( (MainActivity)a ).getSpiceManager();
		fragmentPendingRequests = new WeakHashMap<SpiceRequest<?>, Object>();		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // MapFragment builds the map view itself; a transparent layer filling the whole view is
        // then added on top, which requires the returned view to be a ViewGroup.
        mMainLayout = super.onCreateView(inflater, container, savedInstanceState);
        // Arguments must be set before the fragment is shown; the title is kept so onResume can
        // put it in the action bar.
        String contentTitle = getArguments().getString("com.nebelhorn.daltevel.args.title");
        setActionBarTitle(contentTitle);
        FrameLayout fLayout = new FrameLayout(getActivity());
        fLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) mMainLayout).addView(fLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mMainLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	// Initialising Maps first lets BitmapDescriptorFactory and the map be used in the steps
    	// below.
    	MapsInitializer.initialize(mainAct.getApplicationContext());
    	mMap = getMap();
    	mMap.setMyLocationEnabled(true);

    	mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
    		
			@Override
			public void onInfoWindowClick(Marker marker) {
				// The three extras identify the article that switchToContent opens, with the item
				// title also used as the screen title.
				NH_LocationsResult.ContentItem item = mMarkers.get(marker);
				Bundle args = new Bundle();
				args.putString("com.nebelhorn.daltevel.args.extra_id", item.id);
				args.putString("com.nebelhorn.daltevel.args.requesttype", item.article_type);
				args.putString("com.nebelhorn.daltevel.args.posttitle", item.title);
				mainAct.switchToContent(NH_InternalLinkEnum.ARTICLE, args, item.title, false);
			}
		});
    	
    	NH_LocationsRequest request = null;
    	File file = NH_LocationsRequest.getNHCacheFile(mainAct.getApplicationContext());
    	if (file.exists()) {
    		
    		// If reading or parsing fails, the stack trace is only printed and this freshly built
    		// result is used in place of cached data.
    		NH_LocationsResult locationsResult = new NH_LocationsResult();
    		try {
    			ObjectMapper mapper = new ObjectMapper();
    			locationsResult = mapper.readValue(file, NH_LocationsResult.class);
    			System.out.println("-----------CACHE---------------"+ mapper.writeValueAsString(locationsResult) + "--------------------------");
    		} catch (JsonGenerationException e) {
    			e.printStackTrace();
    		} catch (JsonMappingException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		setMarkers(locationsResult.items());
    	
	    	// The request carries the timestamp of the cached data; the listener redraws only when
	    	// the response reports changes as "1", so unchanged data leaves the cached markers in
	    	// place.
	    	request = new NH_LocationsRequest(locationsResult.locations.timestamp);
	    	Log.e(getClass().getName(), NH_BackendSettings.LOCATIONS.url(locationsResult.locations.timestamp));
		} else {
	    	request = new NH_LocationsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
	    	Log.e(getClass().getName(), NH_BackendSettings.LOCATIONS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
		}
    	// Served from the spice cache unless it is older than the LOCATIONS cache duration, in
    	// which case it is loaded from the network. The request is recorded so onDestroyView can
    	// pass it on for cancellation.
    	spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request, request.createCacheKey(), NH_BackendSettings.LOCATIONS.cacheDuration(), new LocationsRequestListener());
    	fragmentPendingRequests.put(request, null);
    }
    
    @Override
	public void onResume() {
	    super.onResume();
	    Log.e(getClass().getName(), "----------------------------------------------------NH_Fragment_Map onResume");
	    MainActivity parentActivity = (MainActivity)getActivity();
		// The drawer toggle is disabled while the map is shown and enabled again in onDestroyView.
		NH_FragmentUtil.updateActionBar(parentActivity, parentActivity.getMainActivityContext(), parentActivity.getSupportActionBar(), mActionBarTitle, null);
		parentActivity.disableDrawerToggle();
	}
	
    @Override
	public void onDestroyView() {
	    ((MainActivity)getActivity()).enableDrawerToggle();
	    // Pending requests are handed off before the view goes away, so a late result is not
	    // applied to a destroyed map.
	    MainActivity.cancelPendingRequests(fragmentPendingRequests);
	    super.onDestroyView();
	}
    
  //********************************************************************************
  //Gibt dem Fragment einen Namen um ggf. als in der ActionBar anzeigen zu können
  //******************************************************************************** 
  	protected void setActionBarTitle(String t) { 
  		mActionBarTitle = t; 
  	}

  //********************************************************************************
  //Gibt den Namen des Fragments zurück
  //******************************************************************************** 
  	public String getActionBarTitle(){
  		// Reads the title currently shown in the action bar rather than mActionBarTitle.
  		MainActivity parentActivity = (MainActivity)getActivity();
		return NH_FragmentUtil.getActionBar(parentActivity.getSupportActionBar());
  	}
  	
	@Override
	public String getFragmentTag() {
		return TAG;
	}
	
	@Override
	public void reloadData(){
		
	}
	
	private final class LocationsRequestListener implements RequestListener<NH_LocationsResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Only a missing network shows a toast; every other failure is ignored and the cached
			// markers stay.
			if(spiceException instanceof NoNetworkException){
				Toast.makeText(mainAct, mainAct.getLang().error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRequestSuccess(final NH_LocationsResult results) {
			// A result is accepted only when it is non-null, has error code 0 and changes equal to
			// "1". It is written to the cache file before the redraw, so the next onViewCreated
			// starts from this data and its timestamp.
			if(results!=null && results.locations.error.error_code == 0 && results.locations.changes.equals("1")){
				if (!results.items().isEmpty())
					Log.e(getClass().getName(), results.locations.items.get(0).title);
				ObjectMapper mapper = new ObjectMapper();
				File file = NH_LocationsRequest.getNHCacheFile(mainAct.getApplicationContext());
				try {
					mapper.writeValue(file, results);
					System.out.println("-----------LOADED---------------"+ mapper.writeValueAsString(results) + "--------------------------");
				} catch (JsonGenerationException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				setMarkers(results.locations.items);
			}
		}
	}
	
	/**
	 * Clears the map and adds one marker for each item whose lat and lng are both non-null. Colour
	 * comes from pintype: "purple" gives magenta, "green" gives green, anything else gives red.
	 * Each position is added to the bounds so the camera can fit all markers.
	 */
	private void setMarkers(List<NH_LocationsResult.ContentItem> locations) {
		mMap.clear();
		LatLngBounds.Builder builder =  new LatLngBounds.Builder();
		mMarkers = new HashMap<Marker, NH_LocationsResult.ContentItem>(locations.size());
		for (NH_LocationsResult.ContentItem loc : locations) {
			System.out.println(loc.pintype);
			if (loc.lat != null && loc.lng != null) {
				// Coordinates arrive as strings, for example "47.42" parses to 47.42f; a string
				// that is not a number throws NumberFormatException.
				float lat 		= Float.parseFloat(loc.lat);
				float lng 		= Float.parseFloat(loc.lng);
				BitmapDescriptor img;
				if (loc.pintype.equals("purple")) {
					img = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA);
				} else if (loc.pintype.equals("green")) {
					img = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
				} else {
					img = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
				}
				
				Marker m = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
						.title(loc.title)
						.snippet(loc.address)
						.icon(img));
				mMarkers.put(m, loc);
				
				builder.include(m.getPosition());
			}
		}
		
		// LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
		// with no placed marker the camera is left where it is.
		if(mMarkers.size() == 0) return;
		LatLngBounds bounds = builder.build();
		int padding = 100;
		// Passing the display width and height means the update does not depend on the map view
		// already being laid out. The bounds are fitted with 100 pixels of padding on each side.
		CameraUpdate cameraupdate = CameraUpdateFactory.newLatLngBounds(bounds,getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels, padding);
		GoogleMap map = getMap();
		map.animateCamera(cameraupdate);
	}	
}
