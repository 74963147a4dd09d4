/*
 * Shows one event's details: its text, date, image, HTML body, an optional map marker and a
 * checkbox linked to the device calendar. onViewCreated reads the event id and request type from
 * the arguments and colours the views from the activity's palette. loadContent then shows any
 * cached JSON and HTML at once and sends RoboSpice requests. The listeners rewrite the cache files
 * and refresh the views only when the backend reports changes. Requests are recorded in a weak map
 * so onDestroyView can cancel them, and the MapView's lifecycle is driven from the fragment's
 * callbacks.
 */
package com.daltevel.laagersv03;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltevel.laagersv03.Requests.NH_ArticleHTMLContentRequest;
import com.daltevel.laagersv03.Requests.NH_EventRequest;
import com.daltevel.laagersv03.Results.NH_EventResult;
import com.daltevel.laagersv03.adapters.NH_EventData_Adapter;
import com.daltevel.laagersv03.settings_utils.NH_BackendSettings;
import com.daltevel.laagersv03.settings_utils.NH_FragmentUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Map;
import java.util.WeakHashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Lifecycle callbacks and the two request listeners share the fields below. mainAct and
 * spiceManager are set in onAttach and must exist before onViewCreated or a listener uses them.
 */
public class NH_SubFragment_EventDetail extends NH_SubFragments implements NH_Fragment {

    /**
     * Returned by getFragmentTag.
     */
    public static final String TAG = "com.nebelhorn.daltevel.NH_Fragment_EventDetail";

    /**
     * Owned by the activity; this fragment only submits requests through it.
     */
    private SpiceManager spiceManager;
    /**
     * Used as a set: every value is null, and the weak keys do not keep finished requests alive.
     */
    private Map<SpiceRequest<?>, Object> fragmentPendingRequests;
    private MainActivity mainAct;
    /**
     * Read from the arguments; when null, loadContent does nothing.
     */
    private String mContentId;
    /**
     * Passed with mContentId to each event and HTML request.
     */
    private String requestType;
    private WebView webview;
    private TextView txtTitle;
    private TextView txtLocation;
    private TextView txtStreet;
    private TextView txtCity;
    private TextView txtDate;
    private ImageView imgEvent;
    private View separator1;
    private View separator2;
    private View separator3;
    private ImageButton imageButton;

    private TextView txtAddToCalendar;
    private ViewGroup containerCalendar;
    private CheckBox chkCalendar;

    /**
     * Stays null until setContent has run at least once.
     */
    private String shareLink;

    /**
     * mapView and map are assigned only when the server map option is 1 and
     * MainActivity.activate_Map is set; otherwise both stay null.
     */
    private MapView mapView;
    private GoogleMap map;
    private FrameLayout mapView_framelayout;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Log.e(getClass().getName(), "NH_Fragment_EventDetail - onAttach");

        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mainAct = (MainActivity) activity;
        spiceManager = ((MainActivity) activity).getSpiceManager();

        // The event and HTML content requests are added; onDestroyView cancels whatever is still
        // present.
        fragmentPendingRequests = new WeakHashMap<SpiceRequest<?>, Object>();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests are cancelled so their listeners do not write into views of a destroyed
        // layout.
        MainActivity.cancelPendingRequests(fragmentPendingRequests);

        // Null when the map was disabled in onViewCreated.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * MapView needs the host's resume and pause forwarded to it to start and stop rendering.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * The layout is inflated with attachToRoot false because the fragment manager adds the
     * returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBarTitle("Events");

        return inflater.inflate(R.layout.fragment_event_detail, container, false);
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both values feed every cache file lookup and request built in loadContent.
        mContentId = getArguments().getString("com.nebelhorn.daltevel.args.extra_id");
        requestType = getArguments().getString("com.nebelhorn.daltevel.args.requesttype");

        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtLocation = (TextView) view.findViewById(R.id.txtLocation);
        txtStreet = (TextView) view.findViewById(R.id.txtStreet);
        txtCity = (TextView) view.findViewById(R.id.txtCity);
        txtDate = (TextView) view.findViewById(R.id.txtDate);

