/*
 * Shows one category's articles in a grid: it first renders any JSON copy cached on disk, then
 * asks the backend for updates through the activity's shared RoboSpice SpiceManager. The lifecycle
 * order matters: onAttach stores the activity and SpiceManager, onCreateView finds both grid
 * views, and onActivityCreated runs init, which needs all of them plus the fragment arguments.
 * When a reply's changes flag is "1", it overwrites the disk cache and goes to setContent, which
 * either groups items under relative date headers in the sticky grid or fills the plain grid.
 * Pull-to-refresh and reloadData request again with the reset timestamp, and every request is
 * recorded so onDestroyView can cancel it.
 */
package com.daltevel.laagersv03;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.daltevel.laagersv03.Requests.NH_ArticlesRequest;
import com.daltevel.laagersv03.Results.NH_ArticlesResult;
import com.daltevel.laagersv03.Results.NH_SettingsResult;
import com.daltevel.laagersv03.adapters.NH_SubGridData_Adapter;
import com.daltevel.laagersv03.settings_utils.NH_BackendSettings;
import com.daltevel.laagersv03.settings_utils.NH_CustomisedHeaderTransformer;
import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NH_SubFragment_Grid extends NH_SubFragments implements OnRefreshListener, StickyGridHeadersGridView.OnHeaderClickListener, StickyGridHeadersGridView.OnHeaderLongClickListener, NH_Fragment {
    public static final String TAG = "com.nebelhorn.daltevel.nh_subfragment_grid";
    /**
     * Category id from the fragment arguments; it names both the disk cache file and the backend
     * request.
     */
    private String contentId;
    /**
     * Used as the action bar title and as the title passed on when a POST item is opened.
     */
    private String contentTitle;
    private View myView;
    private GridView gridview;
    private StickyGridHeadersGridView sticky_gridview;

    private MainActivity mainAct;
    
    private SpiceManager spiceManager;
    
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Requests started by this fragment, kept only as keys with null values; a WeakHashMap drops
     * an entry once nothing else references its request.
     */
    private Map<SpiceRequest<?>, Object> fragmentPendingRequests;

    public NH_SubFragment_Grid() {}
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(getClass().getName(), "NH_SubFragment_Grid - onAttach");
        // The cast means this fragment can only be attached to a MainActivity; any other host
        // throws ClassCastException.
        spiceManager = ((MainActivity)activity).getSpiceManager();
        mainAct = (MainActivity) activity;
        // Created here so the map exists before init records the first request.
        fragmentPendingRequests = new WeakHashMap<SpiceRequest<?>, Object>();
        if(mainAct==null){
        	Log.e(getClass().getName(), "NH_SubFragment_Grid - mainAct is null");
        }else{
            Log.e(getClass().getName(), "NH_SubFragment_Grid - mainAct");
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hands every recorded request to MainActivity for cancelling once this view is torn down.
        MainActivity.cancelPendingRequests(fragmentPendingRequests);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.sub_gridview, container, false);
        myView = view;
        gridview = (GridView) view.findViewById(R.id.gridview);
        // Both grids live in the same layout; setContent later shows one and hides the other.
        sticky_gridview = (StickyGridHeadersGridView) view.findViewById(R.id.sticky_gridview);
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(getClass().getName(), "NH_SubFragment_Grid - onActivityCreated");
        // init runs here rather than in onCreateView because it needs getActivity for the
        // pull-to-refresh setup as well as the views found in onCreateView.
        init(savedInstanceState);
    }


    private void init(final Bundle savedInstanceState){    
        if(mainAct==null){
        	Log.e(getClass().getName(), "NH_SubFragment_Grid - mainAct is null");
        }else{
            Log.e(getClass().getName(), "NH_SubFragment_Grid - mainAct");
        }

        // This is the PullToRefreshLayout
        mPullToRefreshLayout = (PullToRefreshLayout) myView.findViewById(R.id.ptr_layout);
        // Now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create().scrollDistance(.75f).headerTransformer(new NH_CustomisedHeaderTransformer()).build())
                .allChildrenArePullable()
                // Set the OnRefreshListener
                .listener(this)
                // Finally commit the setup to our PullToRefreshLayout
                .setup(mPullToRefreshLayout);
        
        // The cast holds because the options above installed an NH_CustomisedHeaderTransformer as
        // the header transformer.
        NH_CustomisedHeaderTransformer dht = (NH_CustomisedHeaderTransformer) mPullToRefreshLayout.getHeaderTransformer();
    	dht.setPullText(mainAct.getLang().pullToRefresh);
    	dht.setRefreshingText(mainAct.getLang().loading);
    	// Color.parseColor throws IllegalArgumentException for a colour string it cannot parse,
    	// which would abort init.
    	dht.setProgressBarColor(Color.parseColor(mainAct.getColors().getColor1()));
    	dht.setHeaderBackground(Color.parseColor(mainAct.getColors().getColor2()));
    	dht.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
    	
    	// The creator of this fragment must supply arguments; without a Bundle this line throws
    	// NullPointerException.
    	contentId = getArguments().getString("com.nebelhorn.daltevel.args.extra_id");
    	contentTitle = getArguments().getString("com.nebelhorn.daltevel.args.title");
    	setActionBarTitle(contentTitle);

        // The disk copy lets the grid show content before the network answers.
        File file = NH_ArticlesRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId);
        NH_ArticlesRequest articlesRequest;
        NH_ArticlesResult articlesResults = null;
        if(file.exists()){
    		try {
	    		ObjectMapper mapper = new ObjectMapper();
				// If reading or parsing fails, the exception is only printed and articlesResults
				// stays null, so the request below falls back to the reset timestamp.
				articlesResults = mapper.readValue(file, NH_ArticlesResult.class);
				System.out.println("-----------CACHE---------------"+mapper.writeValueAsString(articlesResults)+"--------------------------");
				setContent(articlesResults);
	    	} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

        // Without a readable cache the articles are requested from scratch
        if(articlesResults != null){
    		// The cached copy's timestamp goes into the request; the listener re-renders only when
    		// the reply's changes flag is "1", so otherwise the grid drawn from the cache above
    		// stays in place.
    		articlesRequest = new NH_ArticlesRequest(articlesResults.articles.timestamp, contentId);
        	Log.e(getClass().getName(), NH_BackendSettings.ARTICLES.url(articlesResults.articles.timestamp, contentId));
        }else{
        	articlesRequest = new NH_ArticlesRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId);
        	Log.e(getClass().getName(), NH_BackendSettings.ARTICLES.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId));
        }
		
        // RoboSpice serves a cached result younger than the ARTICLES cache duration without a
        // network call and otherwise loads from the network; the listener receives either one.
        spiceManager.getFromCacheAndLoadFromNetworkIfExpired(articlesRequest, articlesRequest.createCacheKey(), NH_BackendSettings.ARTICLES.cacheDuration(), new ArticlesRequestListener());
        // Recorded so onDestroyView can cancel it.
        fragmentPendingRequests.put(articlesRequest, null);
    }
    
    @Override
    public String getFragmentTag() {
        return TAG;
    }
    
    @Override
    public void reloadData(){
    	// Unlike init, a reload ignores the disk copy and always sends the reset timestamp, which
    	// requests the articles from scratch.
    	NH_ArticlesRequest articlesRequest = new NH_ArticlesRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId);
    	Log.e(getClass().getName(), NH_BackendSettings.ARTICLES.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId));
        
        spiceManager.getFromCacheAndLoadFromNetworkIfExpired(articlesRequest, articlesRequest.createCacheKey(), NH_BackendSettings.ARTICLES.cacheDuration(), new ArticlesRequestListener());
        fragmentPendingRequests.put(articlesRequest, null);
    }
    
    /**
     * Handles replies for init, reloadData and pull-to-refresh alike; each path ends with
     * setRefreshComplete so the pull header stops its progress display.
     */
    private final class ArticlesRequestListener implements RequestListener<NH_ArticlesResult> {
        
        @Override
        public void onRequestFailure(SpiceException e) {
            // Only a missing network shows a toast; any other failure just ends the refresh.
            if(e instanceof NoNetworkException){
            	Toast.makeText(getActivity(), mainAct.getLang().error, Toast.LENGTH_SHORT).show();
            }
            mPullToRefreshLayout.setRefreshComplete();
        }
        
        @Override
        public void onRequestSuccess(NH_ArticlesResult results) {
            if(results != null){
            	// A non-zero error_code shows the error toast; a null result skips straight to
            	// ending the refresh.
            	if(results.articles.error.error_code==0){
            		// Only a reply flagged as changed is cached and rendered; for any other value
            		// the current grid is kept.
            		if(results.articles.changes.equals("1")){
	            		if(!results.items().isEmpty()) Log.e(getClass().getName(), results.items().get(0).title);
	                	File file = NH_ArticlesRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId);
	            		try {
	            			ObjectMapper mapper = new ObjectMapper();
	            			// Overwrites the file init reads on the next start, so this reply's
	            			// timestamp becomes the one sent then.
	            			mapper.writeValue(file, results);
	            			System.out.println("-----------LOADED---------------"+mapper.writeValueAsString(results)+"--------------------------");
						} catch (JsonGenerationException e1) {
							e1.printStackTrace();
						} catch (JsonMappingException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
	            	
	            	// The grid is rendered even if writing the cache failed, since that failure is
	            	// only printed.
	            	setContent(results);
            		}
            	}else{
	                // show an error
	        		Toast.makeText(mainAct, mainAct.getLang().error, Toast.LENGTH_SHORT).show();
            	}
            }
            mPullToRefreshLayout.setRefreshComplete();
        }
    }
    
    /**
     * Rebuilds the item and header lists from scratch and installs a new adapter on whichever grid
     * is shown, so repeated calls replace the content rather than add to it.
     */
    private void setContent(NH_ArticlesResult results){
    	final NH_SettingsResult settings = mainAct.getSettings();
        final ArrayList<NH_GridData_HeaderItem> headerArray = new ArrayList<NH_GridData_HeaderItem>();
        final ArrayList<NH_TimeRange_Item> timeArray = createTimeArray();
        
        final Date currentDate = new Date();

    	// Index of the first time range still worth testing; it only moves forward across items,
    	// so an item is never put under a range earlier in the list than the previous item's.
    	int timeArrayCounter = 0;
    	
        final ArrayList<NH_GridData_Item> dataArray = new ArrayList<NH_GridData_Item>();
        final NH_SubGridData_Adapter newAdapter;
    	String publish_timestamp;
        for (NH_ArticlesResult.ContentItem item : results.items()) {
	        // Every item goes into dataArray in reply order; the headers only record how many
	        // consecutive entries each one spans.
	        dataArray.add(new NH_GridData_Item(item.title, item.id, null, item.img, item.timestamp, item.type, item.publish_timestamp, "0", "", item.article_type));
	    	// Date headers are built only when the settings have sort and order both "1";
	    	// otherwise headerArray stays empty and the plain grid is used.
	    	if(settings.settings.sort.equals("1")&&settings.settings.order.equals("1")){
		    	for (int i=timeArrayCounter;i<timeArray.size();i++) {			    	
		    		
		    		Date startDate = getCompareStartDate(timeArray.get(i).getValueType(),timeArray.get(i).getValue());

		    		
		    		// A null start marks the open-ended last range: the item is counted there with
		    		// no date test, and since this is the final range the loop ends without a
		    		// break.
		    		if(startDate==null){
		    			if(headerArray.size()>0){
		    				// Consecutive items in the same range share one header whose count
		    				// grows; a different title starts a new header with count 1.
		    				if(headerArray.get(headerArray.size()-1).getTitle().equals(timeArray.get(i).getTitle())){
		    					headerArray.get(headerArray.size()-1).setItemCount(headerArray.get(headerArray.size()-1).getItemCount()+1);
		    				}else{
				    			headerArray.add(new NH_GridData_HeaderItem(timeArray.get(i).getTitle(), 1, timeArray.get(i).getValueType(),timeArray.get(i).getValue()));
		    				}
		    			}else{
			    			headerArray.add(new NH_GridData_HeaderItem(timeArray.get(i).getTitle(), 1, timeArray.get(i).getValueType(),timeArray.get(i).getValue()));
		    			}
		    			
		    		}else{
		    			// A publish_timestamp of "0" falls back to the item's timestamp.
		    			if(item.publish_timestamp.equals("0")){
		    				publish_timestamp = item.timestamp;
		    			}else{
		    				publish_timestamp = item.publish_timestamp;
		    			}
		    			
				        
				        // Timestamps are Unix seconds, hence the multiplication by 1000, and
				        // Long.parseLong throws NumberFormatException on a non-numeric value. Each
				        // range runs from its start up to now, so for example an item from
				        // yesterday noon fails "today" (start today 00:00) and then matches
				        // "yesterday" (start yesterday 00:00).
				        if(dateIsInRange(new Date(Long.parseLong(publish_timestamp)*1000), getCompareStartDate(timeArray.get(i).getValueType(),timeArray.get(i).getValue()), currentDate)){
				        	
			    			if(headerArray.size()>0){
			    				if(headerArray.get(headerArray.size()-1).getTitle().equals(timeArray.get(i).getTitle())){
			    					headerArray.get(headerArray.size()-1).setItemCount(headerArray.get(headerArray.size()-1).getItemCount()+1);
									// The break stops at the first matching range and leaves
									// timeArrayCounter pointing at it for the next item.
									break;
			    				}else{
					    			headerArray.add(new NH_GridData_HeaderItem(timeArray.get(i).getTitle(), 1, timeArray.get(i).getValueType(),timeArray.get(i).getValue()));
									break;
			    				}
			    			}else{
				    			headerArray.add(new NH_GridData_HeaderItem(timeArray.get(i).getTitle(), 1, timeArray.get(i).getValueType(),timeArray.get(i).getValue()));
								break;
			    			}
		    				
				        }else{
			    			// Keeps timeArrayCounter equal to i, so the next item starts testing
			    			// from the range this item lands in.
			    			timeArrayCounter++;
				        }
				        
		    		}
		    		
		    	}
	    	}
	    }

        newAdapter = new NH_SubGridData_Adapter(getActivity(), 0, headerArray, dataArray, mainAct, this);

	    
	    // Same condition as the header loop, so headers exist only when the sticky grid is shown.
	    if(settings.settings.sort.equals("1")&&settings.settings.order.equals("1")){
	    	
	    	Log.e(getClass().getName(), "----!!!!!!!!!!!!!------------------------------------ sticky_gridview");
		    sticky_gridview.setVisibility(View.VISIBLE);
		    gridview.setVisibility(View.GONE);
		    
            sticky_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                	NH_GridData_Item item = (NH_GridData_Item) newAdapter.getItem(position);
                	Log.i("----!!!!!!!!!!!!!------------------------------------ sticky_gridview ITEM_CLICKED", ""+item.getId());
                	
                    Bundle args = new Bundle();      

                    args.putString( "com.nebelhorn.daltevel.args.extra_id", item.getId());
                    args.putString( "com.nebelhorn.daltevel.args.requesttype", item.getRequestType());
                    args.putString( "com.nebelhorn.daltevel.args.posttitle", item.getTitle());
                    args.putString( "com.nebelhorn.daltevel.args.postdate", item.getPublishTimestamp());
                    args.putString( "com.nebelhorn.daltevel.args.imageurl", item.getImageUrl());
                    // A POST opens under this list's title; any other type opens under the item's
                    // own title.
                    if(item.getType().equals(NH_InternalLinkEnum.POST)){

                        ((MainActivity)getActivity()).switchToContent(item.getType(), args, contentTitle, false);
                    }else{
                        ((MainActivity)getActivity()).switchToContent(item.getType(), args, item.getTitle(), false);
                    }

                }
            });
            
            sticky_gridview.setAdapter(newAdapter);
            // The same adapter object also receives this grid's scroll events.
            sticky_gridview.setOnScrollListener(newAdapter);
            
	    }else{
	    	Log.e(getClass().getName(), "----!!!!!!!!!!!!!------------------------------------ gridview");
		    sticky_gridview.setVisibility(View.GONE);
		    gridview.setVisibility(View.VISIBLE);
		    
            // Same click handling as the sticky grid, reading items from the same adapter.
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                	NH_GridData_Item item = (NH_GridData_Item) newAdapter.getItem(position);
                	Log.i("----!!!!!!!!!!!!!------------------------------------ gridview ITEM_CLICKED", ""+item.getId());
                	
                    Bundle args = new Bundle();      

                    args.putString( "com.nebelhorn.daltevel.args.extra_id", item.getId());
                    args.putString( "com.nebelhorn.daltevel.args.requesttype", item.getRequestType());
                    args.putString( "com.nebelhorn.daltevel.args.posttitle", item.getTitle());
                    args.putString( "com.nebelhorn.daltevel.args.postdate", item.getPublishTimestamp());
                    args.putString( "com.nebelhorn.daltevel.args.imageurl", item.getImageUrl());
                    if(item.getType().equals(NH_InternalLinkEnum.POST)){

                        ((MainActivity)getActivity()).switchToContent(item.getType(), args, contentTitle, false);
                    }else{
                        ((MainActivity)getActivity()).switchToContent(item.getType(), args, item.getTitle(), false);
                    }
                }
            });
            
            gridview.setAdapter(newAdapter);
            gridview.setOnScrollListener(newAdapter);
	    }
	    
    }
    
    /**
     * Ranges are listed from today toward older periods, and setContent tests them in this order;
     * the last entry has an empty type, so getCompareStartDate returns null for it and it takes
     * every item that no earlier range matched.
     */
    private ArrayList<NH_TimeRange_Item> createTimeArray(){
        ArrayList<NH_TimeRange_Item> timeArray = new ArrayList<NH_TimeRange_Item>();
    	timeArray.add(new NH_TimeRange_Item(mainAct.getLang().today, "DAY", 0));
    	timeArray.add(new NH_TimeRange_Item(mainAct.getLang().yesterday, "DAY", 1));
    	timeArray.add(new NH_TimeRange_Item(mainAct.getLang().dayBeforeYesterday, "DAY", 2));
    	
    	timeArray.add(new NH_TimeRange_Item(mainAct.getLang().thisWeek, "WEEK", 0));
    	timeArray.add(new NH_TimeRange_Item(mainAct.getLang().lastWeek, "WEEK", 1));
    	timeArray.add(new NH_TimeRange_Item(mainAct.getLang().weekBeforeLast, "WEEK", 2));

    	timeArray.add(new NH_TimeRange_Item(mainAct.getLang().thisMonth, "MONTH", 0));
    	timeArray.add(new NH_TimeRange_Item(mainAct.getLang().lastMonth, "MONTH", 1));
    	timeArray.add(new NH_TimeRange_Item(mainAct.getLang().secondLastMonth, "MONTH", 2));
    	timeArray.add(new NH_TimeRange_Item(mainAct.getLang().beforeTwoMonth, "MONTH", 3));

    	timeArray.add(new NH_TimeRange_Item(mainAct.getLang().thisYear, "YEAR", 0));
    	timeArray.add(new NH_TimeRange_Item(mainAct.getLang().lastYear, "YEAR", 1));
    	timeArray.add(new NH_TimeRange_Item(mainAct.getLang().olderThanLastYear, "", 0));
    	
    	return timeArray;
    }
    
    /**
     * Returns midnight at the start of a period value units back: DAY goes back value days, WEEK
     * goes to the Monday of the week value weeks back, MONTH to the first of the month value
     * months back, and YEAR to 1 January value years back. For example, MONTH with value 1 on 15
     * March gives 1 February 00:00:00.000. An empty type returns null, and an unrecognised
     * non-empty type returns today's midnight.
     */
    private Date getCompareStartDate(String valueType, int value) {
    	Date time = null;
    	
    	if(!valueType.equals("")){
	    	Calendar cal = Calendar.getInstance();
	    	if(valueType.equals("DAY")){
	    		cal.add(Calendar.DATE, (value*-1));
	    	}else if(valueType.equals("WEEK")){
	    		cal.add(Calendar.WEEK_OF_YEAR, (value*-1));
	    		// Which Monday this gives follows the Calendar's first day of the week for the
	    		// default locale.
	    		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
	    	}else if(valueType.equals("MONTH")){
	    		cal.add(Calendar.MONTH, (value*-1));
	    		cal.set(Calendar.DAY_OF_MONTH, 1);
	    	}else if(valueType.equals("YEAR")){
	    		cal.add(Calendar.YEAR, (value*-1));
	    		cal.set(Calendar.MONTH, 0);
	    		cal.set(Calendar.DAY_OF_MONTH, 1);
	    	}
	    	// Clearing the time fields makes every range start at 00:00:00.000.
	    	cal.set(Calendar.HOUR_OF_DAY, 0);
	    	cal.set(Calendar.MINUTE, 0);
	    	cal.set(Calendar.SECOND, 0);
	    	cal.set(Calendar.MILLISECOND, 0);
	    	time = cal.getTime();
    	}
    	
    	return time;
    }
    
    @Override
    public void onRefreshStarted(View view) {

    	// A pull always sends the reset timestamp, just as reloadData does.
    	NH_ArticlesRequest articlesRequest = new NH_ArticlesRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId);
    	Log.e(getClass().getName(), NH_BackendSettings.ARTICLES.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId));
        
        spiceManager.getFromCacheAndLoadFromNetworkIfExpired(articlesRequest, articlesRequest.createCacheKey(), NH_BackendSettings.ARTICLES.cacheDuration(), new ArticlesRequestListener());
        fragmentPendingRequests.put(articlesRequest, null);

    }

	@Override
	public boolean onHeaderLongClick(AdapterView<?> parent, View view,
			long id) {
		// Returning false reports the header long click as not consumed.
		return false;
	}

	@Override
	public void onHeaderClick(AdapterView<?> parent, View view, long id) {
	}
	
	/**
	 * Both bounds are exclusive, and any null argument gives false; an item stamped exactly at a
	 * range's midnight start fails that range and is tested against the next one.
	 */
	private boolean dateIsInRange(Date testDate, Date startDate, Date endDate)
	{	boolean return_value = false;
		if(testDate!=null&&startDate!=null&&endDate!=null){
		    Log.e("----!!!!!!!!!!!!!------------------------------------", testDate.toString());
		    Log.e("----!!!!!!!!!!!!!------------------------------------", startDate.toString());
		    Log.e("----!!!!!!!!!!!!!------------------------------------", endDate.toString());
		    Log.e("----!!!!!!!!!!!!!------------------------------------", "----------------------");
			if((testDate.after(startDate)&&testDate.before(endDate))){
				return_value = true;
			}
		}
	    return return_value;
	}

	
}
