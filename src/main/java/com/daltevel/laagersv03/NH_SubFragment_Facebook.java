/*
 * Shows a feed of Facebook posts in a sticky-header grid, grouped under headers for relative time
 * ranges such as today, last week or last year. Once the activity is created, init draws any
 * cached copy at once. It then asks the activity's SpiceManager to serve the data from cache, or
 * from the network when the cache has expired; pull-to-refresh and reloadData send the same
 * request. The listener drops posts with empty messages, writes the result back to the cache file
 * and calls setContent, which builds grid items and header counts in one pass and makes a click
 * open a single post. The activity reference, SpiceManager and pending-request map are set in
 * onAttach and must exist before init runs.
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

import com.daltevel.laagersv03.Requests.NH_FacebookRequest;
import com.daltevel.laagersv03.Results.NH_FacebookResult;
import com.daltevel.laagersv03.adapters.NH_GridData_FacebookAdapter;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NH_SubFragment_Facebook extends NH_SubFragments implements
        OnRefreshListener,
        StickyGridHeadersGridView.OnHeaderClickListener,
        StickyGridHeadersGridView.OnHeaderLongClickListener, NH_Fragment {
    /**
     * Returned by getFragmentTag; a fixed string, not derived from the class name.
     */
    public final static String TAG = "com.nebelhorn.daltevel.nh_subfragment_facebook";

    /**
     * Root view kept from onCreateView so that init, which runs later from onActivityCreated, can
     * find the pull-to-refresh layout.
     */
    private View myView;
    /**
     * Used as a set of the requests this fragment sends (every value put is null); weak keys let
     * an entry vanish once its request is no longer referenced elsewhere.
     */
    private Map<SpiceRequest<?>, Object> fragmentPendingRequests;
    /**
     * Title read from the fragment arguments, shown in the action bar and passed on when a post is
     * opened.
     */
    private String contentTitle;

    /**
     * Only the sticky grid receives content; setContent shows it and hides this plain grid.
     */
    private GridView gridview;
    private StickyGridHeadersGridView sticky_gridview;

    /**
     * Taken from the host activity in onAttach, so the host must be a MainActivity or the cast
     * throws ClassCastException.
     */
    private SpiceManager spiceManager;
    private MainActivity mainAct;
    /**
     * Set up in init; both listener callbacks call setRefreshComplete on it, so the refresh
     * indicator stops whether or not data arrived.
     */
    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * A new map is created on every attach, so requests recorded during an earlier attachment are
     * no longer tracked here.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(this.getClass().getName(), "NH_SubFragment_Facebook" + " - onAttach");

        spiceManager = ((MainActivity) activity).getSpiceManager();
        mainAct = (MainActivity) activity;
        fragmentPendingRequests = new WeakHashMap<SpiceRequest<?>, Object>();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Passes the tracked requests to MainActivity.cancelPendingRequests once the view is gone,
        // since the listeners write into views that belonged to it.
        MainActivity.cancelPendingRequests(fragmentPendingRequests);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View myFragmentView = inflater.inflate(R.layout.facebook_gridview,
                container, false);
        myView = myFragmentView;

        gridview = (GridView) myFragmentView.findViewById(R.id.gridview);
        sticky_gridview = (StickyGridHeadersGridView) myFragmentView.findViewById(R.id.sticky_gridview);

        return myFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs the activity, the arguments and the views from onCreateView, all of which
        // exist by this point.
        init(savedInstanceState);
    }

    /**
     * Order matters: the pull-to-refresh layout is set up before its header transformer is read,
     * and the cached result is drawn before the request is sent so the grid is filled while the
     * request runs.
     */
    private void init(Bundle savedInstanceState) {
        mPullToRefreshLayout = (PullToRefreshLayout) myView.findViewById(R.id.ptr_layout);

        // Now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(getActivity())
                .options(
                        Options.create()
                                // Here we make the refresh scroll distance
                                // 75% of the refreshable
                                // view's height
                                .scrollDistance(.75f)
                                        // Here we define a custom header
                                .headerTransformer(
                                        new NH_CustomisedHeaderTransformer()).build())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);

        // The cast holds because the options above installed an NH_CustomisedHeaderTransformer; a
        // different transformer there would make it throw.
        NH_CustomisedHeaderTransformer dht = (NH_CustomisedHeaderTransformer) mPullToRefreshLayout
                .getHeaderTransformer();
        // Set the text
        dht.setPullText(mainAct.getLang().pullToRefresh);
        dht.setRefreshingText(mainAct.getLang().loading);

        // Set the color
        dht.setProgressBarColor(Color.parseColor(mainAct.getColors()
                .getColor1()));
        // Color.parseColor, here and on the lines around it, throws IllegalArgumentException for a
        // colour string it cannot parse, which would stop init before any data is requested.
        dht.setHeaderBackground(Color.parseColor(mainAct.getColors()
                .getColor2()));
        dht.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));

        // Requires arguments holding the title key; a fragment created without arguments fails
        // here with a NullPointerException.
        contentTitle = getArguments().getString(
                "com.nebelhorn.daltevel.args.title");

        setActionBarTitle(contentTitle);

        // The success listener writes this file only after removing empty posts, so a copy it
        // wrote is already filtered.
        File nhCacheFile = NH_FacebookRequest
                .getNHCacheFile(mainAct.getApplicationContext());

        NH_FacebookRequest facebookRequest;

        // A cached copy lets the grid appear at once; the request below is sent either way and, on
        // success, rebuilds the grid over it.
        if (nhCacheFile.exists()) {

            // FIRST LOAD FROM CACHEFILE (before request is finished, respectively cache is checked)
            try {
                // Any read or mapping failure is printed and ignored, leaving the grid empty until
                // the request answers.
                ObjectMapper mapper = new ObjectMapper();
                NH_FacebookResult facebookResults = mapper.readValue(nhCacheFile, NH_FacebookResult.class);

                System.out.println("-----------CACHE---------------" + mapper.writeValueAsString(facebookResults) + "--------------------------");

                setContent(facebookResults);
            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Both branches build the same request from the reset timestamp; only the cache
            // preload differs between them.
            facebookRequest = new NH_FacebookRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
            Log.e(this.getClass().getName(), NH_BackendSettings.FACEBOOK.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
        } else {
            // item had not been cached yet (so load it from cache and from the Network)
            facebookRequest = new NH_FacebookRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
            Log.e(this.getClass().getName(), NH_BackendSettings.FACEBOOK.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
        }

        // Served from cache if the entry under this key is younger than the configured duration,
        // otherwise loaded from the network; the listener receives the result either way.
        spiceManager.getFromCacheAndLoadFromNetworkIfExpired(facebookRequest, facebookRequest.createCacheKey(), NH_BackendSettings.FACEBOOK.cacheDuration(), new FacebookRequestListener());
        // Recorded so onDestroyView can hand it over for cancelling; the null value only fills the
        // map slot.
        fragmentPendingRequests.put(facebookRequest, null);
    }

    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Sends the same request as init but without the cache preload, so the grid only changes when
     * the listener receives a result.
     */
    public void reloadData() {
        NH_FacebookRequest facebookRequest;
        facebookRequest = new NH_FacebookRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
        Log.e(this.getClass().getName(), NH_BackendSettings.FACEBOOK.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
        spiceManager.getFromCacheAndLoadFromNetworkIfExpired(facebookRequest, facebookRequest.createCacheKey(), NH_BackendSettings.FACEBOOK.cacheDuration(), new FacebookRequestListener());
        fragmentPendingRequests.put(facebookRequest, null);
    }

    /**
     * Called by the pull-to-refresh layout; the listener's setRefreshComplete ends the indicator
     * on success and on failure.
     */
    @Override
    public void onRefreshStarted(View view) {
        NH_FacebookRequest facebookRequest;
        facebookRequest = new NH_FacebookRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
        Log.e(this.getClass().getName(), NH_BackendSettings.FACEBOOK.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
        spiceManager.getFromCacheAndLoadFromNetworkIfExpired(facebookRequest, facebookRequest.createCacheKey(), NH_BackendSettings.FACEBOOK.cacheDuration(), new FacebookRequestListener());
        fragmentPendingRequests.put(facebookRequest, null);
    }

    @Override
    public boolean onHeaderLongClick(AdapterView<?> parent, View view, long id) {
        // Returning false leaves a header long click unconsumed.
        return false;
    }

    @Override
    public void onHeaderClick(AdapterView<?> parent, View view, long id) {
    }

    /**
     * An inner class so it can reach the fragment's views and activity; each callback calls
     * setRefreshComplete as its last step.
     */
    private final class FacebookRequestListener implements
            RequestListener<NH_FacebookResult> {
        @Override
        public void onRequestFailure(SpiceException e) {
            // Only a missing network is reported to the user; any other failure just ends the
            // refresh.
            if (e instanceof NoNetworkException) {
                Toast.makeText(NH_SubFragment_Facebook.this.getActivity(), mainAct.getLang().error, Toast.LENGTH_SHORT).show();
            }
            mPullToRefreshLayout.setRefreshComplete();
        }

        @Override
        public void onRequestSuccess(NH_FacebookResult results) {

            // A null result updates nothing and shows no toast; a non-zero error code shows the
            // error toast and leaves the grid as it was.
            if (results != null) {
                if (results.social.error.error_code == 0) {
                    // Removing at j shifts the next item into slot j, so j is decremented to check
                    // that slot again. Example: messages "a", "", "", "b" end as "a", "b". Each
                    // message must be non-null, since equals is called on it.
                    for (int j = 0; j < results.items().size(); j++) {
                        if (results.items().get(j).message.equals("")) {
                            results.items().remove(j);
                            j--;
                        }
                    }

                    // Storing the filtered result means the next init preload shows the same items
                    // as this update.
                    File nhCacheFile = NH_FacebookRequest.getNHCacheFile(mainAct.getApplicationContext());

                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        // A write failure is printed and ignored; the grid is still updated below.
                        mapper.writeValue(nhCacheFile, results);
                        System.out.println("-----------LOADED---------------" + mapper.writeValueAsString(results) + "--------------------------");
                    } catch (JsonGenerationException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    setContent(results);

                } else {
                    Toast.makeText(mainAct, mainAct.getLang().error, Toast.LENGTH_SHORT).show();
                }
            }

            mPullToRefreshLayout.setRefreshComplete();
        }
    }

    /**
     * Ranges run from newest to oldest, and setContent depends on that order because it only moves
     * forward through the list. The last entry has an empty type, for which getCompareStartDate
     * returns null, making it the catch-all for items that fit no earlier range.
     */
    private ArrayList<NH_TimeRange_Item> createTimeArray() {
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
     * Steps back from now by value units, snaps to the start of that week, month or year, then
     * clears the time to midnight. Example: on the 15th of month M, MONTH with value 2 gives the
     * 1st of month M-2 at 00:00:00.000. An empty type gives null; an unknown non-empty type gives
     * today's midnight.
     */
    private Date getCompareStartDate(String valueType, int value) {
        Date compareDate = null;
        if (!valueType.equals("")) {
            Calendar cal = Calendar.getInstance();

            if (valueType.equals("DAY")) {
                cal.add(Calendar.DATE, -1 * value);
            } else if (valueType.equals("WEEK")) {
                cal.add(Calendar.WEEK_OF_YEAR, -1 * value);
                // After stepping back, moves to Monday within that week as the calendar's locale
                // settings define it.
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            } else if (valueType.equals("MONTH")) {
                cal.add(Calendar.MONTH, -1 * value);
                cal.set(Calendar.DAY_OF_MONTH, 1);
            } else if (valueType.equals("YEAR")) {
                cal.add(Calendar.YEAR, -1 * value);
                // Month index 0 is January, so YEAR with value 1 gives the first of January of the
                // previous year at midnight.
                cal.set(Calendar.MONTH, 0);
                cal.set(Calendar.DAY_OF_MONTH, 1);
            }
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            compareDate = cal.getTime();
        }
        return compareDate;
    }

    /**
     * Both bounds are exclusive, and any null argument gives false; a post stamped exactly at a
     * range's start midnight is not in that range.
     */
    private boolean dateIsInRange(Date testDate, Date startDate, Date endDate) {
        boolean inRange = false;

        if (testDate != null) {
            if (startDate != null) {
                if (endDate != null) {
                    Log.e("----!!!!!!!!!!!!!------------------------------------", testDate.toString());
                    Log.e("----!!!!!!!!!!!!!------------------------------------", startDate.toString());
                    Log.e("----!!!!!!!!!!!!!------------------------------------", endDate.toString());
                    Log.e("----!!!!!!!!!!!!!------------------------------------", "----------------------");
                    if (testDate.after(startDate)) {
                        if (testDate.before(endDate))
                            inRange = true;
                    }
                }
            }
        }

        return inRange;
    }

    /**
     * Returns null when the string does not match the pattern, with the trailing z reading the
     * time-zone part; setContent treats null as an undated item.
     */
    private Date getTimeStampFromFacebookDateString(String dateString) {
        Date timeStamp = null;

        try {
            timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.GERMANY).parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeStamp;
    }

    /**
     * Builds the grid items and headers in one pass over results.items(), in the same order, so
     * each header's count covers the next consecutive run of items. It expects the items newest
     * first: timeArrayCounter only grows, so once a range is passed no later item is placed in it.
     */
    private void setContent(final NH_FacebookResult results) {
        ArrayList<NH_GridData_HeaderItem> headerArray = new ArrayList<NH_GridData_HeaderItem>();
        ArrayList<NH_TimeRange_Item> timeArray = createTimeArray();

        // Taken once so every item is compared against the same end bound.
        Date currentDate = new Date();
        int timeArrayCounter = 0;

        ArrayList<NH_GridData_FacebookItem> dataArray = new ArrayList<NH_GridData_FacebookItem>();

        // Every item is added to the grid and raises exactly one header count, because the inner
        // loop breaks on a match or at the catch-all range, which always matches.
        for (NH_FacebookResult.ContentItem item : results.items()) {
            dataArray.add(new NH_GridData_FacebookItem(item.message, item.picture, item.created_time, item.id));

            for (int i = timeArrayCounter; i < timeArray.size(); i++) {

                /* DEBUG */
                if (getTimeStampFromFacebookDateString(item.created_time) != null) {
                    Log.e("----!!!!!!!!!!!!!------------------------------------", getTimeStampFromFacebookDateString(item.created_time).toString());
                }
                Date startDate = getCompareStartDate(timeArray.get(i).getValueType(), timeArray.get(i).getValue());
                // Only the catch-all range has no start date. Reaching it means the item fit no
                // earlier range, including items whose date failed to parse or lies after
                // currentDate. Example: a post stamped a minute ahead is after every start but not
                // before now, so it lands under the oldest header.
                if (startDate == null) {
                    if (headerArray.size() > 0) {
                        // Consecutive items in the same range share one header whose count grows;
                        // a new header is added when the range changes.
                        if (headerArray.get(headerArray.size() - 1).getTitle().equals(timeArray.get(i).getTitle())) {
                            headerArray.get(headerArray.size() - 1).setItemCount(headerArray.get(headerArray.size() - 1).getItemCount() + 1);
                        } else {
                            headerArray.add(new NH_GridData_HeaderItem(timeArray.get(i).getTitle(), 1, timeArray.get(i).getValueType(), timeArray.get(i).getValue()));
                        }
                    } else {
                        headerArray.add(new NH_GridData_HeaderItem(timeArray.get(i).getTitle(), 1, timeArray.get(i).getValueType(), timeArray.get(i).getValue()));
                    }
                    break;
                }
                // Breaking keeps the item in the newest range that holds it; every range ends at
                // now, so the older ranges after it would hold it too.
                if (dateIsInRange(getTimeStampFromFacebookDateString(item.created_time), startDate, currentDate)) {
                    Log.e("----!!!!!!!!!!!!!------------------------------------", "dateIsInRange");
                    if (headerArray.size() > 0) {
                        if (headerArray.get(headerArray.size() - 1).getTitle().equals(timeArray.get(i).getTitle())) {
                            headerArray.get(headerArray.size() - 1).setItemCount(headerArray.get(headerArray.size() - 1).getItemCount() + 1);
                        } else {
                            headerArray.add(new NH_GridData_HeaderItem(timeArray.get(i).getTitle(), 1, timeArray.get(i).getValueType(), timeArray.get(i).getValue()));
                        }
                    } else {
                        headerArray.add(new NH_GridData_HeaderItem(timeArray.get(i).getTitle(), 1, timeArray.get(i).getValueType(), timeArray.get(i).getValue()));
                    }
                    break;
                } else if (getTimeStampFromFacebookDateString(item.created_time) != null && !getTimeStampFromFacebookDateString(item.created_time).after(startDate)) {
                    // The item is older than this range's start. Later items are older still, so
                    // this range is dropped for the rest of the list. An item without a date, or
                    // one after the current time, drops no range.
                    timeArrayCounter++;
                }
            }
        }

        final NH_GridData_FacebookAdapter newAdapter = new NH_GridData_FacebookAdapter(getActivity(), 0, dataArray, headerArray, mainAct);

        Log.e(this.getClass().getName(), "----!!!!!!!!!!!!!------------------------------------ sticky_gridview");
        // Shows the sticky grid and hides the plain grid each time content is set.
        sticky_gridview.setVisibility(View.VISIBLE);
        gridview.setVisibility(View.GONE);
        // The listener captures this call's results and adapter, so after a later setContent the
        // listener that call registered replaces it.
        sticky_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NH_GridData_FacebookItem currentItem = (NH_GridData_FacebookItem) newAdapter.getItem(position);
                Log.i("----!!!!!!!!!!!!!------------------------------------ITEM_CLICKED", "" + currentItem.getTitle());
                ObjectMapper mapper = new ObjectMapper();
                String facebookString = "";

                try {
                    // The whole result, not only the clicked post, is serialized and sent along
                    // with the position; if serialization fails the string stays empty and the
                    // post view still opens.
                    facebookString = mapper.writeValueAsString(results);
                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Bundle args = new Bundle();
                args.putString(
                        "com.nebelhorn.daltevel.args.title",
                        contentTitle);
                args.putString(
                        "com.nebelhorn.daltevel.args.facebook_content",
                        facebookString);
                args.putInt(
                        "com.nebelhorn.daltevel.args.facebook_pos",
                        position
                );
                ((MainActivity) getActivity()).switchToContent(
                        NH_InternalLinkEnum.POST, args,
                        currentItem.getTitle(), false);
            }
        });
        sticky_gridview.setAdapter(newAdapter);
        // The same adapter is registered as scroll listener, so it also receives the grid's scroll
        // events.
        sticky_gridview.setOnScrollListener(newAdapter);
    }
}