        imgEvent = (ImageView) view.findViewById(R.id.imgEvent);
        webview = (WebView) view.findViewById(R.id.webview);

        containerCalendar = (ViewGroup) view.findViewById(R.id.containerAddToCalendar);
        txtAddToCalendar = (TextView) view.findViewById(R.id.txtAddToCalendar);
        chkCalendar = (CheckBox) view.findViewById(R.id.checkCalendar);

        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // the palette strings must be in a form it accepts.
        txtTitle.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
        txtLocation.setTextColor(Color.parseColor(mainAct.getColors().getColorText()));
        txtStreet.setTextColor(Color.parseColor(mainAct.getColors().getColorText()));
        txtCity.setTextColor(Color.parseColor(mainAct.getColors().getColorText()));
        txtDate.setTextColor(Color.parseColor(mainAct.getColors().getColorText()));
        txtAddToCalendar.setTextColor(Color.parseColor(mainAct.getColors().getColorText()));
        webview.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor2()));

        imgEvent.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
        // This tinted placeholder stays visible until ImageLoader replaces it in setContent, which
        // happens only when the event has a non-empty thumb.
        Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.kein_bild_240);
        mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor2()), PorterDuff.Mode.MULTIPLY));
        imgEvent.setImageDrawable(mDrawable);

        //separator 1 top
        //separator 2 AddtoCal with txtAddToCalendarLabel
        //separator 3 above google map
        separator1 = view.findViewById(R.id.separator1);
        separator2 = view.findViewById(R.id.separator2);
        separator3 = view.findViewById(R.id.separator3);

        imageButton = (ImageButton) view.findViewById(R.id.imageButton_sharing);
        txtAddToCalendar.setText(mainAct.getLang().addEvent);

        // The share icon is tinted with the same primary colour as the title and separators.
        Drawable mDrawable1 = mainAct.getResources().getDrawable(R.drawable.sharing);
        mDrawable1.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
        imageButton.setImageDrawable(mDrawable1);

        separator1.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
        separator2.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
        separator3.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));

        // Kept hidden here; setContent makes it visible only when the event has non-zero
        // coordinates.
        mapView_framelayout = (FrameLayout) view.findViewById(R.id.mapView_framelayout);

        // Gets to GoogleMap from the MapView and does initialization stuff
        if (mainAct.getSettingsServer().settings.options.map == 1 && MainActivity.activate_Map) {
            MapsInitializer.initialize(mainAct.getApplicationContext());
            mapView = (MapView) view.findViewById(R.id.mapView);
            mapView.onCreate(savedInstanceState);
            map = mapView.getMap();

            map.setMyLocationEnabled(true);

        }

        // On the first creation only, the action bar is updated and content is loaded. A
        // recreation with saved state skips both.
        if (savedInstanceState == null) {
            NH_FragmentUtil.updateActionBar(((MainActivity) getActivity()), ((MainActivity) getActivity()).getMainActivityContext(), ((MainActivity) getActivity()).getSupportActionBar(), mainAct.getLang().events, ((MainActivity) getActivity()).getLogoBitmap());
            loadContent();
        }

    }

    /**
     * Null until event content has been shown.
     */
    public String getShareLink() {
        return shareLink;
    }


    /**
     * Runs two independent pipelines, one for the event JSON and one for the HTML body. Each shows
     * its cached copy first when a file exists.
     */
    private void loadContent() {
        if (mContentId != null) {

            File file = NH_EventRequest.getNHCacheFile(mainAct.getApplicationContext(), mContentId);


            // Checking whether we have the corresponding json file in our cache
            // if we have, setContent with that data and then send the request to be processed/updated if necessary
            // - if not, request it from the network
            NH_EventRequest request_NH_EventRequest = null;
            if (file.exists()) {

                NH_EventResult nh_EventResult = null;
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // If parsing fails, nh_EventResult stays null and nothing is shown from the
                    // cache; the request below is still sent.
                    nh_EventResult = mapper.readValue(file, NH_EventResult.class);
                    System.out.println("-----------CACHE---------------" + mapper.writeValueAsString(nh_EventResult) + "--------------------------");
                    setContent(nh_EventResult.event);


                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // An unreadable cache file sends the reset timestamp, as if there were none.
                String timestamp = nh_EventResult != null ? nh_EventResult.event.timestamp : String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP);
                // The cached event's timestamp goes with the request. The listener acts only on a
                // response with error_code 0 and changes "1", so an unchanged event leaves the
                // cached view as it is.
                request_NH_EventRequest = new NH_EventRequest(timestamp, mContentId, requestType);
                Log.e(getClass().getName(), NH_BackendSettings.EVENT.url(timestamp, mContentId, requestType));
            } else {
                // if we don't have the cache file, then we need to load from the net
                request_NH_EventRequest = new NH_EventRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), mContentId, requestType);
                Log.e(getClass().getName(), NH_BackendSettings.EVENT.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), mContentId, requestType));
            }

            // RoboSpice answers from its own cache under this key while the entry is younger than
            // cacheDuration, and otherwise goes to the network. The listener is called later.
            spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request_NH_EventRequest, request_NH_EventRequest.createCacheKey(), NH_BackendSettings.EVENT.cacheDuration(), new EventRequestListener());
            // The value is unused; only the key matters for cancellation.
            fragmentPendingRequests.put(request_NH_EventRequest, null);

            /**
             * WebView reacts on reception of new HTML
             * and we are persisting the HTML to a file to reference it later
             */

            File file3 = NH_ArticleHTMLContentRequest.getNHCacheFile(mainAct.getApplicationContext(), mContentId);


            // Checking whether we have the corresponding HTML file in our cache
            // if we have, load that and completely replace current webview HTML
            // - if not, request it from the network
            if (file3.exists()) {

                // setHTMLContent from cached file
                try {
                    // The file is read line by line and a "\n" is appended after each line, so the
                    // string always ends with a newline. When this cached branch runs, no HTML
                    // request is sent here. A fresh body then comes only from EventRequestListener
                    // after a changed event.
                    FileInputStream fin = new FileInputStream(file3);
                    BufferedReader br = new BufferedReader(new InputStreamReader(fin));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }

                    br.close();
                    fin.close();

                    String htmlStringFromCache = sb.toString();

                    System.out.println("-----------CACHE---------------" + htmlStringFromCache + "--------------------------");
                    setHTMLContent(htmlStringFromCache);

                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                // if we don't have the cache file, then we need to load from the net
                // The setHTMLContent will be done later when we get the response!
                NH_ArticleHTMLContentRequest articleHTMLContentRequest = new NH_ArticleHTMLContentRequest(mContentId, requestType);
                // The URL is logged; the request itself goes out below.
                Log.e(getClass().getName(), NH_BackendSettings.ARTICLEHTMLCONTENT.url(mContentId, requestType));
                // setHTMLContent runs from ArticleHTMLContentRequestListener when the response
                // arrives.
                spiceManager.getFromCacheAndLoadFromNetworkIfExpired(articleHTMLContentRequest, articleHTMLContentRequest.createCacheKey(), NH_BackendSettings.ARTICLEHTMLCONTENT.cacheDuration(), new ArticleHTMLContentRequestListener());
                // Recorded so onDestroyView can cancel it, like the event request above.
                fragmentPendingRequests.put(articleHTMLContentRequest, null);
            }
        }
    }

    /**
     * Called with cached data from loadContent and again from EventRequestListener, so a single
     * load can run it twice. Each run overwrites the views set by the one before.
     */
    private void setContent(final NH_EventResult.SettingsWrapper event) {

        // The screen name has the form "Article_<id>_<title>", for example "Article_42_Concert".
        // No hit is sent when the application returns no tracker.
        Tracker ga_tracker = ((NH_Application) mainAct.getApplication()).getGA_Tracker();
        if (ga_tracker != null) {
            ga_tracker.setScreenName("Article_" + event.id + "_" + event.title);
            ga_tracker.set("platform", "android");
            ga_tracker.send(new HitBuilders.AppViewBuilder().build());
        }

        // Read later through getShareLink.
        shareLink = event.sharelink;
        txtTitle.setText(event.title);

        // A null location, address or city leaves that view's earlier text unchanged.
        if (event.location != null)
            txtLocation.setText(event.location);

        if (event.address != null)
            txtStreet.setText(event.address);

        if (event.city != null)
            txtCity.setText(event.zip + " " + event.city);

        // The date text is produced by NH_EventData_Adapter.makeDateHuman.
        txtDate.setText(NH_EventData_Adapter.makeDateHuman(mainAct.getLang(), event.day, event.start_date, event.start_time, event.end_date, event.end_time));


        // The backend timestamps are in seconds and the calendar uses milliseconds; for example,
        // "1400000000" becomes 1400000000000.
        final long startTime = Long.parseLong(event.start_ts) * 1000;
        final long endTime = Long.parseLong(event.end_ts) * 1000;
        final boolean allDay;
        // Any value other than "0", such as "1", marks the event as all-day.
        if (!event.day.equals("0")) {
            allDay = true;
        } else {
            allDay = false;
        }

        // checking if the particular event is already registered on user's calendar. if yes, then autotick the chkBox
        final String eventID = getEventID(event.location, event.title, startTime, endTime);

        Log.i(getClass().getName(), "!!!!!!!!!!!!!!!!!!!!!!!!-----------------------eventID: " + eventID);
        // This runs before the listener below is set, so on the first call the initial state does
        // not open the insert screen.
        if (eventID != null)
            chkCalendar.setChecked(true);
        else
            chkCalendar.setChecked(false);

        // A null or empty thumb keeps the tinted placeholder.
        if (event.thumb != null && !event.thumb.equals("")) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(event.thumb, imgEvent);
        }

        System.out.println("---------event.text---" + event.text + "-----------------------------------------");

        // The calendar row appears only once event data has been shown.
        containerCalendar.setVisibility(View.VISIBLE);

        // Checking opens the calendar app's prefilled insert screen, where the user may still
        // cancel. Unchecking deletes only the entry whose id getEventID found when setContent ran,
        // and only after isEventInCal confirms it still exists.
        chkCalendar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // The begin and end times are the millisecond values computed above, and the
                    // availability is set to busy.
                    Intent intent = new Intent(Intent.ACTION_INSERT).setData(Events.CONTENT_URI).putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime) // Calendar.getTimeInMillis
                            // of the desired time of event start
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime) // Calendar.getTimeInMillis
                            // of the desired time of event
                            // end
                            .putExtra(Events.ALL_DAY, allDay)
                            .putExtra(Events.TITLE,
                                    event.title)
                            .putExtra(
                                    Events.EVENT_LOCATION,
                                    event.location)
                            .putExtra(
                                    Events.AVAILABILITY,
                                    Events.AVAILABILITY_BUSY);
                    startActivity(intent);
                } else {
                    // The id string is parsed as an int, then widened to the long that
                    // deleteEventInCal takes.
                    if (eventID != null && isEventInCal(eventID))
                        deleteEventInCal(Integer.parseInt(eventID));
                }
            }
        });


        // A coordinate that fails to parse becomes 0. The check below treats a zero in either
        // value as "no location"; for example, lat "47.4" with lng "x" hides the map.
        float lat = 0;
        float lng = 0;
        try {
            lat = Float.parseFloat(event.lat);
            lng = Float.parseFloat(event.lng);
        } catch (NumberFormatException nfe) {
            lat = 0;
            lng = 0;
        }
        // Same condition under which map was obtained in onViewCreated.
        if (mainAct.getSettingsServer().settings.options.map == 1 && MainActivity.activate_Map) {
            if (lat != 0 && lng != 0) {

                separator3.setVisibility(View.VISIBLE);
                mapView_framelayout.setVisibility(View.VISIBLE);

                // Clearing first removes any marker from an earlier setContent call, so at most
                // one marker is shown.
                map.clear();
                BitmapDescriptor needleIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
                Marker markerLocation = map.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lng))
                        .title(event.location)
                        .snippet(event.address)
                        .icon(needleIcon));

                LatLngBounds.Builder zoomBuilder = new LatLngBounds.Builder();
                zoomBuilder.include(markerLocation.getPosition());
                // The camera centres on the marker at zoom level 15, with animation.
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(markerLocation.getPosition(), 15);
                map.animateCamera(cu);
            }
        }
    }


    /**
     * Scans every row the calendar provider returns for Events and returns the _ID of the first
     * row that matches all four fields, or null. Times are compared as strings of milliseconds, so
     * DTSTART "1400000000000" matches String.valueOf(1400000000000L). Rows with any of the four
     * fields null are skipped.
     */
    private String getEventID(String location, String title, long startTime, long endTime) {

        Cursor cursors = mainAct.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                null, null, null, null);

        if (cursors.moveToFirst()) {

            do {
                String location_FromCal = cursors.getString(cursors.getColumnIndex(Events.EVENT_LOCATION));
                String event_Name = cursors.getString(cursors.getColumnIndex(Events.TITLE));
                String event_beginTime = cursors.getString(cursors.getColumnIndex(Events.DTSTART));
                String event_endTime = cursors.getString(cursors.getColumnIndex(Events.DTEND));

                String id = cursors.getString(cursors.getColumnIndex(Events._ID));

                if (location_FromCal == null || event_Name == null || event_beginTime == null || event_endTime == null) {
                    Log.i(getClass().getName(), "----------------------------------------- do nothing");
                } else {
                    if (location_FromCal.equals(location) && event_Name.equals(title) && event_beginTime.equals(String.valueOf(startTime)) && event_endTime.equals(String.valueOf(endTime))) {
                        Log.e(getClass().getName(), "location: " + location_FromCal);
                        Log.e(getClass().getName(), "event_Name: " + event_Name);
                        Log.e(getClass().getName(), "event_beginTime: " + event_beginTime);
                        Log.e(getClass().getName(), "event_beginTime: " + event_endTime);
                        Log.e(getClass().getName(), "-----------------------------------------");

                        // The cursor is closed before the early return, as well as on the no-match
                        // path.
                        cursors.close();
                        return id;
                    }
                }

            } while (cursors.moveToNext());
        }
        cursors.close();
        return null;
    }

    // this method is to check whether the current event already exists on the phone or not
    // returns true if exist, else false
    public boolean isEventInCal(String cal_meeting_id) {
        // The selection binds the id as an argument, and the event counts as existing if at least
        // one row comes back.
        Cursor cursor = mainAct.getContentResolver().query(Events.CONTENT_URI,
                new String[]{Events._ID},
                " _id = ? ",
                new String[]{cal_meeting_id}, null);

        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    private void deleteEventInCal(long eventID) {
        // Builds the single-event URI by appending the id to Events.CONTENT_URI. The logged row
        // count is 0 when no such event exists.
        Uri deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventID);
        int rows = mainAct.getContentResolver().delete(deleteUri, null, null);
        Log.i(getClass().getName(), "Rows deleted: " + rows);
    }

    /**
     * Each call replaces the whole page, whether it came from the cache file or the network.
     * JavaScript and plugins are enabled, file access is disabled, and the WebChromeClient handles
     * page-side UI such as dialogs. A null base URL means the page has no origin to resolve
     * relative links against.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setHTMLContent(String htmlContent) {
        String mime = "text/html";
        String encoding = "utf-8";
        WebSettings webSettings = webview.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);

        webview.setWebChromeClient(new WebChromeClient());
        webview.loadDataWithBaseURL(null, htmlContent, mime, encoding, null);
    }

    /**
     * Returns the constant TAG.
     */
    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Reruns the cache-then-request sequence. New requests are added to the same pending map.
     */
    @Override
    public void reloadData() {
        loadContent();
    }


    /**
     * ArticleHTMLContentRequestListener
     */

    private final class ArticleHTMLContentRequestListener implements RequestListener<String> {

        /**
         * Only a missing network shows a toast; other failures are ignored, and any HTML already
         * shown stays.
         */
        @Override
        public void onRequestFailure(SpiceException e) {

            if (e instanceof NoNetworkException) {
                Toast.makeText(getActivity(), mainAct.getLang().error, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onRequestSuccess(final String results) {

            // The raw HTML is stored so the next loadContent finds the file and shows it without
            // sending a request.
            File file = NH_ArticleHTMLContentRequest.getNHCacheFile(mainAct.getApplicationContext(), mContentId);
            try {
                Writer writer = new BufferedWriter(new FileWriter(file));
                writer.write(results);
                writer.close();
                System.out.println("-----------LOADED---------------" + results + "--------------------------");
            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // and finally set the content we just got from the network
            setHTMLContent(results);

        }
    }

    /**
     * NH_EventRequest Listener
     * Used by SpiceManager
     */

    private final class EventRequestListener implements RequestListener<NH_EventResult> {

        /**
         * Only a missing network produces a message; the cached event, if shown, stays in place.
         */
        @Override
        public void onRequestFailure(SpiceException e) {

            if (e instanceof NoNetworkException) {
                System.out.println("-----------EventRequestListener---onRequestFailure--------------------------------------");
                Toast.makeText(getActivity(), mainAct.getLang().error, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        /**
         * Writes and shows new data only when the backend reports no error and changes "1". Any
         * other response, such as changes "0", leaves the cache file and views untouched.
         */
        @Override
        public void onRequestSuccess(NH_EventResult result) {

            System.out.println("---------EventRequestListener---onRequestSuccess-----------------------------------------");

            // A null result is ignored.
            if (result != null) {
                System.out.println("---------EventRequestListener---" + result.event.error.error_code + "-----------------------------------------");
                System.out.println("---------EventRequestListener---" + result.event.error.error_message + "-----------------------------------------");
                System.out.println("---------EventRequestListener---" + result.event.changes + "-----------------------------------------");

                // no error and changes set to true
                if (result.event.error.error_code == 0 && result.event.changes.equals("1")) {

                    // The same file loadContent reads, so the next visit starts from this
                    // response.
                    File file = NH_EventRequest.getNHCacheFile(mainAct.getApplicationContext(), mContentId);
                    try {
                        ObjectMapper mapper = new ObjectMapper();

                        // Overwrites the whole file with the result in a form that loadContent
                        // reads back as NH_EventResult.
                        mapper.writeValue(file, result);
                        System.out.println("-----------LOADED---------------" + mapper.writeValueAsString(result) + "--------------------------");
                    } catch (JsonGenerationException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // and finally set the content we just got from the network
                    setContent(result.event);

                    // and request and reload the HTML content
                    NH_ArticleHTMLContentRequest articleHTMLContentRequest = new NH_ArticleHTMLContentRequest(mContentId, requestType);
                    // The event changed, so the HTML body is requested again. RoboSpice may still
                    // answer from its cache if the stored entry has not expired.
                    Log.e(getClass().getName(), NH_BackendSettings.ARTICLEHTMLCONTENT.url(mContentId, requestType));
                    spiceManager.getFromCacheAndLoadFromNetworkIfExpired(articleHTMLContentRequest, articleHTMLContentRequest.createCacheKey(), NH_BackendSettings.ARTICLEHTMLCONTENT.cacheDuration(), new ArticleHTMLContentRequestListener());
                    // Recorded so onDestroyView can cancel it.
                    fragmentPendingRequests.put(articleHTMLContentRequest, null);

                }

            }

        }
    }
}
