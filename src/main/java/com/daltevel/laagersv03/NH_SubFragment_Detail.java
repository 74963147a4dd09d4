/*
 * Shows the detail screen for one article: title, date, optional header image, HTML body in a
 * WebView, an optional map marker and a threaded comment list. It can instead show a single social
 * feed post. init reads the fragment arguments and branches on the facebook content argument: null
 * loads an article, an empty string loads the social feed, and any other value is parsed directly
 * as feed JSON. Article, HTML and comment data are first shown from JSON or HTML cache files on
 * disk, then requested through the activity's SpiceManager; the listeners write fresh results back
 * to those files and call the matching set method to fill the views. Each request goes into
 * fragmentPendingRequests so onDestroyView can cancel it, and htmlContent keeps the last HTML so
 * the WebView can be blanked and reloaded on pause or when a comment dialog opens.
 */
package com.daltevel.laagersv03;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltevel.laagersv03.Requests.NH_ArticleHTMLContentRequest;
import com.daltevel.laagersv03.Requests.NH_ArticleRequest;
import com.daltevel.laagersv03.Requests.NH_CommentsRequest;
import com.daltevel.laagersv03.Requests.NH_FacebookRequest;
import com.daltevel.laagersv03.Results.NH_ArticleResult;
import com.daltevel.laagersv03.Results.NH_CommentsResult;
import com.daltevel.laagersv03.Results.NH_FacebookResult;
import com.daltevel.laagersv03.adapters.NH_Comments_ExpandableAdapter;
import com.daltevel.laagersv03.settings_utils.NH_BackendSettings;
import com.daltevel.laagersv03.settings_utils.NH_CustomisedHeaderTransformer;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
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

public class NH_SubFragment_Detail extends NH_SubFragments implements OnRefreshListener, NH_Fragment{
	
	/**
	 * Returned by getFragmentTag; the log calls in this class use the class name instead.
	 */
	public static final String TAG = "com.nebelhorn.daltevel.nh_subfragment_detail";	
	
	/**
	 * Pattern for every date shown on this screen: day.month.year, a dash, then 24-hour hours and
	 * minutes. Each use formats it with Locale.GERMANY.
	 */
	private static final String TIMESTAMP_FORMAT = "dd.MM.yyyy - HH:mm";
	/**
	 * Host activity, cast in onAttach; it supplies colours, language strings, settings, the
	 * fragment manager and the application used for analytics.
	 */
	private MainActivity mainAct;
	private View view;
	private ScrollView scrollView;
	private FrameLayout target_videoView;
	private ImageView imageView_header, imageView;
	private WebView webview;
	private TextView dateView, titleView, commentsTextView;
	private ImageButton imageButton, commentButton;
	private RelativeLayout commentsLayout;
	
	private MapView mapView;
	private GoogleMap map;
	
	private View comments_head_background, separator1;
    private NH_CustomListView listView;
	
	/**
	 * Index into the social feed items of the post to show; read from the arguments in init and
	 * used again when a feed response arrives.
	 */
	private int facebookPos;
	
	/**
	 * contentId names the cache files and requests; shareLink is set by setContent or
	 * setFacebookData and read by getShareLink; requestToken comes from the comments result and is
	 * passed to the comment dialog; htmlContent is the last HTML loaded, replayed by
	 * restartWebview.
	 */
	private String contentId, shareLink, requestToken, requestType, htmlContent;
	
	//HTML/videoview
	private ChromeClient myChromeClient;
	/**
	 * The full-screen view handed over by the WebView; it is non-null only between
	 * ChromeClient.onShowCustomView and onHideCustomView, and hideFullscreenVideoView tests it.
	 */
	private View mCustomVideoView;
	
	/**
	 * Borrowed from the activity rather than created here, so this fragment never starts or stops
	 * it; every network request of the screen goes through it.
	 */
	private SpiceManager spiceManager;
	/**
	 * Only set up on the article path of init; onRefreshStarted calls setRefreshComplete on it.
	 */
	private PullToRefreshLayout mPullToRefreshLayout;
	
	/**
	 * Weak keys let finished requests that nothing else holds drop out; the values are always null
	 * and only the key set matters to MainActivity.cancelPendingRequests.
	 */
	private Map<SpiceRequest<?>, Object> fragmentPendingRequests;
	
	/**
	 * Stays hidden unless setContent finds a location with both coordinates non-zero.
	 */
	private FrameLayout mapView_framelayout;
	
