/*
 * Builds the home screen from cached JSON: a draggable preset grid when homescreentype is "0", or
 * a plain grid of recent or popular posts otherwise, with an optional teaser pager above it.
 * onAttach takes the MainActivity and its SpiceManager, onCreateView looks up the views, and
 * onActivityCreated runs init, which styles pull-to-refresh and calls loadContent. loadContent
 * fills the grid first and the teaser second, so the teaser can insert placeholder cells into
 * lists that already exist. Scrolling the plain grid pages in more posts through SpiceManager
 * requests. RecentRequestListener appends each page and advances offset, while isLoading and
 * allItemsLoaded gate further requests. A Timer turns the teaser page every five seconds between
 * onResume and onPause.
 */
package com.daltevel.laagersv03;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daltevel.laagersv03.Requests.NH_HomePresetsRequest;
import com.daltevel.laagersv03.Requests.NH_MostPopularRequest;
import com.daltevel.laagersv03.Requests.NH_RecentRequest;
import com.daltevel.laagersv03.Requests.NH_TeaserRequest;
import com.daltevel.laagersv03.Results.NH_HomePresetsResult;
import com.daltevel.laagersv03.Results.NH_MostPopularResult;
import com.daltevel.laagersv03.Results.NH_TeaserResult;
import com.daltevel.laagersv03.adapters.NH_GridData_Adapter;
import com.daltevel.laagersv03.adapters.NH_GridData_HomePresets_Adapter;
import com.daltevel.laagersv03.adapters.NH_PageAdapter;
import com.daltevel.laagersv03.settings_utils.NH_BackendSettings;
import com.daltevel.laagersv03.settings_utils.NH_CustomisedHeaderTransformer;
import com.daltevel.laagersv03.settings_utils.NH_FragmentUtil;
import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;
import com.daltevel.laagersv03.settings_utils.NH_ResizablePagerView;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.askerov.dynamicgrid.DynamicGridView;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NH_Fragment_GridView extends Fragment implements OnRefreshListener, NH_Fragment {
    public static final String TAG = "com.nebelhorn.daltevel.NH_Fragment_GridView";
    /**
     * Item clicks are ignored while this is true, and stopEditMode clears it.
     */
    private boolean inEditMode = false;
    private MainActivity mainAct;
    private DynamicGridView dynamicGridview;

    private GridView gridview;
    private PullToRefreshLayout mPullToRefreshLayout;
    private RelativeLayout relativelayout_teaser;
    private LinearLayout container_linearlayout;
    private NH_ResizablePagerView mViewPager;
    private NH_PageAdapter mPageAdapter = null;
    private GestureDetector tapGestureDetector;
    private CirclePageIndicator indicator;
    private Timer timer;
    /**
     * Every non-final field is shared between the lifecycle callbacks, the click listeners and
     * RecentRequestListener.
     */
    private int org_teaserHeight = 0;
    private boolean container_linearlayout_IsAnimating = false;
    private boolean disableHeaderView = false;
    private boolean showHeaderView = false;
    private View main_gridview;
    private SpiceManager spiceManager;
    private NH_HomePresetsResult homePresetsResults;
    private NH_MostPopularResult recentPopularResults;
    private NH_TeaserResult teaserResults;
    private NH_GridData_HomePresets_Adapter dynamicGridAdapter;
    private NH_GridData_Adapter gridAdapter;
    private ArrayList<NH_GridData_Item> dynamicGridDataArray;
    private ArrayList<NH_GridData_Item> gridDataArray;
    /**
     * Stays true until setTeaserContent shows at least one teaser page. While it is false, the
     * first emptyCell_teaser_num grid entries are placeholders, and index and count arithmetic
     * elsewhere subtracts them.
     */
    private boolean noTeaserData = true;
    private boolean isLoading = false;
    private boolean allItemsLoaded = false;
    /**
     * Number of EMPTYCELL placeholders put at the front of the grid when a teaser is shown.
     */
    private int emptyCell_teaser_num = 4;
    /**
     * Starts one page in because the first page comes from the cache file. Each successful paging
     * request adds POSTLIMIT, and onRefreshStarted sets it back.
     */
    private int offset = NH_BackendSettings.POSTLIMIT;
    /**
     * Used as a set of in-flight paging requests, with null values.
     * MainActivity.cancelPendingRequests receives it on refresh and on view teardown.
     */
    private Map<SpiceRequest<?>, Object> fragmentPendingRequests;
    private MyTimerTask myTimerTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Log.e(getClass().getName(), "NH_Fragment_GridView - onAttach");

        // Casting to MainActivity throws ClassCastException if any other activity hosts the
        // fragment, so this fragment needs MainActivity as its host.
        spiceManager = ((MainActivity) activity).getSpiceManager();
        mainAct = (MainActivity) activity;
        // A new map on each attach, so requests recorded during an earlier attachment are not
        // carried over.
        fragmentPendingRequests = new WeakHashMap<>();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View main_gridview = inflater.inflate(R.layout.main_gridview, container, false);
        mViewPager = (NH_ResizablePagerView) main_gridview.findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator) main_gridview.findViewById(R.id.indicator);
        dynamicGridview = (DynamicGridView) main_gridview.findViewById(R.id.dynamicgridview);
        gridview = (GridView) main_gridview.findViewById(R.id.gridview);
        relativelayout_teaser = (RelativeLayout) main_gridview.findViewById(R.id.relativelayout_teaser);
        // Kept because init runs later, from onActivityCreated, and looks up the pull-to-refresh
        // layout in this view.
        this.main_gridview = main_gridview;
        return main_gridview;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {


        // Every view in init is looked up in the view from onCreateView, so init must run after
        // onCreateView.
        mPullToRefreshLayout = (PullToRefreshLayout) main_gridview.findViewById(R.id.ptr_layout);


        // Now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create()
                        .scrollDistance(.75f)
                        .headerTransformer(new NH_CustomisedHeaderTransformer())
                        .build())

                .theseChildrenArePullable(R.id.dynamicgridview, R.id.gridview, R.id.scrollview, android.R.id.empty)
                .listener(this)
                .setup(mPullToRefreshLayout);
        // The cast holds because the options above install an NH_CustomisedHeaderTransformer as
        // the header transformer.
        NH_CustomisedHeaderTransformer ht = (NH_CustomisedHeaderTransformer) mPullToRefreshLayout.getHeaderTransformer();
        ht.setPullText(mainAct.getLang().pullToRefresh);
        ht.setRefreshingText(mainAct.getLang().loading);
        // Color.parseColor throws IllegalArgumentException when a colour string from the settings
        // cannot be parsed.
        ht.setProgressBarColor(Color.parseColor(mainAct.getColors().getColor1()));
        ht.setHeaderBackground(Color.parseColor(mainAct.getColors().getColor2()));
        ht.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));


        // Only "0" selects the dynamic grid, and any other value selects the plain grid.
        // loadContent and loadMoreContent test for "1" instead.
        if (mainAct.getSettings().settings.homescreentype.equals("0")) {
            dynamicGridview.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.GONE);
        } else {
            dynamicGridview.setVisibility(View.GONE);
            gridview.setVisibility(View.VISIBLE);
        }


        tapGestureDetector = new GestureDetector(mainAct, new TapGestureListener());
        // Returning false leaves the event for the pager, so swiping still works while the
        // detector watches for confirmed single taps.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                tapGestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // The action bar is updated only on first creation and not when the fragment is restored
        // from saved state.
        if (savedInstanceState == null) {
            NH_FragmentUtil.updateActionBar((MainActivity) getActivity(), ((MainActivity) getActivity()).getMainActivityContext(), ((MainActivity) getActivity()).getSupportActionBar(), "", ((MainActivity) getActivity()).getLogoBitmap());
        }

        loadContent();

        Log.e(getClass().getName(), "---------------------- onCreateView ----------------------");

        if (teaserResults != null) {
            Log.e(getClass().getName(), "---------------------- onCreateView teaserResults != null ----------------------");
        }

    }

    /**
     * Each branch reads a cache file with Jackson and rebuilds the matching grid and adapter from
     * it. A missing or unparsable file raises an IOException, which is printed, and that grid is
     * left unset. When homescreentype is "1" and sorttype is neither "recent" nor "popular", no
     * grid content is loaded.
     */
    private void loadContent() {

        if (mainAct.getSettings().settings.homescreentype.equals("1")) {

            if (mainAct.getSettings().settings.sorttype.equals("recent")) {

                // The recent and popular lists share the NH_MostPopularResult shape and differ
                // only in their cache file.
                File jsonFile = NH_RecentRequest.getNHCacheFile(mainAct.getApplicationContext());

                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    NH_MostPopularResult recentResult = objectMapper.readValue(jsonFile, NH_MostPopularResult.class);
                    System.out.println("-----------GRIDVIEW---------------" + objectMapper.writeValueAsString(recentResult) + "--------------------------");

                    // Kept so that RecentRequestListener can append later pages to the same parsed
                    // result.
                    recentPopularResults = recentResult;

                    setMostPopularOrRecentContent(recentResult);
                } catch (JsonGenerationException e) {

                    e.printStackTrace();

                } catch (JsonMappingException e) {

                    e.printStackTrace();

                } catch (IOException e) {

                    e.printStackTrace();

                }

            } else if (mainAct.getSettings().settings.sorttype.equals("popular")) {

                File jsonFile = NH_MostPopularRequest.getNHCacheFile(mainAct.getApplicationContext());

                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    NH_MostPopularResult popularResult = objectMapper.readValue(jsonFile, NH_MostPopularResult.class);
                    System.out.println("-----------GRIDVIEW---------------" + objectMapper.writeValueAsString(popularResult) + "--------------------------");

                    recentPopularResults = popularResult;


                    setMostPopularOrRecentContent(popularResult);
                } catch (JsonGenerationException e) {

                    e.printStackTrace();

                } catch (JsonMappingException e) {

                    e.printStackTrace();

                } catch (IOException e) {

                    e.printStackTrace();

                }
            }

        } else {
            File jsonFile = NH_HomePresetsRequest.getNHCacheFile(mainAct.getApplicationContext());

            try {
                ObjectMapper objectMapper = new ObjectMapper();
                NH_HomePresetsResult homePresetsResult = objectMapper.readValue(jsonFile, NH_HomePresetsResult.class);
                System.out.println("-----------GRIDVIEW---------------" + objectMapper.writeValueAsString(homePresetsResult) + "--------------------------");

                // Kept as the list that deleteHomePresetsEntry edits and saveHomePresets writes
                // back.
                homePresetsResults = homePresetsResult;


                setContent(homePresetsResult);
            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Unlike the grid files, the teaser file is checked before reading, so a missing file
        // leaves the teaser area as the layout defines it.
        File jsonFileTeaser = NH_TeaserRequest.getNHCacheFile(mainAct.getApplicationContext());

        if (jsonFileTeaser.exists()) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                NH_TeaserResult teaserResult = objectMapper.readValue(jsonFileTeaser, NH_TeaserResult.class);
                System.out.println("-----------GRIDVIEW NH_TeaserRequest---------------" + objectMapper.writeValueAsString(teaserResult) + "--------------------------");

                teaserResults = teaserResult;

                // Runs after the grid setup above, so the placeholder cells it inserts go into the
                // lists just built.
                setTeaserContent(teaserResults);
            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes homePresetsResults back over the same cache file that loadContent reads, so deletions
     * survive a reload. It uses getActivity and therefore needs the fragment to be attached.
     */
    private void saveHomePresets() {

        ObjectMapper objectMapper = new ObjectMapper();

        File jsonFile = NH_HomePresetsRequest.getNHCacheFile(getActivity().getApplicationContext());

        try {
            objectMapper.writeValue(jsonFile, homePresetsResults);
            System.out.println("-----------LOADED---------------" + objectMapper.writeValueAsString(homePresetsResults) + "--------------------------");
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getFragmentTag() {
        return TAG;
    }

    public void reloadData() {

        Log.e(getClass().getName(), "NH_Fragment_GridView - reloadData");

        // The timer is stopped before the content reload, and setTeaserContent restarts it only
        // when teaser items are present.
        stopTeaserTimer();

        // Clearing the end-of-list flag lets loadMoreContent page again after the reload.
        allItemsLoaded = false;
        loadContent();

    }

    public void setRefreshComplete() {
        mPullToRefreshLayout.setRefreshComplete();
    }


    public DynamicGridView getGridView() {
        return dynamicGridview;
    }

    public void stopEditMode() {

        // Edit mode exists only on the dynamic grid, so nothing happens in plain grid mode.
        if (mainAct.getSettings().settings.homescreentype.equals("0")) {

            if (dynamicGridview != null) {
                disableHeaderView = false;
                this.inEditMode = false;
                dynamicGridview.stopEditMode();
                // Pull-to-refresh is turned back on here after the long-click handler turned it
                // off for dragging.
                mPullToRefreshLayout.setEnabled(true);
                ((NH_GridData_HomePresets_Adapter) dynamicGridview.getAdapter()).notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onRefreshStarted(View view) {
        // Paging restarts one page after the cached first page.
        offset = NH_BackendSettings.POSTLIMIT;

        // Cancelling pending paging requests first stops an old page from being appended after the
        // data has been reloaded.
        MainActivity.cancelPendingRequests(fragmentPendingRequests);
        mainAct.reloadSettingsAndCategories();
        mainAct.reloadData();

        // The refresh indicator is cleared straight away rather than when the reload finishes.
        mPullToRefreshLayout.setRefreshComplete();
    }

    /**
     * Sends the item to a screen chosen by its type. CAT opens ARTICLE with the post id and
     * metadata, FACEBOOK opens POST at position 0 with empty content, and EVENTS opens
     * EVENT_DETAIL. Any other type does nothing.
     */
    public void dogearClicked(NH_GridData_Item item) {

        Bundle newArgs = new Bundle();

        if (item.getType().equals(NH_InternalLinkEnum.CAT)) {

            newArgs.putString("com.nebelhorn.daltevel.args.extra_id", item.getPostId());
            newArgs.putString("com.nebelhorn.daltevel.args.requesttype", item.getRequestType());
            newArgs.putString("com.nebelhorn.daltevel.args.posttitle", item.getTitle());
            newArgs.putString("com.nebelhorn.daltevel.args.postdate", item.getPublishTimestamp());
            newArgs.putString("com.nebelhorn.daltevel.args.imageurl", item.getImageUrl());

            ((MainActivity) getActivity()).switchToContent(NH_InternalLinkEnum.ARTICLE, newArgs, item.getTitle(), false);

        } else if (item.getType().equals(NH_InternalLinkEnum.FACEBOOK)) {

            newArgs.putString("com.nebelhorn.daltevel.args.title", item.getTitle());
            newArgs.putString("com.nebelhorn.daltevel.args.facebook_content", "");
            newArgs.putInt("com.nebelhorn.daltevel.args.facebook_pos", 0);

            ((MainActivity) getActivity()).switchToContent(NH_InternalLinkEnum.POST, newArgs, item.getTitle(), false);

        } else if (item.getType().equals(NH_InternalLinkEnum.EVENTS)) {

            newArgs.putString("com.nebelhorn.daltevel.args.extra_id", item.getPostId());
            newArgs.putString("com.nebelhorn.daltevel.args.requesttype", item.getRequestType());

            ((MainActivity) getActivity()).switchToContent(NH_InternalLinkEnum.EVENT_DETAIL, newArgs, item.getTitle(), false);
        }

    }

    public void deleteHomePresetsEntry(int pos, String id) {

        Log.i("----!!!!!!!!!!!!!------------------------------------delete Item", "" + pos);
        // Adapter positions count the teaser placeholders, which are added only to the adapter,
        // so they are taken off first. The position is used only when its id matches; otherwise
        // the entry is found by id.
        pos = noTeaserData ? pos : pos - emptyCell_teaser_num;
        // The fast path checks the id at the adjusted position. For example, with a teaser shown,
        // adapter position 6 becomes items index 2, and that entry is removed only if its id
        // matches. Otherwise the list is searched by id.
        if (homePresetsResults.homepresets.items.get(pos).id.equals(id)) {
            homePresetsResults.homepresets.items.remove(pos);
        } else {
            for (int i = 0; i < homePresetsResults.homepresets.items.size(); i++) {
                if (homePresetsResults.homepresets.items.get(i).id.equals(id)) {
                    homePresetsResults.homepresets.items.remove(i);
                }
            }
        }

        // Only the stored result and its cache file change here. The adapter's list is not touched
        // by this method.
        saveHomePresets();
    }

    /**
     * Builds the dynamic-grid items from the preset result and wires click, long-click, adapter
     * and scroll handling. Placeholders are not added here, because setTeaserContent adds them
     * afterwards.
     */
    private void setContent(NH_HomePresetsResult homePresetsResult) {
        this.dynamicGridDataArray = new ArrayList<NH_GridData_Item>();

        for (NH_HomePresetsResult.ContentItem m : homePresetsResult.items()) {
            this.dynamicGridDataArray.add(new NH_GridData_Item(m.title, m.id, m.post_id, m.img, m.timestamp, m.type, m.publish_timestamp, m.allowRemove, m.url, m.article_type));
        }

        this.dynamicGridAdapter = new NH_GridData_HomePresets_Adapter(dynamicGridview, this.getActivity(), 0, dynamicGridDataArray, mainAct, this, false, true);

        this.dynamicGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (!inEditMode) {

                    // The item is read from the adapter rather than from dynamicGridDataArray, so
                    // a position counts placeholders and the current drag order.
                    NH_GridData_Item item = (NH_GridData_Item) dynamicGridAdapter.getItem(position);

                    Log.i("----!!!!!!!!!!!!!------------------------------------ITEM_CLICKED", "" + item.getId());

                    stopEditMode();

                    Bundle newArgs = new Bundle();
                    // Preset items pass their own id as extra_id, while the plain grid passes the
                    // post id.
                    newArgs.putString("com.nebelhorn.daltevel.args.extra_id", item.getId());
                    newArgs.putString("com.nebelhorn.daltevel.args.url", item.getUrl());
                    newArgs.putString("com.nebelhorn.daltevel.args.requesttype", item.getRequestType());
                    newArgs.putString("com.nebelhorn.daltevel.args.posttitle", item.getTitle());
                    newArgs.putString("com.nebelhorn.daltevel.args.postdate", item.getPublishTimestamp());
                    newArgs.putString("com.nebelhorn.daltevel.args.imageurl", item.getImageUrl());

                    ((MainActivity) getActivity()).switchToContent(item.getType(), newArgs, item.getTitle(), false);

                }
            }
        });

        // A long press turns pull-to-refresh off so that dragging a cell does not start a refresh,
        // then begins edit mode at the pressed cell. Returning true consumes the press, so no item
        // click follows.
        this.dynamicGridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mPullToRefreshLayout.setEnabled(false);
                dynamicGridview.startEditMode(position);
                return true;
            }
        });

        this.dynamicGridview.setAdapter(dynamicGridAdapter);
        // The adapter also acts as the scroll listener.
        this.dynamicGridview.setOnScrollListener(this.dynamicGridAdapter);

        mPullToRefreshLayout.setRefreshComplete();
    }

    /*RECENT ORMOST POPULAR*/

    private void setMostPopularOrRecentContent(NH_MostPopularResult recentResult) {
        // Builds the plain-grid list from a recent or popular result. RecentRequestListener later
        // appends to this list, and loadMoreContent counts its size.
        this.gridDataArray = new ArrayList<NH_GridData_Item>();

        for (NH_MostPopularResult.ContentItem m : recentResult.items()) {
            gridDataArray.add(new NH_GridData_Item(m.title, m.id, m.post_id, m.img, m.timestamp, m.type, m.publish_timestamp, m.allowRemove, m.url, m.article_type));
        }

        // The two boolean flags differ from the ones given to the preset adapter in setContent.
        this.gridAdapter = new NH_GridData_Adapter(gridview, this.getActivity(), 0, gridDataArray, mainAct, this, true, false);
        this.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (!inEditMode) {

                    NH_GridData_Item item = (NH_GridData_Item) gridAdapter.getItem(position);

                    Log.i("----!!!!!!!!!!!!!------------------------------------ITEM_CLICKED", "" + item.getId());

                    stopEditMode();

                    Bundle newArgs = new Bundle();
                    // The plain grid opens items by post id, unlike setContent, which uses the
                    // item id.
                    newArgs.putString("com.nebelhorn.daltevel.args.extra_id", item.getPostId());
                    newArgs.putString("com.nebelhorn.daltevel.args.url", item.getUrl());
                    newArgs.putString("com.nebelhorn.daltevel.args.requesttype", item.getRequestType());
                    newArgs.putString("com.nebelhorn.daltevel.args.posttitle", item.getTitle());
                    newArgs.putString("com.nebelhorn.daltevel.args.postdate", item.getPublishTimestamp());
                    newArgs.putString("com.nebelhorn.daltevel.args.imageurl", item.getImageUrl());

                    ((MainActivity) getActivity()).switchToContent(item.getType(), newArgs, item.getTitle(), false);

                }
            }
        });

        this.gridview.setAdapter(gridAdapter);
        this.gridview.setOnScrollListener(this.gridAdapter);

        mPullToRefreshLayout.setRefreshComplete();
    }

    /**
     * Fills the teaser pager, shows its area, starts the rotation timer and prefixes the grid with
     * placeholder cells. If there are no items, it hides the area instead.
     */
    @SuppressLint("NewApi")
    private void setTeaserContent(NH_TeaserResult teaserResult) {

        // teaserResult.teaser must be non-null. A null or empty item list hides the teaser area.
        if (teaserResult.teaser.items != null && teaserResult.teaser.items.size() > 0) {
            ArrayList<NH_TeaserData_Item> teaserData = new ArrayList<>();

            for (NH_TeaserResult.ContentItem m : teaserResult.items()) {
                teaserData.add(new NH_TeaserData_Item(m.title, m.id, m.cat_id, m.img, m.post_ts, m.type));
            }


            Log.e(getClass().getName(), "---------------------- setTeaserContent ----------------------");

            // Below API 17, the pager adapter uses the activity's fragment manager and is attached
            // in the onPostExecute of an empty AsyncTask, which runs later on the UI thread. From
            // API 17 on, it uses the child fragment manager and is attached at once.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Log.e(getClass().getName(), "---------------------- android.os.Build.VERSION.SDK_INT < 17 ----------------------");
                mPageAdapter = new NH_PageAdapter(getFragmentManager(), teaserData, mainAct);

                setTeaserAdapterTask teaserAdapterTask = new setTeaserAdapterTask();
                teaserAdapterTask.execute();

            } else {
                Log.e(getClass().getName(), "---------------------- android.os.Build.VERSION.SDK_INT >= 17 ----------------------");
                mPageAdapter = new NH_PageAdapter(getChildFragmentManager(), teaserData, mainAct);
                mViewPager.setAdapter(mPageAdapter);

                setViewPagerIndicator();
            }

            relativelayout_teaser.setVisibility(View.VISIBLE);

            // From here on, loadMoreContent and deleteHomePresetsEntry subtract the placeholders.
            noTeaserData = false;

            startTeaserTimer();


            // Placeholder cells keep the first grid row free beneath the teaser
            for (int i = 0; i < emptyCell_teaser_num; i++) {
                if (this.gridDataArray != null) {
                    this.gridDataArray.add(0, new NH_GridData_Item("", "", "", "", "", NH_InternalLinkEnum.EMPTYCELL, "", "", "", ""));
                }
                if (this.dynamicGridAdapter != null) {
                    this.dynamicGridAdapter.add(0, new NH_GridData_Item("", "", "", "", "", NH_InternalLinkEnum.EMPTYCELL, "", "", "", ""));
                }
            }
            if (this.gridDataArray != null) {
                // This relies on gridAdapter having been built together with gridDataArray in
                // setMostPopularOrRecentContent.
                this.gridAdapter.notifyDataSetChanged();
            }
            if (this.dynamicGridAdapter != null) {
                this.dynamicGridAdapter.notifyDataSetChanged();
            }

        } else {
            this.relativelayout_teaser.setVisibility(View.GONE);
            noTeaserData = true;
        }

    }


    private void startTeaserTimer() {


        // Cancelling first keeps repeated calls from reloadData, onResume and setTeaserContent
        // from running two rotations at once.
        if (timer != null) {
            timer.cancel(); //terminates this timer,discarding any currently scheduled tasks.
        }
        timer = new Timer(); //creates a new timer
        myTimerTask = new MyTimerTask();
        timer.schedule(myTimerTask, 5000, 5000); //where to start: 5sec, repeat every 5sec
    }

    private void stopTeaserTimer() {
        if (timer != null) {
            timer.cancel(); //terminates this timer,discarding any currently scheduled tasks.
            // Setting it to null means a second stop, or a later start, has no old timer to
            // cancel.
            timer = null;
        }
    }

    private void setViewPagerIndicator() {
        indicator.setViewPager(mViewPager);

        // Multiplying by density turns dp into pixels. For example, density 2.0 gives a 10 px
        // radius and a 4 px stroke.
        final float density = getResources().getDisplayMetrics().density;
        indicator.setBackgroundColor(Color.TRANSPARENT);
        indicator.setRadius(5 * density);
        // Unselected dots and the outline use colour 1, and the selected dot uses colour 2.
        indicator.setPageColor(Color.parseColor(mainAct.getColors().getColor1()));
        indicator.setFillColor(Color.parseColor(mainAct.getColors().getColor2()));
        indicator.setStrokeColor(Color.parseColor(mainAct.getColors().getColor1()));
        indicator.setStrokeWidth(2 * density);


    }

    public void showHideHeaderView(boolean show) {
    }

    public void setTeaserYValue(int yValue) {

        // setY places the teaser area at an absolute vertical position in pixels, so whatever
        // calls this can move it over the grid.
        relativelayout_teaser.setY(yValue);


    }

    /**
     * Asks for the next page of recent or popular posts. It works only in plain grid mode and only
     * when no request is in flight and the end has not been reached.
     */
    public void loadMoreContent() {

        // Items are paged only while the real item count is an exact multiple of POSTLIMIT, since
        // a shorter last page means the end was reached. The count subtracts emptyCell_teaser_num
        // only when setTeaserContent has prefixed the list with placeholders (noTeaserData is false). With
        // POSTLIMIT 10: 24 entries give (24-4)%10 = 0 and load more, while 21 entries give 17%10 =
        // 7 and stop.
        if (!this.isLoading && !this.allItemsLoaded && (this.gridDataArray.size() - (noTeaserData ? 0 : emptyCell_teaser_num)) % NH_BackendSettings.POSTLIMIT == 0) {

            System.out.println("!---------------------- loadMoreContent isLoading" + "----------------------");
            // The flag is set before the request, so scroll events that arrive while it is pending
            // do not start a second one.
            this.isLoading = true;

            System.out.println("!---------------------- loadMoreContent isLoading" + "----------------------" + String.valueOf(offset));

            if (mainAct.getSettings().settings.homescreentype.equals("1")) {

                if (mainAct.getSettings().settings.sorttype.equals("recent")) {

                    // The offset and RESETJSON_TIMESTAMP travel as strings. The result comes from
                    // the SpiceManager cache unless it is older than the section's cache duration,
                    // in which case it is fetched from the network.
                    NH_RecentRequest request = new NH_RecentRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), String.valueOf(offset));

                    spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request, request.createCacheKey(), NH_BackendSettings.RECENT.cacheDuration(), new RecentRequestListener());
                    // Recorded so that onRefreshStarted and onDestroyView can cancel it.
                    fragmentPendingRequests.put(request, null);
                } else if (mainAct.getSettings().settings.sorttype.equals("popular")) {

                    NH_MostPopularRequest request = new NH_MostPopularRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), String.valueOf(offset));

                    spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request, request.createCacheKey(), NH_BackendSettings.MOSTPOPULAR.cacheDuration(), new RecentRequestListener());
                    fragmentPendingRequests.put(request, null);
                }
            } else {

                // The preset grid has no paging, so the flag is cleared at once.
                this.isLoading = false;

            }

        }
    }

    /**
     * Opens the teaser item under a confirmed single tap on the pager.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            int index = mViewPager.getCurrentItem();

            Log.d(getClass().getName(), "headerArray: " + index);

            if (teaserResults != null) {

                // The pager index works as an index into teaserResults because the pages were
                // built from items() in the same order.
                NH_TeaserResult.ContentItem dataItem = teaserResults.items().get(index);

                Bundle newArgs = new Bundle();
                newArgs.putString("com.nebelhorn.daltevel.args.extra_id", dataItem.id);
                newArgs.putString("com.nebelhorn.daltevel.args.requesttype", dataItem.article_type);
                newArgs.putString("com.nebelhorn.daltevel.args.mail_subject", dataItem.subject);
                newArgs.putString("com.nebelhorn.daltevel.args.mail_receiver", dataItem.receiver);
                newArgs.putString("com.nebelhorn.daltevel.args.url", dataItem.url);
                newArgs.putString("com.nebelhorn.daltevel.args.posttitle", dataItem.title);
                newArgs.putString("com.nebelhorn.daltevel.args.postdate", dataItem.post_ts);
                newArgs.putString("com.nebelhorn.daltevel.args.imageurl", dataItem.img);


                ((MainActivity) getActivity()).switchToContent(dataItem.type, newArgs, dataItem.title, false);
            }

            // A tap counts as handled even when no teaser data is loaded.
            return true;
        }
    }

    /**
     * Advances the teaser pager by one page on each timer tick.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {

            // Timer runs tasks on its own background thread, so changes to the pager are posted to
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    int index = mViewPager.getCurrentItem();
                    index++;
                    // Wraps to the first page after the last. For example, with 3 pages, index 2
                    // becomes 3 and then 0.
                    if (index >= mPageAdapter.getCount())
                        index = 0;
                    mViewPager.setCurrentItem(index, true);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(getClass().getName(), "!---------------------- onResume ----------------------");

        // Only runs when a teaser adapter has been created. It refreshes the pages and restarts
        // the rotation that onPause stopped.
        if (mPageAdapter != null) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Log.e(getClass().getName(), "---------------------- android.os.Build.VERSION.SDK_INT < 17 ----------------------");
                // Below API 17, the refresh is deferred through an empty AsyncTask, just as the
                // adapter was attached in setTeaserContent.
                setTeaserNotifyDataTask teaserNotifyTask = new setTeaserNotifyDataTask();
                teaserNotifyTask.execute();
            } else {
                Log.e(getClass().getName(), "---------------------- android.os.Build.VERSION.SDK_INT >= 17 ----------------------");
                mPageAdapter.notifyDataSetChanged();
            }
            // onPause stopped the rotation.
            if (!noTeaserData)
                startTeaserTimer();
        }


    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping here means no tick reaches runOnUiThread while the fragment is paused.
        stopTeaserTimer();

    }

    @Override
    public void onDestroyView() {
        Log.e(getClass().getName(), "!---------------------- onDestroyView ----------------------");
        // Pending paging requests are cancelled and the timer stopped before the views go away, so
        // no callback or tick works on torn-down views.
        MainActivity.cancelPendingRequests(fragmentPendingRequests);

        stopTeaserTimer();

        super.onDestroyView();

    }

    /* An instance of this class will be registered as a JSON-request and
     * will be notified asynchronously upon completion of the request
     * (successful or not).
     */
    private final class RecentRequestListener implements RequestListener<NH_MostPopularResult> {

        @Override
        public void onRequestFailure(SpiceException e) {

            isLoading = false;
            if (e instanceof NoNetworkException) {
                Toast.makeText(mainAct, mainAct.getLang().error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestSuccess(NH_MostPopularResult result) {

            System.out.println("!---------------------- RecentRequestListener" + "----------------------");
            isLoading = false;

            // A null result changes nothing except isLoading, which was already cleared above.
            if (result != null) {
                // error_code 0 is a page of results and 36 marks the end of the list. Any other
                // code changes nothing but the loading flag.
                if (result.articles.error.error_code == 0) {
                    if (!result.items().isEmpty())
                        System.out.println("!---------------------- ItemsLoaded " + result.items().get(0).title + "----------------------");

                    System.out.println("!---------------------- ItemsLoaded " + result.items().size() + "----------------------");

                    // The offset moves by one page per success. For example, with POSTLIMIT 10, it
                    // goes from 10 to 20.
                    offset = offset + NH_BackendSettings.POSTLIMIT;

                    // The page is also added to recentPopularResults, so the stored result matches
                    // the grid.
                    recentPopularResults.items().addAll(result.items());

                    // New items go to the end of gridDataArray, after any placeholders and earlier
                    // pages, so the next size check in loadMoreContent includes them.
                    for (NH_MostPopularResult.ContentItem m : result.items()) {
                        gridDataArray.add(new NH_GridData_Item(m.title, m.id, m.post_id, m.img, m.timestamp, m.type, m.publish_timestamp, m.allowRemove, m.url, m.article_type));
                    }

                    System.out.println("!---------------------- ItemsLoaded " + gridDataArray.size() + "----------------------");

                    gridAdapter.notifyDataSetChanged();
                } else if (result.articles.error.error_code == 36) {
                    System.out.println("!---------------------- allItemsLoaded" + "----------------------");
                    // This stops loadMoreContent until reloadData resets the flag.
                    allItemsLoaded = true;
                }

            }

        }
    }


    /**
     * Has no background work. It exists so that onPostExecute refreshes the teaser adapter later
     * on the UI thread.
     */
    private class setTeaserNotifyDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            mPageAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Has no background work. onPostExecute attaches the teaser adapter and indicator on the UI
     * thread once the task has been queued and run.
     */
    private class setTeaserAdapterTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            mViewPager.setAdapter(mPageAdapter);
            setViewPagerIndicator();

        }
    }

}
