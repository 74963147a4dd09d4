/*
 * Shows a list of events backed by a JSON cache file and refreshed through RoboSpice. loadContent
 * first shows the cached file, then requests updates. It uses the cache's timestamp, or the reset
 * timestamp when there is no readable cache; pull-to-refresh always uses the reset timestamp.
 * EventsRequestListener writes a result to the cache file and rebuilds the list only when the
 * response's changes flag is "1". Requests go into a weak map that is handed to
 * MainActivity.cancelPendingRequests in onDestroyView. Tapping a row opens the event detail
 * through MainActivity.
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
import android.widget.ListView;
import android.widget.Toast;

import com.daltevel.laagersv03.Requests.NH_EventsRequest;
import com.daltevel.laagersv03.Results.NH_EventsResult;
import com.daltevel.laagersv03.adapters.NH_EventData_Adapter;
import com.daltevel.laagersv03.settings_utils.NH_BackendSettings;
import com.daltevel.laagersv03.settings_utils.NH_CustomisedHeaderTransformer;
import com.daltevel.laagersv03.settings_utils.NH_FragmentUtil;
import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NH_Fragment_EventList extends NH_SubFragments implements OnRefreshListener, NH_Fragment {

	public static final String TAG = "com.nebelhorn.daltevel.NH_Fragment_EventList";
	private PullToRefreshLayout mPullToRefreshLayout;
	private MainActivity mainAct;
	private ListView list;
	private NH_EventData_Adapter mAdapter;
	private SpiceManager spiceManager;
	/**
	 * Weak keys let an entry disappear once a request is no longer referenced elsewhere. The
	 * values are always null, and a new map is created on each attach.
	 */
	private Map<SpiceRequest<?>, Object> fragmentPendingRequests;
	private String contentTitle;



	/**   
	 * Shows an error toast when there is no network; on success with changes, writes the result
	 * to the cache file and shows it.
	 */


	private final class EventsRequestListener implements RequestListener<NH_EventsResult> {
		@Override
		public void onRequestFailure(SpiceException e) {
			// Failures other than NoNetworkException are ignored without any message.
			if(e instanceof NoNetworkException){
				System.out.println("-----------CommentsRequestListener---onRequestFailure--------------------------------------");
				Toast.makeText(getActivity(), mainAct.getLang().error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRequestSuccess(NH_EventsResult result) {
			System.out.println("---------EventsRequestListener---onRequestSuccess-----------------------------------------");
			if(result != null){
				System.out.println("---------EventsRequestListener---"+result.events.changes+"-----------------------------------------");

				// Any value other than "1" leaves both the cache file and the shown list
				// untouched.
				if(result.events.changes.equals("1")){

					File file = NH_EventsRequest.getNHCacheFile(mainAct.getApplicationContext());

					ObjectMapper mapper = new ObjectMapper();
					try {
						// The file is written before setContent so the next loadContent starts
						// from this result. If writing fails, the exception is only printed and
						// the list is still updated.
						mapper.writeValue(file, result);
						System.out.println("-----------LOADED---------------" + mapper.writeValueAsString(result) + "--------------------------");
					} catch (JsonGenerationException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					setContent(result);
				}
			}
		}
	}

	// called when the fragment is associated with an Activity.
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.mainAct = (MainActivity) activity;
		// Requests run on the activity's SpiceManager rather than one owned by this fragment.
		spiceManager = mainAct.getSpiceManager();
		fragmentPendingRequests = new WeakHashMap<SpiceRequest<?>, Object>();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MainActivity.cancelPendingRequests(fragmentPendingRequests);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The title is kept in a field because the row click passes it on to the event detail
		// screen.
		contentTitle = getArguments().getString("com.nebelhorn.daltevel.args.title");
		setActionBarTitle(contentTitle);

		View view = inflater.inflate(R.layout.fragment_eventlist, container, false);

		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);

		// Now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(getActivity())
		.options(Options.create().scrollDistance(.75f).headerTransformer(new NH_CustomisedHeaderTransformer()).build())
		// Mark All Children as pullable
		.allChildrenArePullable()
		// Set the OnRefreshListener
		.listener(this)
		// Finally commit the setup to our PullToRefreshLayout
		.setup(mPullToRefreshLayout);

		// The cast holds because a NH_CustomisedHeaderTransformer was set in the options above.
		// Header texts and colours come from the activity's language and colour settings.
		final NH_CustomisedHeaderTransformer dht = (NH_CustomisedHeaderTransformer)mPullToRefreshLayout.getHeaderTransformer();
		dht.setPullText(mainAct.getLang().pullToRefresh);
		dht.setRefreshingText(mainAct.getLang().loading);
		dht.setProgressBarColor(Color.parseColor(mainAct.getColors().getColor1()));
		dht.setHeaderBackground(Color.parseColor(mainAct.getColors().getColor2()));
		dht.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list exists only from here on. setListAdapter stores the adapter and sets it on the
		// list only if the list already exists.
		this.list = (ListView) view.findViewById(R.id.list);

		// Only a fresh creation updates the action bar and starts loading; the click listener
		// below is set in every case.
		if (savedInstanceState == null) {


			NH_FragmentUtil.updateActionBar((MainActivity) getActivity(), 
					((MainActivity) getActivity()).getMainActivityContext(), 
					((MainActivity) getActivity()).getSupportActionBar(), 
					mainAct.getLang().events, 
					((MainActivity) getActivity()).getLogoBitmap());




			loadContent();
		}

		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override  
			public void onItemClick(AdapterView<?> list, View view, int position, long id) {

				// position indexes the adapter most recently installed by setContent.
				NH_EventsResult.ContentItem item = getListAdapter().getItem(position);

				Bundle args = new Bundle();
				args.putString("com.nebelhorn.daltevel.args.extra_id", item.id);
				args.putString("com.nebelhorn.daltevel.args.requesttype", item.type);
				mainAct.switchToContent(NH_InternalLinkEnum.EVENT_DETAIL, args, contentTitle, false);
			}  
		});

	}

	@Override
	public void onRefreshStarted(View view) {

		// Unlike loadContent, a refresh ignores the cached timestamp and always asks with the
		// reset timestamp.
		NH_EventsRequest eventsRequest = new NH_EventsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
		Log.e(getClass().getName(), NH_BackendSettings.EVENTS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));



		// RoboSpice returns its own cached result for this key while it is younger than
		// cacheDuration, and only then goes to the network. That cache is separate from the JSON
		// file.
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(eventsRequest, eventsRequest.createCacheKey(),
				NH_BackendSettings.EVENTS.cacheDuration(), new EventsRequestListener());
		fragmentPendingRequests.put(eventsRequest, null);

		// The indicator is cleared right away, not when the request finishes.
		mPullToRefreshLayout.setRefreshComplete();
		
	}



	private void loadContent() {

		NH_EventsRequest eventsRequest;

		File file = NH_EventsRequest.getNHCacheFile(mainAct.getApplicationContext());

		// There are three paths. A readable file is shown and its timestamp used; an unreadable
		// file or no file falls back to the reset timestamp.
		if(file.exists()){

			NH_EventsResult result = null;
			ObjectMapper mapper = new ObjectMapper();
			try {
				result = mapper.readValue(file, NH_EventsResult.class);
				System.out.println("-----------CACHE---------------" + mapper.writeValueAsString(result) + "--------------------------");
				setContent(result);	
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 


			// result stays null whenever readValue threw, so the cached timestamp is used only
			// after a successful parse.
			if (result != null) {
				eventsRequest = new NH_EventsRequest(result.events.timestamp);
				Log.e(getClass().getName(), NH_BackendSettings.EVENTS.url(result.events.timestamp));
			} else {
				// unreadable cache: request everything again
				eventsRequest = new NH_EventsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
				Log.e(getClass().getName(), NH_BackendSettings.EVENTS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
			}

		}else{
			eventsRequest = new NH_EventsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
			Log.e(getClass().getName(), NH_BackendSettings.EVENTS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
		}

		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(eventsRequest, eventsRequest.createCacheKey(),
				NH_BackendSettings.EVENTS.cacheDuration(), new EventsRequestListener());
		fragmentPendingRequests.put(eventsRequest, null);
	}

	private void setContent(NH_EventsResult result) {

		// A new adapter is built on every call, so the previous rows are dropped rather than
		// merged.
		NH_EventData_Adapter adapter = new NH_EventData_Adapter(mainAct, -1);
		for (NH_EventsResult.ContentItem item : result.items()) {
			adapter.add(item);
		}

		setListAdapter(adapter);
	}

	private void setListAdapter(NH_EventData_Adapter adapter) {
		mAdapter = adapter;
		if (this.list != null) {
			this.list.setAdapter(mAdapter);
		}
	}
	private NH_EventData_Adapter getListAdapter() {
		return mAdapter;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void reloadData() {
		// Shows the file cache again and starts a new events request.
		loadContent();
	}

}