	/**
	 * The activity is cast to MainActivity, so attaching to any other activity type throws
	 * ClassCastException. A new pending-request map is made on every attach.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(getClass().getName(), "NH_SubFragment_Detail - onAttach");
		
		spiceManager = ((MainActivity) activity).getSpiceManager();
		mainAct = (MainActivity) activity;
		
	    fragmentPendingRequests = new WeakHashMap<SpiceRequest<?>, Object>();
	}
	
	/**
	 * Pending requests are handed to MainActivity.cancelPendingRequests before the MapView is
	 * destroyed; mapView is null when init did not enable the map.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MainActivity.cancelPendingRequests(fragmentPendingRequests);
		if (mapView!=null){
			mapView.onDestroy();
		}

	}

	/**
	 * Only inflates the layout and keeps view references; colours, settings and data are applied
	 * later by init from onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(getClass().getName(), "NH_SubFragment_Detail - onCreateView");
		
		view = inflater.inflate(R.layout.detailview, container, false);
		
		scrollView		  	= (ScrollView) view.findViewById(R.id.scrollview);
		target_videoView  	= (FrameLayout) view.findViewById(R.id.target_videoView);
		imageView_header  	= (ImageView) view.findViewById(R.id.imageView_header);
		imageView 		  	= (ImageView) view.findViewById(R.id.imageView);
		webview 		  	= (WebView) view.findViewById(R.id.webView1);
		dateView 		  	= (TextView) view.findViewById(R.id.textView_Date);
		titleView 		  	= (TextView) view.findViewById(R.id.textView_Title);
		imageButton 	  	= (ImageButton) view.findViewById(R.id.imageButton_sharing);
		commentsLayout		= (RelativeLayout) view.findViewById(R.id.rl);
        listView 		  	= (NH_CustomListView) view.findViewById(R.id.listView);
        
        // Removes the group expander arrow; setCommentsContent expands every group anyway.
        listView.setGroupIndicator(null);
		
		comments_head_background = view.findViewById(R.id.comments_head_background);
		commentButton			 = (ImageButton) view.findViewById(R.id.button);
		commentsTextView 		 = (TextView) view.findViewById(R.id.textView_comments);
		separator1				 = view.findViewById(R.id.separator1);
		mapView_framelayout = (FrameLayout) view.findViewById(R.id.mapView_framelayout);

		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * init needs the inflated views and the arguments, and passes savedInstanceState on to
	 * MapView.onCreate.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init(savedInstanceState);
	}
	
	/**
	 * MapView needs its lifecycle forwarded by hand; the null check covers screens where the map
	 * was never created.
	 */
	@Override
	public void onResume() {
		Log.e(getClass().getName(), "NH_SubFragment_Detail - onResume");
		super.onResume();
		if (mapView!=null){
			mapView.onResume();
		}
	}
	
	@Override
	public void onPause() {
		Log.e(getClass().getName(), "NH_SubFragment_Detail - onPause");
		super.onPause();
		if (mapView!=null){
			mapView.onPause();
		}
		
		hideFullscreenVideoView();
		stopWebview();
		restartWebview();
	}
	
	/**
	 * Resumes the WebView and loads htmlContent with no base URL; htmlContent is still null if no
	 * HTML has arrived yet.
	 */
	public void restartWebview(){
		webview.onResume();
	    webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
	}
	
	/**
	 * Pauses the WebView and replaces its page with an empty document, which drops any media
	 * playing in it.
	 */
	public void stopWebview(){
		webview.onPause();
	    webview.loadData("", "text/html", "utf-8");
	}
	
	/**
	 * Applies theme colours and settings, then loads content according to the arguments; the
	 * chosen branch decides which requests go out.
	 */
	private void init(Bundle savedInstanceState) {

		// Color.parseColor throws IllegalArgumentException for a string it cannot read, so every
		// colour setting must be in a form it accepts, such as #RRGGBB.
		webview.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor2()));
		
		Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.sharing);
		// MULTIPLY tints the icon with colour 1: a white pixel takes the colour exactly, and a
		// black pixel stays black.
		mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
		imageButton.setImageDrawable(mDrawable);
		
		separator1.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
		comments_head_background.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
		commentButton.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
		
		Drawable mDrawable2 = mainAct.getResources().getDrawable(R.drawable.kommentar_schreiben);
		mDrawable2.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor2()), PorterDuff.Mode.MULTIPLY));
		commentButton.setImageDrawable(mDrawable2);
		
		commentsTextView.setTextColor(Color.parseColor(mainAct.getColors().getColor2()));
		// Shows a count of 0 until setCommentsContent replaces it with the real total.
		commentsTextView.setText(mainAct.getLang().comments+" (0)");
		
		dateView.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
		titleView.setTextColor(Color.parseColor(mainAct.getColors().getColorHeadline()));
		
		// A comments setting of "0" hides the comment header and list; the same test in the
		// article branch skips the comments request.
		if (mainAct.getSettings().settings.comments.equals("0")){
			commentsLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
		
		// getArguments is dereferenced directly, so the fragment must be created with an arguments
		// Bundle. A missing facebook_pos reads as 0, the Bundle.getInt default.
		contentId = getArguments().getString("com.nebelhorn.daltevel.args.extra_id");
		requestType = getArguments().getString("com.nebelhorn.daltevel.args.requesttype");
		String contentTitle = getArguments().getString("com.nebelhorn.daltevel.args.title");
		facebookPos = getArguments().getInt("com.nebelhorn.daltevel.args.facebook_pos");		
		String facebookContent = getArguments().getString("com.nebelhorn.daltevel.args.facebook_content");
		
		System.out.println("---------NH_SubFragment_Detail onViewCreated "+contentId+" -----------------------------------------");
		
		String headerImageUrl = getArguments().getString("com.nebelhorn.daltevel.args.imageurl");
		String postTitle = getArguments().getString("com.nebelhorn.daltevel.args.posttitle");
		String postDate = getArguments().getString("com.nebelhorn.daltevel.args.postdate");
		System.out.println("---------NH_SubFragment_Detail onViewCreated headerImageUrl"+headerImageUrl+" -----------------------------------------");
		System.out.println("---------NH_SubFragment_Detail onViewCreated postTitle"+postTitle+" -----------------------------------------");
		System.out.println("---------NH_SubFragment_Detail onViewCreated postDate"+postDate+" -----------------------------------------");
		
		setActionBarTitle(contentTitle);
		
		// null facebook content means an article; "" means load the social feed; any other value
		// is taken as feed JSON.
		if (facebookContent==null){
			Log.e(getClass().getName(), "-------------------------------------- loadcontent facebookContent == null ");
			
			// Pull-to-refresh is only wired on the article path; its listener is this fragment's
			// onRefreshStarted.
			mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
            // We can now setup PTR with it
			ActionBarPullToRefresh.from(getActivity())
	            // We require an Options instance to change the behavior during the
	            // pull-to-refresh cycle.
	            .options(Options.create()
	            	    // Here we make the refresh scroll distance to 75% of the refreshable view's height
	            	    .scrollDistance(.75f)
	            	    .headerTransformer(new NH_CustomisedHeaderTransformer())
	            	    .build())
	            .allChildrenArePullable()
	            // We set this fragment as the OnRefreshListener
	            .listener(this)
	            .setup(mPullToRefreshLayout);
			
			
			 // The cast relies on the transformer being the NH_CustomisedHeaderTransformer passed
			 // to Options above.
			 NH_CustomisedHeaderTransformer dht = (NH_CustomisedHeaderTransformer) mPullToRefreshLayout.getHeaderTransformer();
			 dht.setPullText(mainAct.getLang().pullToRefresh);
	         dht.setRefreshingText(mainAct.getLang().loading);
	         dht.setProgressBarColor(Color.parseColor(mainAct.getColors().getColor1()));
	         dht.setHeaderBackground(Color.parseColor(mainAct.getColors().getColor2()));
	         dht.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
			
			// The map needs both the server option equal to 1 and the static MainActivity flag.
			// setContent checks the same pair before it touches map, so map is set whenever
			// setContent uses it.
			if (mainAct.getSettingsServer().settings.options.map==1 && MainActivity.activate_Map){
				Log.e(getClass().getName(), "-------------------------------------- loadcontent init map ");
	        	MapsInitializer.initialize(mainAct.getApplicationContext());
	 		    mapView = ((MapView) view.findViewById(R.id.mapView));
	            mapView.onCreate(savedInstanceState);
	 	        map = mapView.getMap();
	        }
			
			// postDate holds seconds since the epoch, so it is multiplied by 1000 for Date. For
			// example, "1000" gives 1,000,000 ms, 16 min 40 s after the epoch, shown in the
			// default time zone. Long.parseLong throws on a non-numeric value.
			if (postDate!=null){
    			Date date = new Date(Long.parseLong(postDate)*1000L);
    			SimpleDateFormat df = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.GERMANY);
    			String reportDate = df.format(date);
    			dateView.setText(reportDate);
    		}
    		// A null title leaves the view untouched, while an empty one hides it.
    		if (postTitle!=null){
    			titleView.setText(postTitle);
				
				if(postTitle.equals("")){
					titleView.setVisibility(View.GONE);
				}
    		}
    		
    		// The header image from the arguments is shown only when the feature setting is "1"
    		// and the URL is non-empty; setContent can later load the article's own image into the
    		// same view.
    		if(mainAct.getSettings().settings.showFeatureImageInPost.equals("1")){
    			ImageLoader imageLoader = ImageLoader.getInstance();
    			if(headerImageUrl!=null && !headerImageUrl.equals("")){
    				imageView_header.setVisibility(View.VISIBLE);
    				imageLoader.displayImage(headerImageUrl, imageView_header);
    			}
    		}
			
			//load articleResult from cache
			File file = NH_ArticleRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId);
			NH_ArticleRequest articleRequest;
			
			// A cached article is shown at once and its timestamp goes into the request.
			// ArticleRequestListener only rewrites the cache and views when the reply reports
			// changes as "1".
			if ( file.exists() ){
	        	NH_ArticleResult articleResults = null;
	        	
	        	try {
		        	ObjectMapper mapper = new ObjectMapper();
		        	articleResults = mapper.readValue(file, NH_ArticleResult.class);
		        	System.out.println("-----------CACHE---------------"+mapper.writeValueAsString(articleResults)+"--------------------------");
		        	setContent(articleResults);
	        	}
	        	catch (JsonGenerationException e1) { e1.printStackTrace(); }
	        	catch (JsonMappingException e1) { e1.printStackTrace(); }
	        	catch (IOException e1) { e1.printStackTrace(); }
	        	
	        	// An unreadable cache file sends the reset timestamp, as if there were none.
	        	String timestamp = articleResults != null ? articleResults.article.timestamp : String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP);
	        	articleRequest = new NH_ArticleRequest(timestamp, contentId, requestType);
    			Log.e(getClass().getName(), NH_BackendSettings.ARTICLE.url(timestamp, contentId, requestType));
	        } 
	        else {
	        	articleRequest = new NH_ArticleRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId, requestType);
				Log.e(getClass().getName(), NH_BackendSettings.ARTICLE.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId, requestType));
	        }
			// RoboSpice returns the result stored under this cache key if it is younger than the
			// duration, and otherwise goes to the network; the listener fires either way.
			spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
					articleRequest, 
					articleRequest.createCacheKey(), 
					NH_BackendSettings.ARTICLE.cacheDuration(), 
					new ArticleRequestListener());
			fragmentPendingRequests.put(articleRequest, null);	
			
			
			//load HTML from cache
			File file3 = NH_ArticleHTMLContentRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId);
			
			// When cached HTML exists it is shown and no HTML request is made here. Fresh HTML
			// then comes only from ArticleRequestListener after a changed article, or from a
			// refresh or reload.
			if ( file3.exists() ){
	        	
	        	try {
	        		
	        		FileInputStream fin = new FileInputStream(file3);
    				BufferedReader reader = new BufferedReader(new InputStreamReader(fin)); 
        			StringBuilder sb = new StringBuilder(); 
        			String line = null; 
        			
        			// readLine strips line endings, so each line gets "\n" back; CRLF text comes
        			// out as LF, and the result always ends in a newline. The reader uses the
        			// platform default charset, as does the FileWriter that wrote the file.
        			while ((line = reader.readLine()) != null) { 
        				sb.append(line).append("\n"); 
        				
        			} 
        			
        			reader.close(); 
        			fin.close();
        			
        			String result = sb.toString();
        			
		        	System.out.println("-----------CACHE---------------"+result+"--------------------------");
		        	setHTMLContent(result);
		        	
	        	}
	        	catch (JsonGenerationException e1) { e1.printStackTrace(); }
	        	catch (JsonMappingException e1) { e1.printStackTrace(); }
	        	catch (IOException e1) { e1.printStackTrace(); }

	        } else {
	        	NH_ArticleHTMLContentRequest articleHTMLContentRequest = new NH_ArticleHTMLContentRequest(contentId, requestType);
				Log.e(getClass().getName(), NH_BackendSettings.ARTICLEHTMLCONTENT.url(contentId, requestType));
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
						articleHTMLContentRequest, 
						articleHTMLContentRequest.createCacheKey(), 
						NH_BackendSettings.ARTICLEHTMLCONTENT.cacheDuration(), 
						new ArticleHTMLContentRequestListener());
				fragmentPendingRequests.put(articleHTMLContentRequest, null);
	        }
			
			
			
	        // only if comments are enabled
			if (!mainAct.getSettings().settings.comments.equals("0")){
				
				//load comments from cache
		        File file2 = NH_CommentsRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId);
		        NH_CommentsRequest commentsRequest;
		        System.out.println("-----------NH_CommentsRequest-----------------------------------------");
		        if (file2.exists()){
		        	System.out.println("-----------file2.exists()-----------------------------------------");
		        	NH_CommentsResult commentsResults = null;
		        	
		        	try {
			        	ObjectMapper mapper = new ObjectMapper();
			        	commentsResults = mapper.readValue(file2, NH_CommentsResult.class);
			        	System.out.println("-----------CACHE---------------"+mapper.writeValueAsString(commentsResults)+"--------------------------");
			        	setCommentsContent(commentsResults);
		        	}
		        	catch (JsonGenerationException e1) { e1.printStackTrace(); }
		        	catch (JsonMappingException e1) { e1.printStackTrace(); }
		        	catch (IOException e1) { e1.printStackTrace(); }
		        	
		        	// The cached comments timestamp goes into the request so the server can answer
		        	// with changes other than "1" when nothing is new.
		        	String timestamp = commentsResults != null ? commentsResults.comments.timestamp : String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP);
		        	commentsRequest = new NH_CommentsRequest(timestamp, contentId);
	    			Log.e(getClass().getName(), NH_BackendSettings.COMMENTS.url(timestamp, contentId));
		        } else {
		        	commentsRequest = new NH_CommentsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId);
		        	Log.e(getClass().getName(), NH_BackendSettings.COMMENTS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId));
		        }
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
						commentsRequest, 
						commentsRequest.createCacheKey(), 
						NH_BackendSettings.COMMENTS.cacheDuration(), 
						new CommentsRequestListener());
				fragmentPendingRequests.put(commentsRequest, null);
			}
			
		} else if (facebookContent.equals("")){
			Log.e(getClass().getName(), "-------------------------------------- loadcontent facebookContent.equals('') ");
			commentsLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			
			//load facebookResult from cache
			File file = NH_FacebookRequest.getNHCacheFile(mainAct.getApplicationContext());
			NH_FacebookRequest facebookRequest;
			
			// Cached feed data is displayed immediately, but both branches send the reset
			// timestamp, so the feed request does not depend on what is cached.
			if ( file.exists() ){
	        	
	        	try {
		        	NH_FacebookResult facebookResults = null;
		        	ObjectMapper mapper = new ObjectMapper();
		        	facebookResults = mapper.readValue(file, NH_FacebookResult.class);
		        	
		        	System.out.println("-----------CACHE---------------"+mapper.writeValueAsString(facebookResults)+"--------------------------");
		        	setFacebookData(facebookResults, facebookPos);

	        	}
	        	catch (JsonGenerationException e1) { e1.printStackTrace(); }
	        	catch (JsonMappingException e1) { e1.printStackTrace(); }
	        	catch (IOException e1) { e1.printStackTrace(); }
	        	
	        	facebookRequest = new NH_FacebookRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
	        	Log.e(getClass().getName(), NH_BackendSettings.FACEBOOK.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
		        
	        } else {
	        	facebookRequest = new NH_FacebookRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
				Log.e(getClass().getName(), NH_BackendSettings.FACEBOOK.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
	        }
			spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
					facebookRequest, 
					facebookRequest.createCacheKey(), 
					NH_BackendSettings.FACEBOOK.cacheDuration(), 
					new FacebookRequestListener());
			fragmentPendingRequests.put(facebookRequest, null);
			
		} else {
			Log.e(getClass().getName(), "-------------------------------------- loadcontent else ");
			commentsLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			
			NH_FacebookResult facebookResults = null;
			ObjectMapper mapper = new ObjectMapper();
			
			try {
				facebookResults = mapper.readValue(facebookContent, NH_FacebookResult.class);
				System.out.println("--------------------------"+mapper.writeValueAsString(facebookResults)+"--------------------------");
				setFacebookData(facebookResults, facebookPos);
			}
			catch (JsonGenerationException e1) { e1.printStackTrace(); }
        	catch (JsonMappingException e1) { e1.printStackTrace(); }
        	catch (IOException e1) { e1.printStackTrace(); }
			
		}
	}
	

	@Override
	public String getFragmentTag() {
		return TAG;
	}
	
	/**
	 * Sends the article, HTML and comments requests with the reset timestamp and the same cache
	 * keys as init. Whether each goes to the network still depends on the cache age. The comments
	 * request is sent whatever the comments setting is.
	 */
	@Override
	public void reloadData() {
		Log.e(getClass().getName(), "-------------------------------------- reloadData: ");
		NH_ArticleRequest articleRequest = new NH_ArticleRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId, requestType);
		Log.e(getClass().getName(), NH_BackendSettings.ARTICLE.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId, requestType));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
				articleRequest, 
				articleRequest.createCacheKey(), 
				NH_BackendSettings.ARTICLE.cacheDuration(), 
				new ArticleRequestListener());
		fragmentPendingRequests.put(articleRequest, null);
		
		NH_ArticleHTMLContentRequest articleHTMLContentRequest = new NH_ArticleHTMLContentRequest(contentId, requestType);
		Log.e(getClass().getName(), NH_BackendSettings.ARTICLEHTMLCONTENT.url(contentId, requestType));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
				articleHTMLContentRequest, 
				articleHTMLContentRequest.createCacheKey(), 
				NH_BackendSettings.ARTICLEHTMLCONTENT.cacheDuration(), 
				new ArticleHTMLContentRequestListener());
		fragmentPendingRequests.put(articleHTMLContentRequest, null);
        
		NH_CommentsRequest commentsRequest = new NH_CommentsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId);
		Log.e(getClass().getName(), NH_BackendSettings.COMMENTS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
				commentsRequest, 
				commentsRequest.createCacheKey(), 
				NH_BackendSettings.COMMENTS.cacheDuration(), 
				new CommentsRequestListener());
		fragmentPendingRequests.put(commentsRequest, null);
	}
	
	
	/**
	 * Sends the same three requests as reloadData. setRefreshComplete runs right after they are
	 * queued, before any response arrives, so the refresh header closes immediately.
	 */
	@Override
	public void onRefreshStarted(View view) {
		
		Log.e(getClass().getName(), "-------------------------------------- onRefreshStarted: ");
		
		NH_ArticleRequest articleRequest = new NH_ArticleRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId, requestType);
		Log.e(getClass().getName(), NH_BackendSettings.ARTICLE.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId, requestType));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
				articleRequest, 
				articleRequest.createCacheKey(), 
				NH_BackendSettings.ARTICLE.cacheDuration(), 
				new ArticleRequestListener());
		fragmentPendingRequests.put(articleRequest, null);
		
		NH_ArticleHTMLContentRequest articleHTMLContentRequest = new NH_ArticleHTMLContentRequest(contentId, requestType);
		Log.e(getClass().getName(), NH_BackendSettings.ARTICLEHTMLCONTENT.url(contentId, requestType));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
				articleHTMLContentRequest, 
				articleHTMLContentRequest.createCacheKey(), 
				NH_BackendSettings.ARTICLEHTMLCONTENT.cacheDuration(), 
				new ArticleHTMLContentRequestListener());
		fragmentPendingRequests.put(articleHTMLContentRequest, null);
        
		NH_CommentsRequest commentsRequest = new NH_CommentsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId);
		Log.e(getClass().getName(), NH_BackendSettings.COMMENTS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), contentId));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
				commentsRequest, 
				commentsRequest.createCacheKey(), 
				NH_BackendSettings.COMMENTS.cacheDuration(), 
				new CommentsRequestListener());
		fragmentPendingRequests.put(commentsRequest, null);
		
		mPullToRefreshLayout.setRefreshComplete();
	}
	
	/**
	 * Handles the social feed response; of the failures, only a missing network shows a toast.
	 */
	private final class FacebookRequestListener implements RequestListener<NH_FacebookResult> {
    	
        @Override
        public void onRequestFailure(SpiceException spiceException) {
        	
            if (spiceException instanceof NoNetworkException) {
	        	Toast.makeText(getActivity(), mainAct.getLang().error, Toast.LENGTH_SHORT).show();
            }
            
        }

		@Override
		public void onRequestSuccess(NH_FacebookResult results) {
			
			//delete empty posts
         	if (results!=null){
         		
         		// Empty-message posts are removed before caching and display. j-- re-checks the
         		// index that the next item shifted into; with messages "", "", "a", index 0 is
         		// removed twice and "a" ends at index 0. facebookPos therefore indexes the
         		// filtered list, the same list that is written to the cache.
         		if (results.social.error.error_code==0){
	         		for (int j=0; j<results.items().size(); j++){
	         			if (results.items().get(j).message.equals("")){
	         				results.items().remove(j);
	         				j--;
	         			}
	         		}
	         		
	         		// The filtered result is saved so the cached feed read in init has the same
	         		// positions.
	         		File file = NH_FacebookRequest.getNHCacheFile(mainAct.getApplicationContext());
	        		
	        		try {
	    	        	ObjectMapper mapper = new ObjectMapper();
	    	        	mapper.writeValue(file, results);
	    	        	System.out.println("-----------LOADED---------------"+mapper.writeValueAsString(results)+"--------------------------");
	        		}
	        		catch (JsonGenerationException e) { e.printStackTrace(); }
	        		catch (JsonMappingException e)    { e.printStackTrace(); }
	        		catch (IOException e)             { e.printStackTrace(); }
	         		
	         		setFacebookData(results, facebookPos);
	        	} else{
	        		// A non-zero error code only shows a toast; the cache and views keep their
	        		// previous contents.
	        		Toast.makeText(mainAct, mainAct.getLang().error, Toast.LENGTH_SHORT).show();
               }
          	}
		}
    }
	
	/**
	 * Saves the raw HTML to its cache file, then displays it; display happens even when writing
	 * the file failed.
	 */
	private final class ArticleHTMLContentRequestListener implements RequestListener<String> {
    	
        @Override
        public void onRequestFailure(SpiceException spiceException) {
        	
            if (spiceException instanceof NoNetworkException) {
	        	Toast.makeText(getActivity(), mainAct.getLang().error, Toast.LENGTH_SHORT).show();
            }
            
        }

		@Override
		public void onRequestSuccess(String results) {
			
         	
         	File file = NH_ArticleHTMLContentRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId);
    		
    		
    		try {
    			// FileWriter uses the platform default charset, the same one the reader in init
    			// uses.
    			Writer writer = new BufferedWriter(new FileWriter(file));
    			writer.write(results);
                writer.close();
                System.out.println("-----------LOADED---------------"+results+"--------------------------");
    		}
    		catch (JsonGenerationException e) { e.printStackTrace(); }
    		catch (JsonMappingException e)    { e.printStackTrace(); }
    		catch (IOException e)             { e.printStackTrace(); }
         		
         	setHTMLContent(results);
		}
    }
	
	/**
	 * Acts only when the error code is 0 and changes is "1": it rewrites the cache, refreshes the
	 * views and then requests the HTML. In every other case the content already shown from cache
	 * stays.
	 */
	private final class ArticleRequestListener implements RequestListener<NH_ArticleResult> {
    	
        @Override
        public void onRequestFailure(SpiceException spiceException) {
        	
            if (spiceException instanceof NoNetworkException) {
	        	Toast.makeText(getActivity(), mainAct.getLang().error, Toast.LENGTH_SHORT).show();
            }
            
        }

		@Override
		public void onRequestSuccess(NH_ArticleResult results) {
			
			System.out.println("---------CommentsRequestListener article---onRequestSuccess-----------------------------------------");	
			
         	if (results!=null){
         		System.out.println("---------CommentsRequestListener article---"+results.article.error.error_code+"-----------------------------------------");
         		System.out.println("---------CommentsRequestListener article---"+results.article.error.error_message+"-----------------------------------------");
         		System.out.println("---------CommentsRequestListener article---"+results.article.changes+"-----------------------------------------");
         		if (results.article.error.error_code==0){
         			if (results.article.changes.equals("1")){

                 		File file = NH_ArticleRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId);
                  		
                  		try {
              	        	ObjectMapper mapper = new ObjectMapper();
              	        	mapper.writeValue(file, results);
              	        	System.out.println("-----------LOADED---------------"+mapper.writeValueAsString(results)+"--------------------------");
                  		}
                  		catch (JsonGenerationException e) { e.printStackTrace(); }
                  		catch (JsonMappingException e)    { e.printStackTrace(); }
                  		catch (IOException e)             { e.printStackTrace(); }
                  		
                  		setContent(results);
                   		
                   		// A changed article may have a changed body, so the HTML is fetched after
                   		// the article metadata; this is the only HTML request made when the HTML
                   		// file is already cached.
                   		NH_ArticleHTMLContentRequest articleHTMLContentRequest = new NH_ArticleHTMLContentRequest(contentId, requestType);
                		Log.e(getClass().getName(), NH_BackendSettings.ARTICLEHTMLCONTENT.url(contentId, requestType));
                		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
                				articleHTMLContentRequest, 
                				articleHTMLContentRequest.createCacheKey(), 
                				NH_BackendSettings.ARTICLEHTMLCONTENT.cacheDuration(), 
                				new ArticleHTMLContentRequestListener());
                		fragmentPendingRequests.put(articleHTMLContentRequest, null);
         			}
         		}
         	}
		}
    }
	
	/**
	 * Mirrors ArticleRequestListener for comments: cache and list are updated only for error code
	 * 0 with changes "1".
	 */
	private final class CommentsRequestListener implements RequestListener<NH_CommentsResult> {
    	
        @Override
        public void onRequestFailure(SpiceException spiceException) {
        	
            if (spiceException instanceof NoNetworkException) {
            	
            	System.out.println("-----------CommentsRequestListener---onRequestFailure--------------------------------------");
            	
	        	Toast.makeText(getActivity(), mainAct.getLang().error, Toast.LENGTH_SHORT).show();
            }
            
        }

		@Override
		public void onRequestSuccess(NH_CommentsResult results) {
			
			System.out.println("---------CommentsRequestListener---onRequestSuccess-----------------------------------------");	
			
         	if (results!=null){
         		System.out.println("---------CommentsRequestListener---"+results.comments.error.error_code+"-----------------------------------------");
         		System.out.println("---------CommentsRequestListener---"+results.comments.error.error_message+"-----------------------------------------");
         		System.out.println("---------CommentsRequestListener---"+results.comments.changes+"-----------------------------------------");
         		if (results.comments.error.error_code==0){
         			if (results.comments.changes.equals("1")){

                 		File file = NH_CommentsRequest.getNHCacheFile(mainAct.getApplicationContext(), contentId);
                  		
                  		try {
              	        	ObjectMapper mapper = new ObjectMapper();
              	        	mapper.writeValue(file, results);
              	        	System.out.println("-----------LOADED---------------"+mapper.writeValueAsString(results)+"--------------------------");
                  		}
                  		catch (JsonGenerationException e) { e.printStackTrace(); }
                  		catch (JsonMappingException e)    { e.printStackTrace(); }
                  		catch (IOException e)             { e.printStackTrace(); }
                  		
                 		setCommentsContent(results);
                   		
         			}
         		}
         	}
		}
    }

     
    /**
     * Fills the screen from the feed item at facebookPos. The title is the caption, or the name
     * when the caption is empty. The message is loaded as HTML with JavaScript enabled, and
     * htmlContent is updated so restartWebview replays it. facebookPos must be within the item
     * list, or get throws IndexOutOfBoundsException.
     */
    @SuppressLint("SetJavaScriptEnabled") private void setFacebookData(NH_FacebookResult results, int facebookPos) {
        
        String mime         = "text/html";
        String encoding     = "utf-8";
        String title;
        
        if (!results.items().get(facebookPos).caption.equals("")){
        	 title = results.items().get(facebookPos).caption;
        } else{
        	 title = results.items().get(facebookPos).name;
        }
        
        // The analytics screen name joins "Article_", the item id and the title; nothing is sent
        // when the tracker is null.
        Tracker ga_tracker = ((NH_Application) mainAct.getApplication()).getGA_Tracker();
		if (ga_tracker != null) {
			ga_tracker.setScreenName("Article_"+results.items().get(facebookPos).id+"_"+title);
			ga_tracker.set("platform", "android");
			ga_tracker.send(new HitBuilders.AppViewBuilder().build()); 
		}
		
		String reportDate = "";
		Date date;

		shareLink = results.items().get(facebookPos).link;
		
		try {
			// created_time is parsed as date, 'T', time and a general time zone. On a
			// ParseException reportDate stays "", so the date line shows empty rather than stale
			// text.
			date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.GERMANY).parse(results.items().get(facebookPos).created_time);
			SimpleDateFormat df = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.GERMANY);
			reportDate = df.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		dateView.setText(reportDate);
		titleView.setText(title);
		
		// An empty caption and name hide the title view; it is not made visible again here.
		if(title.equals("")){
			titleView.setVisibility(View.GONE);
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
        String photoUrl = results.items().get(facebookPos).picture;
        if(photoUrl!=null && !photoUrl.equals("")){
	        imageLoader.displayImage(photoUrl, imageView);
        }
		
        String html = results.items().get(facebookPos).message;
        
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowFileAccess(false);
        webview.setWebChromeClient(new WebChromeClient());
        // An empty WebViewClient makes links open inside this WebView instead of being handed to
        // another app.
        webview.setWebViewClient(new WebViewClient() {
		});
        
        htmlContent = html;
        
		webview.loadDataWithBaseURL(null, html, mime, encoding, null);

	}

	/**
	 * Fills the article views from a result; called with cached data in init and with fresh data
	 * from ArticleRequestListener.
	 */
	private void setContent(NH_ArticleResult results) {
	   
		Log.e(getClass().getName(), "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!setContent Webview!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		//für GA
        Tracker ga_tracker = ((NH_Application) mainAct.getApplication()).getGA_Tracker();
		if (ga_tracker != null) {
			Log.e(getClass().getName(), "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!sending Google Analytics!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			// The analytics screen name joins "Article_", the article id and the title; it is
			// skipped when the application has no tracker.
			ga_tracker.setScreenName("Article_"+results.article.id+"_"+results.article.title);
			ga_tracker.set("platform", "android");
			ga_tracker.send(new HitBuilders.AppViewBuilder().build()); 
		}
		
		Date date;
		shareLink = results.article.sharelink;	
		
		// publish_timestamp "0" means no publish time, so the article timestamp is used instead;
		// both are seconds and are multiplied by 1000.
		if(!results.article.publish_timestamp.equals("0")){
			 date = new Date(Long.parseLong(results.article.publish_timestamp)*1000L);
		} else{
			 date = new Date(Long.parseLong(results.article.timestamp)*1000L); 
		}
		SimpleDateFormat df = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.GERMANY);
		String reportDate = df.format(date);
		dateView.setText(reportDate);
		titleView.setText(results.article.title);

		if(mainAct.getSettings().settings.showFeatureImageInPost.equals("1")){
			ImageLoader imageLoader = ImageLoader.getInstance();
			String photoUrl = results.article.img.src;
			if(photoUrl!=null && !photoUrl.equals("")){
				imageView_header.setVisibility(View.VISIBLE);
				imageLoader.displayImage(photoUrl, imageView_header);
			}
		}        
        
		//google map
		if (mainAct.getSettingsServer().settings.options.map==1 && MainActivity.activate_Map){
			// Location "1" enables the my-location layer on map; map is set here because init
			// checked the same two map conditions.
			if (results.article.location.equals("1")){
		        map.setMyLocationEnabled(true);
		        float lat;
		        float lng = 0;
		        
			        // If either coordinate fails to parse, lat becomes 0, and lng is also 0 when
			        // its own parse is the one that failed. Either zero skips the marker. For
			        // example, lat "47.5" with lng "" gives lat 0 and no map.
			        try {
			        	lat = Float.parseFloat(results.article.location_info.lat);
			            lng = Float.parseFloat(results.article.location_info.lng);
			        } catch(NumberFormatException nfe){
			        	lat = 0;
			        }
			        
			        Log.e(getClass().getName(), "-------------------------------------- lat "+lat);
			        Log.e(getClass().getName(), "-------------------------------------- lng "+lng);
			        
			        if(lat!=0 && lng!=0){
				        separator1.setVisibility(View.VISIBLE);
				        mapView_framelayout.setVisibility(View.VISIBLE);
				        // Previous markers are cleared first, so a refresh does not add a second
				        // pin; the camera then animates to zoom level 15 on the marker.
				        map.clear();
				        BitmapDescriptor needleIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED); 
					    Marker markerLocation = map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(results.article.location_info.title).snippet(results.article.location_info.address).icon(needleIcon));
					    LatLngBounds.Builder zoomBuilder = new LatLngBounds.Builder();
					    zoomBuilder.include(markerLocation.getPosition());   	
					    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(markerLocation.getPosition(), 15);	    
					    map.animateCamera(cu);
		        	}
			}
		}
   }
	
	/**
	 * Loads article HTML with JavaScript and plugins on and installs a ChromeClient so embedded
	 * video can go full screen; htmlContent is updated for restartWebview.
	 */
	@SuppressLint("SetJavaScriptEnabled") private void setHTMLContent(String content) {
        
		Log.e(getClass().getName(), "NH_SubFragment_Detail - setHTMLContent");
		
        String mime         = "text/html";
        String encoding     = "UTF-8";
        
        WebSettings webSettings = webview.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName(encoding);
        
        myChromeClient = new ChromeClient();
        webview.setWebChromeClient(myChromeClient);
        
        htmlContent = content;
        
		webview.loadDataWithBaseURL(null, content, mime, encoding, null);

	}
	
	 /**
	  * Moves the WebView's full-screen video view into target_videoView and hides the scroll view,
	  * and reverses this when the WebView or hideFullscreenVideoView asks.
	  */
	 public class ChromeClient extends WebChromeClient {
	         private CustomViewCallback mCustomViewCallback;

	         @Override
	         public void onShowCustomView(View view, CustomViewCallback callback) {
	        	 
	             // The callback is kept so onHideCustomView can tell the WebView that its custom
	             // view has been taken down.
	             mCustomViewCallback = callback;

	             target_videoView.addView(view);
	             mCustomVideoView = view;
	             scrollView.setVisibility(View.GONE);
	             target_videoView.setVisibility(View.VISIBLE);
	             target_videoView.bringToFront();
	         }

	         @Override
	         public void onHideCustomView() {
	        	 
	             // Returns early when nothing is shown, so a repeated hide does not reach the
	             // callback or remove a view twice.
	             if (mCustomVideoView == null) {
	                 return;
	             }

	             mCustomVideoView.setVisibility(View.GONE);
	             target_videoView.removeView(mCustomVideoView);
	             mCustomVideoView = null;
	             target_videoView.setVisibility(View.GONE);
	             // The WebView is told only after the view has left the container, and the article
	             // scroll view comes back last.
	             mCustomViewCallback.onCustomViewHidden();
	             scrollView.setVisibility(View.VISIBLE);
	         }
	     }
	
	 /**
	  * Returns true only if a full-screen video was showing and has now been closed. When
	  * mCustomVideoView is set, it came from a ChromeClient, which setHTMLContent stores in
	  * myChromeClient.
	  */
	 public boolean hideFullscreenVideoView(){
		 boolean success = false;
		 if (mCustomVideoView != null) {
		     myChromeClient.onHideCustomView();
		     success = true;
		 }
		 return success;
	 }
		 
	/**
	 * Turns a comments result into expandable groups keyed by list position, with replies as
	 * subitems. It counts top-level comments and replies together: two comments, one with three
	 * replies, shows a count of 5. It also stores the request token that the comment dialogs need.
	 */
	private void setCommentsContent(NH_CommentsResult results) {
		
    	requestToken = results.comments.request_token;
       	int commentsCount = 0;
		
        SparseArray<NH_Comments_ExpandableGroup> groups = new SparseArray<NH_Comments_ExpandableGroup>();
    
        // Put all the posts collected into a model object.
        // Once done, populate the SparseArray.
        for (int i = 0; i < results.items().size(); i++) {
        	
        	NH_Comments_ExpandableGroup group = new NH_Comments_ExpandableGroup(
    						results.items().get(i).id,    	
    						results.items().get(i).parent_id, 
    						results.items().get(i).text, 
    						results.items().get(i).timestamp, 
    						results.items().get(i).datum, 
    						results.items().get(i).author.name, 
    						results.items().get(i).author.id, 
    						results.items().get(i).author.email, 
    						results.items().get(i).author.img);
        	commentsCount++;
        	
        	// Replies are read through results.subItems(i) only when the item's subitems list is
        	// non-null.
        	if (results.items().get(i).subitems!=null){
	        	for (NH_CommentsResult.ContentItem item : results.subItems(i)) {
	        		
	        		group.subitems.add(new NH_Comments_ExpandableGroup(
	        				item.id, 
	        				item.parent_id, 
	        				item.text, 
	        				item.timestamp, 
	        				item.datum, 
	        				item.author.name, 
	        				item.author.id, 
	        				item.author.email, 
	        				item.author.img));
	        		commentsCount++;
	        	}
        	}
        	
            groups.append(i, group);
    
        }
		
		commentsTextView.setText(mainAct.getLang().comments+" ("+commentsCount+")");
		// Opens the add-comment dialog for the article with the current token. The WebView is then
		// blanked and reloaded so media playing behind the dialog stops.
		commentButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				//show comment dialog
				Log.e(getClass().getName(), "-------------------------------------- commentButton");
				
				FragmentManager fm = mainAct.getFragmentManager();
		     	NH_DialogFragment_AddComment addCommentDialog = new NH_DialogFragment_AddComment();
		     	Bundle args = new Bundle();
		     	args.putString("com.nebelhorn.daltevel.args.comments_article_id", contentId);
		     	args.putString("com.nebelhorn.daltevel.args.comments_request_token", requestToken);
		     	addCommentDialog.setArguments(args);
		     	addCommentDialog.show(fm, "com.nebelhorn.daltevel.NH_DialogFragment_AddComment");
		     	
		     	stopWebview();
				restartWebview();
		     	}
		    });
        
		//custom list view with expandable support        
        NH_Comments_ExpandableAdapter adapter = new NH_Comments_ExpandableAdapter(getActivity(), groups, mainAct, NH_SubFragment_Detail.this);
        listView.setAdapter(adapter);
        listView.setExpanded(true);
        
        //expand all
        int count = adapter.getGroupCount();
        // Positions 1 to count minus one give indices 0 to count-1, so every group is expanded.
        for (int position = 1; position <= count; position++)
                listView.expandGroup(position - 1);
        
	}
	

	
	/**
	 * Null until setContent or setFacebookData has run.
	 */
	public String getShareLink() {
		return shareLink;
		
	}
	
	/**
	 * Same as the comment button, plus the comment id, so the dialog replies to that comment; the
	 * WebView is then blanked and reloaded in the same way.
	 */
	public void answerCommentIsClicked(String commentID){
		
		FragmentManager fm = mainAct.getFragmentManager();
     	NH_DialogFragment_AddComment addCommentDialog = new NH_DialogFragment_AddComment();
     	Bundle args = new Bundle();
     	args.putString("com.nebelhorn.daltevel.args.comments_article_id", contentId);
     	args.putString("com.nebelhorn.daltevel.args.comments_id", commentID);
     	args.putString("com.nebelhorn.daltevel.args.comments_request_token", requestToken);
     	addCommentDialog.setArguments(args);
     	addCommentDialog.show(fm, "com.nebelhorn.daltevel.NH_DialogFragment_AddComment");
     	
     	stopWebview();
		restartWebview();
	}
	
}
