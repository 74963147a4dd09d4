/*
 * Runs the whole app in one activity. At start it applies JSON cached on disk and shows the home
 * fragment as soon as every required piece of data is local. It also sends RoboSpice requests that
 * refresh each piece; their listeners save the reply, update fields in memory and re-check whether
 * home can be shown. Navigation runs through switchToContent, which swaps fragments in the content
 * frame and manages the back stack, the drawer icon and interstitial ads. Server settings decide
 * whether the app may run, which menu items, categories and home tiles survive filtering, and
 * which AdMob or Ebuzzing ads appear. Push tags are rebuilt from settings and categories and
 * passed to PushManager.
 */
package com.daltevel.laagersv03;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daltevel.laagersv03.Requests.NH_ArticleRequest;
import com.daltevel.laagersv03.Requests.NH_ArticlesRequest;
import com.daltevel.laagersv03.Requests.NH_Cache;
import com.daltevel.laagersv03.Requests.NH_CategoriesRequest;
import com.daltevel.laagersv03.Requests.NH_EventsRequest;
import com.daltevel.laagersv03.Requests.NH_FacebookRequest;
import com.daltevel.laagersv03.Requests.NH_HomePresetsRequest;
import com.daltevel.laagersv03.Requests.NH_LocationsRequest;
import com.daltevel.laagersv03.Requests.NH_MostPopularRequest;
import com.daltevel.laagersv03.Requests.NH_RecentRequest;
import com.daltevel.laagersv03.Requests.NH_SettingsRequest;
import com.daltevel.laagersv03.Requests.NH_SettingsServer_SettingsRequest;
import com.daltevel.laagersv03.Requests.NH_SettingsServer_TooltipRequest;
import com.daltevel.laagersv03.Requests.NH_TeaserRequest;
import com.daltevel.laagersv03.Results.NH_ArticleResult;
import com.daltevel.laagersv03.Results.NH_ArticlesResult;
import com.daltevel.laagersv03.Results.NH_CategoriesResult;
import com.daltevel.laagersv03.Results.NH_EventsResult;
import com.daltevel.laagersv03.Results.NH_FacebookResult;
import com.daltevel.laagersv03.Results.NH_HomePresetsResult;
import com.daltevel.laagersv03.Results.NH_LocationsResult;
import com.daltevel.laagersv03.Results.NH_MostPopularResult;
import com.daltevel.laagersv03.Results.NH_SettingsResult;
import com.daltevel.laagersv03.Results.NH_SettingsServer_SettingsResult;
import com.daltevel.laagersv03.Results.NH_SettingsServer_TooltipResult;
import com.daltevel.laagersv03.Results.NH_TeaserResult;
import com.daltevel.laagersv03.Results.NH_language;
import com.daltevel.laagersv03.adapters.NH_DrawerMenuAdapter;
import com.daltevel.laagersv03.settings_utils.NH_BackendSettings;
import com.daltevel.laagersv03.settings_utils.NH_FragmentUtil;
import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;
import com.daltevel.laagersv03.settings_utils.NH_JsonSpiceService;
import com.daltevel.laagersv03.settings_utils.NH_Settings_Colors;
import com.ebuzzing.sdk.interfaces.EbzBanner;
import com.ebuzzing.sdk.interfaces.EbzError;
import com.ebuzzing.sdk.interfaces.EbzInterstitial;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.MapFragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestStatus;
import com.octo.android.robospice.request.listener.SpiceServiceListener;
import com.octo.android.robospice.request.simple.BitmapRequest;
import com.urbanairship.push.PushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ly.count.android.api.Countly;

import org.askerov.dynamicgrid.DynamicGridView;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import roboguice.util.temp.Ln;

/**
 * All instance state is shared between the loading pass in onResume and the RoboSpice listener
 * classes at the end. RoboSpice delivers listener callbacks on the main thread, so these fields
 * are only touched from that thread. Many of the listener flags below only make sense when read
 * together with the start check in showFirstFragment.
 */
public class MainActivity extends ActionBarActivity {
    // ---------------- AdvertisingEnum ----------------
	public enum NH_AdvertisingEnum {
		/**
		 * Tells setInterstitialTimer which network's "timer fired" flag to set. Only ADMOB is
		 * compared there, so any other value sets the Ebuzzing flag.
		 */
		ADMOB("admob"), EBUZZING("ebuzzing");

		private String value;

		/**
		 * Constructor for enum.
		 * 
		 * @param value
		 *            String name of enum.
		 */
		private NH_AdvertisingEnum(String value) {
			this.value = value;
		}

		/**
		 * Get value of enum.
		 * 
		 * @return String value of enum.
		 */
		public String getValue() {
			return value;
		}
	}
	
	
	// ---------------- Settings ----------------
	public static final int UPDATE_INTERVAL = 300000;
	public static final int TEASER_CHANGEPAGE_INTERVAL = 5000;

	/**
	 * When true, onCreate compares the stored versionCode with the installed one. On a change it
	 * resets the backend URL, wipes every cache except the home presets and stores the new code,
	 * so the wipe runs once per update.
	 */
	public static boolean deleteCache = true;

	/**
	 * Feature switches read in this class. ChangeBackendUrl sends onCreate to the URL-entry
	 * activity when no URL is stored. Login only logs. Facebook, Map and Events, when false, let
	 * deleteForbiddenServerSettingsItems drop those item types. Tooltips lets a missing tooltip
	 * cache trigger a request. AdMob, Ebuzzing and Countly gate their SDK calls.
	 */
	public static boolean activate_ChangeBackendUrl = false;
	public static boolean activate_Login = false;
	public static boolean activate_Facebook = true;
	public static boolean activate_Map = true;
	public static boolean activate_Events = true;
	public static boolean activate_Tooltips = false;
	public static boolean activate_AdMob = true;
	public static boolean activate_Ebuzzing = true;
	public static boolean activate_Countly = true;

	/**
	 * Adds a push-center entry at the end of the drawer menu, both in setContent and in
	 * setSettingsServer_MenuItems.
	 */
	public static boolean activate_PushCenter = false;
	
	
	// ---------------- Attributes ----------------
    private Context context;
	/**
	 * Holds the same object as this. It is assigned in onCreate and used by helpers and listener
	 * classes that need the activity or its getters.
	 */
	private MainActivity mainAct;
	private NH_DrawerMenuAdapter menuAdapter;
	private DrawerLayout mDrawerLayout;
	private ObjectMapper mapper;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private ProgressBar mProgressBar;
	/**
	 * The fragment last chosen by switchToContent or found by detectCurrentFragment. Listeners
	 * test its type to decide whether to refresh the home grid. It is not updated when the back
	 * stack is popped, only when one of those two methods runs.
	 */
	protected Fragment targetFragment;

	/**
	 * True from onCreate until showFirstFragment first displays home. While it is true, listeners
	 * test the start conditions; once it is false, every listener reply goes to the reload
	 * bookkeeping instead.
	 */
	private boolean firstLoad_flag = false;
	/**
	 * Each flag is true when its data set is available locally for the first display.
	 * loadSettingsFiles and loadDataFiles lower a flag when its cache file is missing or
	 * unreadable, and the matching listener raises it after saving a reply. showFirstFragment
	 * checks the six content flags; the listeners also require both server-settings flags.
	 */
	private boolean requiredStartDataIsLocal_ServerSettings = true;
	private boolean requiredStartDataIsLocal_ServerSettingsTooltips = true;
	private boolean requiredStartDataIsLocal_Settings = true;
	private boolean requiredStartDataIsLocal_Categories = true;
	private boolean requiredStartDataIsLocal_HomePresets = true;
	private boolean requiredStartDataIsLocal_Teaser = true;
	private boolean requiredStartDataIsLocal_MostPopular = true;
	private boolean requiredStartDataIsLocal_Recent = true;

	/**
	 * After the first display, each refresh listener sets its own flag. When all five are true
	 * they are cleared together and a home grid that is the target fragment reloads, so one grid
	 * refresh follows a full round of replies.
	 */
	private boolean reloadFinished_Settings = false;
	private boolean reloadFinished_Categories = false;
	private boolean reloadFinished_Teaser = false;
	private boolean reloadFinished_MostPopular = false;
	private boolean reloadFinished_Recent = false;

	/**
	 * Blocking "please wait" dialog. The first loading step that finds a cache file missing opens
	 * it, and later steps reuse it through their null checks. The spice service listener dismisses
	 * it when a request completes.
	 */
	ProgressDialog dialog = null;

	/**
	 * Logo bitmap taken from the cached PNG in setContent or delivered by BitmapRequestListener;
	 * it is null until one of them runs.
	 */
	private Bitmap logoImage = null;
	/**
	 * Default palette until setContent builds one from the colours in the settings reply.
	 */
	private NH_Settings_Colors colors = new NH_Settings_Colors();

	/**
	 * Bound to NH_JsonSpiceService. It is started in onStart and stopped in onStop, and requests
	 * need a started manager, so they are only issued between the two. Fragments reach it through
	 * getSpiceManager.
	 */
	protected SpiceManager spiceManager = new SpiceManager(
			NH_JsonSpiceService.class);

	/**
	 * Name of the logo copy inside the cache directory's nh_cache folder. BitmapRequestListener
	 * writes it and setContent decodes it on the next start.
	 */
	private String logo_filename = "logo.png";

	/**
	 * Parsed replies currently in use. Each one is first filled from its cache file and replaced
	 * when a listener receives a reply marked as changed. The getters further down hand out empty
	 * defaults while any of them is null.
	 */
	private NH_SettingsResult settingsJson = null;
	private NH_CategoriesResult categoriesJson = null;
	private NH_SettingsServer_SettingsResult settingsServerResults = null;
	private NH_SettingsServer_TooltipResult settingsServerTooltipsResults = null;
	private NH_HomePresetsResult homePresetsResults = null;

	/**
	 * Index of the home tile whose refresh request is in flight. updateHomePresets walks it from 0
	 * to the list size, one request at a time, and the tile listeners advance it.
	 */
	private int homePresetsResult_UpdateCounter = 0;

	/**
	 * Ids and type taken from a push intent's extras. openPushArticleView reads index 1 of the id
	 * array and then clears both fields.
	 */
	private int[] pushIDsArray = null;
	private String pushRequestType = null;
	
	/**
	 * Default UI strings. setContent replaces them with the lang_array from the settings reply.
	 */
	private NH_language lang = new NH_language();

	/**
	 * The AdMob banner and interstitial are each created once. The interval is stored in
	 * milliseconds, and the fired flag turns true when the timer elapses, allowing one
	 * interstitial at the next navigation.
	 */
	private AdView admob_banner_adView = null;
	private InterstitialAd admobInterstitial = null;
	private int admobInterstitialIntervall = 0;
    private boolean admobInterstitialTimerFired = false;
	
	/**
	 * Ebuzzing counterparts of the AdMob fields, with the same interval and fired-flag rules.
	 */
	private EbzBanner mEbzBanner = null;
	private EbzInterstitial mEbzInterstitial = null;
	private int mEbzInterstitialIntervall = 0;
    private boolean mEbzInterstitialTimerFired = false;

	/**
	 * Created together with the activity on the main thread, so posted runnables run on the main
	 * looper. It shows scan results from onActivityResult.
	 */
	private Handler handler = new Handler();

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState Bundle.
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e(this.getClass().getName(), "MainActivity - onCreate");

		setContentView(R.layout.activity_main);

		//Handling of different version
		SharedPreferences settings = getSharedPreferences(
				"NH_DaltevelPrefs", Context.MODE_PRIVATE);

		int versionNumber = 0;
		versionNumber = settings.getInt("versionNumber", 0);

		// A stored 0 means no version has been recorded yet, as on a fresh install. The installed
		// versionCode is saved now, so the deleteCache check further down sees equal numbers and
		// keeps the cache. Example: a fresh install of code 12 stores 12, and the later comparison
		// 12 == 12 wipes nothing.
		if(versionNumber == 0){
			PackageInfo pinfo = null;
			try {
				pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e2) {
				e2.printStackTrace();
			}
			int new_versionNumber = pinfo.versionCode;

			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("versionNumber", new_versionNumber);
			editor.commit();
		}
		// This logs the value read before any write, so a fresh install logs 0.
		Log.e(this.getClass().getName(), "versionNumber: " + versionNumber);

		// With URL switching enabled and no backend URL stored, the URL-entry activity is started.
		// NEW_TASK is required because the start goes through the application context. This
		// activity goes on with its own onCreate in either case.
		if (activate_ChangeBackendUrl) {
			if (getBackendUrl().equals("")) {
				Log.e(this.getClass().getName(),
						"+++++++++++++++++++++++++++++++ goto changebackendurl ++++++++++++++++++++++++++++++");
				Intent launch = new Intent(Intent.ACTION_MAIN);
				launch.setClass(getApplicationContext(),
						NH_Activity_ChangeBackendUrl.class);
				launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getApplicationContext().startActivity(launch);
			}
		}

		if (activate_Login) {
			Log.e(this.getClass().getName(),
					"+++++++++++++++++++++++++++++++ goto Login ++++++++++++++++++++++++++++++");
		}

		// Arms the one-time start check; showFirstFragment clears it after the first home display.
		firstLoad_flag = true;

		mainAct = this;

		// Initialisierung
		context = getApplicationContext();

		// One mapper serves almost every cache read and write in this class.
		mapper = new ObjectMapper();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// Drawer clicks are turned into switchToContent calls by the listener built in
		// initDrawerItemClickListener.
		mDrawerList.setOnItemClickListener(initDrawerItemClickListener());

		// The home icon acts as the drawer or back button. onOptionsItemSelected hands its clicks
		// to the toggle created next.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Drawer Hamburger-Icon
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer_blank, R.string.drawer_open,
				R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		/**
		 * Handle popbackstack of fragments.
		 */
		getFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {
					@Override
					public void onBackStackChanged() {
						Log.e(this.getClass().getName(),
								"MainActivity - getFragmentManager().addOnBackStackChangedListener");
						// An empty back stack means a top-level fragment is showing, so the
						// hamburger icon returns. Any entry means a detail fragment is showing, so
						// the back arrow is set.
						int backCount = getFragmentManager()
								.getBackStackEntryCount();

						if (backCount == 0)
							setActionbarMenueOrBackButtonImage(true);
						else
							setActionbarMenueOrBackButtonImage(false);
					}
				});

		// Initialises backend settings before any request is built. It is run again further down
		// after the backend URL is rewritten.
		NH_BackendSettings.init(this);

		// The cache wipe depends on the stored code differing from the installed one. Example:
		// stored 12 and installed 13 after an update triggers it; equal codes skip it.
		if (deleteCache) {

			PackageInfo pinfo = null;
			try {
				pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e3) {
				e3.printStackTrace();
			}

			if (pinfo != null) {
				int new_versionNumber = pinfo.versionCode;
				int old_versionNumber = settings.getInt("versionNumber", 0);

				if (new_versionNumber != old_versionNumber) {

					Log.e(this.getClass().getName(),
							"------ Delete Cache New Version ------");
					if (!"http://www.club-app.example".equals("")) {
						// On a version change the stored backend URL is reset to the built-in one,
						// which also clears the stored push ids. NH_BackendSettings is then
						// initialised again after the save.
						saveNewBackendUrl("http://www.club-app.example");
						NH_BackendSettings.init(this);
					}
					// Home presets are kept across the wipe so the user's tiles survive an update.
					deleteCacheWithoutHomePresets();

					// Storing the new code makes the wipe happen only once for this version.
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("versionNumber", new_versionNumber);
					editor.commit();

				}
			}
		}
	}

    /**
     * Pause adMob banner.
     */
	public void onPause() {
	    // The banner is paused with the activity and resumed again in onResume.
	    if (admob_banner_adView != null) {
	    	admob_banner_adView.pause();
	    }
	    super.onPause();
	}

    /**
     * Destroy adMob banner.
     */
	public void onDestroy() {
	    // Releases the banner before the activity is destroyed.
	    if (admob_banner_adView != null) {
	    	admob_banner_adView.destroy();
	    }
	    super.onDestroy();
	}

	/**
	 * The spice manager is started here, before onResume issues requests. initSpiceManager then
	 * registers the listener that drives the progress bar and dismisses the loading dialog. The
	 * Countly session opened here is closed in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.e(this.getClass().getName(), "MainActivity - onStart");
		
		// start spiceManager
		spiceManager.start(this);
		initSpiceManager();
		
		// start countly
		if (activate_Countly) {
			Countly.sharedInstance().onStart();
		}
	}

	/**
	 * Pending requests are cancelled and the manager is told to stop. onStart restarts it, and the
	 * next onResume issues fresh requests.
	 */
	@Override
	protected void onStop() {
		Log.e(this.getClass().getName(), "MainActivity - onStop");
		
		//stop spiceManager
		spiceManager.cancelAllRequests();
		spiceManager.shouldStop();
		
		// stop countly
		if (activate_Countly) {
			Countly.sharedInstance().onStop();
		}

		super.onStop();
	}
	
	protected void onResume() {
		super.onResume();
        Log.e(this.getClass().getName(), "MainActivity - onResume");

		if (admob_banner_adView != null)
			admob_banner_adView.resume();

		// Handle url from other app
		Uri startUri = getIntent().getData();
		// A launch URI whose url query parameter is non-empty switches the backend. The URL is
		// saved, all caches are wiped and the activity restarts, and the return skips the loading
		// below for this instance.
		if (startUri != null) {
			String startUrlString = startUri.getQueryParameter("url");
			if(startUrlString != null && !startUrlString.equals("")){
				saveNewBackendUrl(startUrlString);
				deleteCacheAndRestartApp();
				return;
			}
		}
		Log.e(this.getClass().getName(), "MainActivity - getBackendUrl " + getBackendUrl());
		
		// Loading runs only once a backend URL is stored, and never in the URL-entry activity,
		// which inherits this onResume. Settings load first because loadDataFiles reads
		// homescreentype from them. showFirstFragment then shows home at once if everything was
		// cached, and setPushTags needs settings and categories in memory.
		if(!getBackendUrl().equals("") && !(this instanceof NH_Activity_ChangeBackendUrl)){
			loadSettingsFiles();
			loadDataFiles();
			showFirstFragment();
			setPushTags();
		}
	}

	@SuppressLint("DefaultLocale")
	private void saveNewBackendUrl(String backendUrl) {
		Log.e(this.getClass().getName(), "backendUrl " + backendUrl);

		if (!backendUrl.toLowerCase().startsWith("http://") && !backendUrl.toLowerCase().startsWith("https://")) {
			backendUrl = "http://" + backendUrl;
		}
		Log.e(this.getClass().getName(), "saveNewBackendUrl backendUrl "
				+ backendUrl);

		SharedPreferences settings = getSharedPreferences(
				"NH_DaltevelPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("backendUrl", backendUrl);
		editor.putString("pushIDs", "");
		editor.commit();
	}

	/**
	 * Returns the stored backend URL. An empty string means none has been set, and onCreate and
	 * onResume treat it as not configured.
	 */
	private String getBackendUrl() {

		SharedPreferences settings = getSharedPreferences(
				"NH_DaltevelPrefs", Context.MODE_PRIVATE);

		String backendUrl = settings.getString("backendUrl", "");
		Log.e(this.getClass().getName(), "getBackendUrl backendUrl "
				+ backendUrl);

		return backendUrl;
	}
	
	/**
	 * Wipes all caches, home presets included, and relaunches this activity. CLEAR_TOP without
	 * SINGLE_TOP finishes an existing instance in the task and creates a new one, so onCreate runs
	 * again against the new URL with nothing cached.
	 */
	private void deleteCacheAndRestartApp() {
		deleteCache();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.setClass(getApplicationContext(), MainActivity.class);
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplicationContext().startActivity(launch);		
	}

	/**
	 * Opens article view on push intent.
	 */
	private void openPushArticleView() {
		Log.e(this.getClass().getName(), "switchToContent openPushArticleView");
		// The extras come from the intent that launched the activity after a push. Index 1 of the
		// id array is passed on as the article id, so the array must hold at least two elements.
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			Log.e(this.getClass().getName(), "MainActivity - extras != null");
			pushIDsArray = extras.getIntArray(IntentReceiver.PUSH_EXTRA_IDS);
			pushRequestType = extras.getString(IntentReceiver.PUSH_EXTRA_TYPE, "");
		}

		// This only acts while ids are pending. Afterwards they are cleared and the extras
		// removed, so a later onResume, which sees the same getIntent(), does not open the article
		// again.
		if(pushIDsArray != null){

            Log.e(this.getClass().getName(), "MainActivity - PUSH - onResume");

			if (activate_Countly) {
				Countly.sharedInstance().recordEvent("push opened", 1);
			}
			
			Bundle args = new Bundle();
			args.putString("com.nebelhorn.daltevel.args.extra_id", String.valueOf(pushIDsArray[1]));
			args.putString("com.nebelhorn.daltevel.args.requesttype", pushRequestType);
            // Opens the article over the home screen without popping the back stack. showPush is
            // false here, so this call cannot recurse.
            switchToContent(NH_InternalLinkEnum.ARTICLE, args, null, false);
			pushIDsArray = null;
			getIntent().removeExtra(IntentReceiver.PUSH_EXTRA_IDS);
			getIntent().removeExtra(IntentReceiver.PUSH_EXTRA_TYPE);
		}
	}

	/**
	 * Delete the cache.
	 */
	private void deleteCache() {
		// Clears both the RoboSpice cache and the NH_Cache directory. The next onResume then finds
		// no cache files and requests everything again.
		Log.e(this.getClass().getName(), "deleteCache");
		spiceManager.removeAllDataFromCache();
		deleteFiles(NH_Cache.getNHCache_Path(context));
	}

	/**
	 * Delete cache without the local homepresets.json.
	 */
	private void deleteCacheWithoutHomePresets() {
		Log.e(this.getClass().getName(), "deleteCacheWithoutHomePresets");
		// Reads the current home presets before the wipe and writes them back afterwards. If the
		// file is missing or does not parse, results stays null and nothing is restored, so the
		// presets are requested again on the next load.
		NH_HomePresetsResult results = null;

		File file = NH_HomePresetsRequest.getNHCacheFile(getApplicationContext());

		if (file.exists()) {
			try {
				results = mapper.readValue(file, NH_HomePresetsResult.class);
			} catch (JsonGenerationException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		deleteCache();
		if (results != null) {
            try {
            	file = NH_HomePresetsRequest.getNHCacheFile(getApplicationContext());
				mapper.writeValue(file, results);
				System.out.println("-----------SAVE HOMEPRESETS deleteCacheWithoutHomePresets---------------" + mapper.writeValueAsString(results) + "--------------------------");
			} catch (JsonGenerationException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Load data from local json files.
	 */
	private void loadSettingsFiles() {
		// Handles three settings sources in turn: tooltips, server settings and app settings. Each
		// section applies its cached copy if it parses; otherwise it lowers its flag and opens the
		// wait dialog. It then asks RoboSpice for the data, which comes from the RoboSpice cache
		// unless it is older than the duration from NH_BackendSettings.
		Log.e(this.getClass().getName(), "MainActivity -  loadSettingsFiles");
		
		File file;
		NH_SettingsServer_TooltipResult results = null;
		file = NH_SettingsServer_TooltipRequest.getNHCacheFile(getApplicationContext());
		// Tooltips are requested only in two cases: the cached file exists but fails to parse, or
		// it is missing while activate_Tooltips is on. A readable cache is used as it is, with no
		// refresh request.
		if (file.exists()) {
			try {
				results = mapper.readValue(file,
						NH_SettingsServer_TooltipResult.class);
				System.out.println("-----------CACHE---------------"
						+ mapper.writeValueAsString(results)
						+ "--------------------------");
				settingsServerTooltipsResults = results;
			} catch (JsonGenerationException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (results == null) {
				requiredStartDataIsLocal_ServerSettingsTooltips = false;

				NH_SettingsServer_TooltipRequest settingsServerTooltipsRequest = new NH_SettingsServer_TooltipRequest();
				Log.e(this.getClass().getName(),
						NH_BackendSettings.GLOBALAPPSSETTINGSSERVER_TOOLTIP.url());
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
						settingsServerTooltipsRequest,
						settingsServerTooltipsRequest.createCacheKey(),
						NH_BackendSettings.GLOBALAPPSSETTINGSSERVER_TOOLTIP
								.cacheDuration(),
						new SettingsServerTooltipsRequestListener());
			}
		} else {
			Log.e(this.getClass().getName(),
					"-----------file doesn't exists---------------"
							+ NH_BackendSettings.GLOBALAPPSSETTINGSSERVER_TOOLTIP
									.url() + "--------------------------");
			if (activate_Tooltips) {
				requiredStartDataIsLocal_ServerSettingsTooltips = false;
				dialog = ProgressDialog.show(this, lang.pleaseWait,
						lang.updatingData, true);

				NH_SettingsServer_TooltipRequest settingsServerTooltipsRequest = new NH_SettingsServer_TooltipRequest();
				Log.e(this.getClass().getName(),
						NH_BackendSettings.GLOBALAPPSSETTINGSSERVER_TOOLTIP
								.url());
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
						settingsServerTooltipsRequest,
						settingsServerTooltipsRequest.createCacheKey(),
						NH_BackendSettings.GLOBALAPPSSETTINGSSERVER_TOOLTIP
								.cacheDuration(),
						new SettingsServerTooltipsRequestListener());
			}
		}

		NH_SettingsServer_SettingsResult results3 = null;

		file = NH_SettingsServer_SettingsRequest.getNHCacheFile(getApplicationContext());
		NH_SettingsServer_SettingsRequest settingsServerRequest;
		// A parsed server-settings cache is applied at once: appIsActive may block the app, and
		// the ad SDKs are configured from it. The request below is sent in every case, so the
		// listener can replace what the cache gave.
		if (file.exists()) {
			try {
				results3 = mapper.readValue(file, NH_SettingsServer_SettingsResult.class);
				System.out.println("-----------CACHE---------------"	+ mapper.writeValueAsString(results3) + "--------------------------");
				settingsServerResults = results3;
				appIsActive();
				
				// init ebuzzing
				if (activate_Ebuzzing) {
					// Ads are set up only when the local switch allows it. An inactive Ebuzzing or
					// AdMob block hides or removes that network's banner by passing 0.
					if (settingsServerResults.settings.options.ebuzzing.active == 1) {
						setEbuzzingBanner(settingsServerResults.settings.options.ebuzzing.banner,  settingsServerResults.settings.options.ebuzzing.bannerID);
						setEbuzzingInterstitial(settingsServerResults.settings.options.ebuzzing.interstitial, settingsServerResults.settings.options.ebuzzing.interstitialID, settingsServerResults.settings.options.ebuzzing.interstitial_Intervall);
					} else {
						setEbuzzingBanner(0 , "");
					}
				}
				
				// init admob banner
				if (activate_AdMob) {
					if (settingsServerResults.settings.options.admob.active == 1) {
						setAdMobBanner(settingsServerResults.settings.options.admob.banner, settingsServerResults.settings.options.admob.bannerID);
						setAdMobInterstitial(settingsServerResults.settings.options.admob.interstitial, settingsServerResults.settings.options.admob.interstitialID, settingsServerResults.settings.options.admob.interstitial_Intervall);
					} else {
						setAdMobBanner(0 , "");
					}
				}
			} catch (JsonGenerationException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (results3 == null)
				requiredStartDataIsLocal_ServerSettings = false;

			settingsServerRequest = new NH_SettingsServer_SettingsRequest();
			Log.e(this.getClass().getName(),
					NH_BackendSettings.GLOBALAPPSSETTINGSSERVER.url());
		} else {
			Log.e(this.getClass().getName(),
					"-----------file doesn't exists---------------"
							+ NH_BackendSettings.GLOBALAPPSSETTINGSSERVER.url()
							+ "--------------------------");
			requiredStartDataIsLocal_ServerSettings = false;
			if (dialog == null) {
				dialog = ProgressDialog.show(this, lang.pleaseWait,
						lang.updatingData, true);
			}
			settingsServerRequest = new NH_SettingsServer_SettingsRequest();
			Log.e(this.getClass().getName(),
					NH_BackendSettings.GLOBALAPPSSETTINGSSERVER.url());
		}
		// Sent whether or not a cache existed. SettingsServerRequestListener only applies a reply
		// marked with changes "1".
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
				settingsServerRequest,
				settingsServerRequest.createCacheKey(),
				NH_BackendSettings.GLOBALAPPSSETTINGSSERVER.cacheDuration(),
				new SettingsServerRequestListener());

		NH_SettingsResult settingsResult = null;

		file = NH_SettingsRequest.getNHCacheFile(getApplicationContext());
		NH_SettingsRequest settingsRequest;
		// Cached settings are applied at once through setContent, which sets the language, logo,
		// drawer and colours. The refresh request then carries the cached timestamp. Without a
		// parsed cache it carries RESETJSON_TIMESTAMP instead, and the flag is lowered.
		if (file.exists()) {
			try {
				settingsResult = mapper.readValue(file, NH_SettingsResult.class);
				System.out
						.println("-----------CACHE---------------"
								+ mapper.writeValueAsString(settingsResult)
								+ "--------------------------");
				settingsJson = settingsResult;
				setContent(settingsResult);
			} catch (JsonGenerationException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (settingsResult != null) {
				settingsRequest = new NH_SettingsRequest(
						settingsResult.settings.timestamp);
				Log.e(this.getClass().getName(),
						NH_BackendSettings.SETTINGS
								.url(settingsResult.settings.timestamp));

			} else {
				requiredStartDataIsLocal_Settings = false;

				settingsRequest = new NH_SettingsRequest(
						String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
				Log.e(this.getClass().getName(),
						NH_BackendSettings.SETTINGS
								.url(String
										.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
			}
		} else {
			Log.e(this.getClass().getName(),
					"-----------file doesn't exists---------------"
							+ NH_BackendSettings.SETTINGS.url(String
									.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)) + "--------------------------");
			requiredStartDataIsLocal_Settings = false;
			if (dialog == null) {
				dialog = ProgressDialog.show(this, lang.pleaseWait,
						lang.updatingData, true);
			}
			
			settingsRequest = new NH_SettingsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
			Log.e(this.getClass().getName(),
					NH_BackendSettings.SETTINGS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
		}
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(settingsRequest,
				settingsRequest.createCacheKey(),
				NH_BackendSettings.SETTINGS.cacheDuration(),
				new SettingsRequestListener());

		// Set to true whatever happened above, so a missing server-settings cache does not stop
		// the listeners' start check from passing. Only the tooltip flag and the six content flags
		// can still hold it back.
		requiredStartDataIsLocal_ServerSettings = true;
	 }

	/**
	 * Loads the content data: categories, home presets, teaser, most popular and recent. Each
	 * cached copy is read where present, flags are lowered for missing pieces, and refresh
	 * requests are sent. It has to run after loadSettingsFiles, because settingsJson decides
	 * whether the two article lists are requested.
	 */
	private void loadDataFiles() {
		Log.e(this.getClass().getName(), "MainActivity -  loadDataFiles");
		
		File file;

		NH_CategoriesResult categoriesResult = null;
		file = NH_CategoriesRequest.getNHCacheFile(getApplicationContext());
		// A parsed cache fills categoriesJson for setPushTags and the filtering. The request below
		// is always sent with RESETJSON_TIMESTAMP.
		if (file.exists()) {
			try {
				categoriesResult = mapper.readValue(file, NH_CategoriesResult.class);
				System.out
						.println("--------------------------"
								+ mapper.writeValueAsString(categoriesResult)
								+ "--------------------------");
				categoriesJson = categoriesResult;
			} catch (JsonGenerationException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else {
			Log.e(this.getClass().getName(),
					"-----------file doesn't exists---------------"
							+ NH_BackendSettings.CATEGORIES.url(String
									.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)) + "--------------------------");
			// The categories flag is set to true here even though the file is missing, so
			// categories alone never hold back the first display. The wait dialog still opens.
			requiredStartDataIsLocal_Categories = true;

			if (dialog == null) {
				dialog = ProgressDialog.show(this, lang.pleaseWait,
						lang.updatingData, true);
			}
		}

		// Requested in every case; CategoriesRequestListener applies the reply only when it is
		// marked as changed.
		NH_CategoriesRequest categoriesRequest = new NH_CategoriesRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
				categoriesRequest,
				categoriesRequest.createCacheKey(),
				NH_BackendSettings.CATEGORIES.cacheDuration(),
				new CategoriesRequestListener());

		file = NH_HomePresetsRequest.getNHCacheFile(getApplicationContext());
		// A parsed presets cache starts the tile walk in updateHomePresets at index 0. The preset
		// list itself is requested only when the file is missing or does not parse.
		if (file.exists()) {
			System.out.println("--------------------------HOMEPRESETS EXISTS--------------------------");
			try {
				homePresetsResults = mapper.readValue(file, NH_HomePresetsResult.class);
				System.out
						.println("--------------------------"
								+ mapper.writeValueAsString(homePresetsResults)
								+ "--------------------------");
				homePresetsResult_UpdateCounter = 0;
				updateHomePresets();
			} catch (JsonGenerationException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (homePresetsResults == null) {
				requiredStartDataIsLocal_HomePresets = false;

				NH_HomePresetsRequest homePresetsRequest = new NH_HomePresetsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
				Log.e(this.getClass().getName(), NH_BackendSettings.HOMEPRESETS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
						homePresetsRequest,
						homePresetsRequest.createCacheKey(),
						NH_BackendSettings.HOMEPRESETS.cacheDuration(),
						new HomePresetsRequestListener());
			}
		} else {
			Log.e(this.getClass().getName(),
					"-----------file doesn't exists---------------"
							+ NH_BackendSettings.HOMEPRESETS.url(String
									.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)) + "--------------------------");
			requiredStartDataIsLocal_HomePresets = false;

			if (dialog == null) {
				dialog = ProgressDialog.show(this, lang.pleaseWait,
						lang.updatingData, true);
			}

			NH_HomePresetsRequest homePresetsRequest = new NH_HomePresetsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
			Log.e(this.getClass().getName(), NH_BackendSettings.HOMEPRESETS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
			spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
					homePresetsRequest,
					homePresetsRequest.createCacheKey(),
					NH_BackendSettings.HOMEPRESETS.cacheDuration(),
					new HomePresetsRequestListener());
		}

		NH_TeaserResult teaserResult = null;
		file = NH_TeaserRequest.getNHCacheFile(getApplicationContext());
		NH_TeaserRequest teaserRequest;

		// The teaser reply is not kept in memory; only its timestamp goes into the request. It
		// falls back to RESETJSON_TIMESTAMP when the cache is missing or unreadable, and the
		// request is sent in every case.
		if (file.exists()) {
			try {
				teaserResult = mapper.readValue(file, NH_TeaserResult.class);
				System.out
						.println("-----------CACHE---------------"
								+ mapper.writeValueAsString(teaserResult)
								+ "--------------------------");
			} catch (JsonGenerationException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (teaserResult == null) {
				requiredStartDataIsLocal_Teaser = false;
				teaserRequest = new NH_TeaserRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
			} else {
				teaserRequest = new NH_TeaserRequest(teaserResult.teaser.timestamp);
			}
			
		} else {
			Log.e(this.getClass().getName(),
					"-----------file doesn't exists---------------"
							+ NH_BackendSettings.TEASER.url(String
									.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)) + "--------------------------");
			requiredStartDataIsLocal_Teaser = false;

			if (dialog == null) {
				dialog = ProgressDialog.show(this, lang.pleaseWait,
						lang.updatingData, true);
			}

			teaserRequest = new NH_TeaserRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
			Log.e(this.getClass().getName(), NH_BackendSettings.TEASER.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
		}
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(teaserRequest,
				teaserRequest.createCacheKey(),
				NH_BackendSettings.TEASER.cacheDuration(),
				new TeaserRequestListener());

		// For the most-popular list only the presence of the file is checked; its content is not
		// parsed here.
		file = NH_MostPopularRequest.getNHCacheFile(getApplicationContext());
		if (!file.exists()) {
			Log.e(this.getClass().getName(),
					"-----------file doesn't exists---------------"
							+ NH_BackendSettings.MOSTPOPULAR.url(String
									.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)) + "--------------------------");
			requiredStartDataIsLocal_MostPopular = false;

			if (dialog == null) {
				dialog = ProgressDialog.show(this, lang.pleaseWait,
						lang.updatingData, true);
			}
		}
		
		// With settings known, the popular list is requested unless homescreentype is "0". With no
		// settings yet it is requested anyway, so either kind of home screen can be shown.
		if (settingsJson != null) {
			if (!settingsJson.settings.homescreentype.equals("0")) {
				NH_MostPopularRequest mostPopularRequest = new NH_MostPopularRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(mostPopularRequest,
						mostPopularRequest.createCacheKey(),
						NH_BackendSettings.MOSTPOPULAR.cacheDuration(),
						new MostPopularRequestListener());
			}
		} else {
			NH_MostPopularRequest mostPopularRequest = new NH_MostPopularRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
			spiceManager.getFromCacheAndLoadFromNetworkIfExpired(mostPopularRequest,
					mostPopularRequest.createCacheKey(),
					NH_BackendSettings.MOSTPOPULAR.cacheDuration(),
					new MostPopularRequestListener());
		}
		Log.e(this.getClass().getName(), NH_BackendSettings.MOSTPOPULAR.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));

		file = NH_RecentRequest.getNHCacheFile(getApplicationContext());

		if (!file.exists()) {
			Log.e(this.getClass().getName(),
					"-----------file doesn't exists---------------"
							+ NH_BackendSettings.RECENT.url(String
									.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)) + "--------------------------");
			requiredStartDataIsLocal_Recent = false;

			if (dialog == null) {
				dialog = ProgressDialog.show(this, lang.pleaseWait, lang.updatingData, true);
			}
		}
		
		// Same rule for the recent list: skipped only for a known homescreentype "0".
		if (settingsJson != null) {
			if (!settingsJson.settings.homescreentype.equals("0")) {
				NH_RecentRequest recentRequest = new NH_RecentRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(recentRequest,
						recentRequest.createCacheKey(),
						NH_BackendSettings.RECENT.cacheDuration(),
						new RecentRequestListener());
			}
		} else {
			NH_RecentRequest recentRequest = new NH_RecentRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
			spiceManager.getFromCacheAndLoadFromNetworkIfExpired(recentRequest,
					recentRequest.createCacheKey(),
					NH_BackendSettings.RECENT.cacheDuration(),
					new RecentRequestListener());
		}
		Log.e(this.getClass().getName(), NH_BackendSettings.RECENT.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));
	}
	
	private void showFirstFragment() {
		
		// Drops the requirements that the configured home screen does not need. Type "0" needs no
		// popular or recent lists, and type "1" needs no home presets. Example: with type "1",
		// presets missing and everything else cached, the check below still passes.
		if (settingsJson != null) {
			if (settingsJson.settings.homescreentype.equals("0")) {
				requiredStartDataIsLocal_MostPopular = true;
				requiredStartDataIsLocal_Recent = true;
			} else if (settingsJson.settings.homescreentype.equals("1")) {
				requiredStartDataIsLocal_HomePresets = true;
			}
		}
		
	    Log.e(this.getClass().getName(), "switchToContent"
				+ " firstLoad_flag:" + firstLoad_flag
				+ " requiredStartDataIsLocal_Settings:"	+ requiredStartDataIsLocal_Settings
				+ " requiredStartDataIsLocal_Categories:"	+ requiredStartDataIsLocal_Categories
				+ " requiredStartDataIsLocal_HomePresets:"	+ requiredStartDataIsLocal_HomePresets
				+ " requiredStartDataIsLocal_Teaser:" + requiredStartDataIsLocal_Teaser
				+ " requiredStartDataIsLocal_MostPopular:"	+ requiredStartDataIsLocal_MostPopular
				+ " requiredStartDataIsLocal_Recent:" + requiredStartDataIsLocal_Recent);
		
		// This branch runs once, when all six content flags are true and firstLoad_flag is still
		// set. Clearing firstLoad_flag sends every later listener reply to the reload bookkeeping,
		// and the content flags start over as false.
		if (firstLoad_flag && requiredStartDataIsLocal_Settings
				&& requiredStartDataIsLocal_Categories
				&& requiredStartDataIsLocal_HomePresets
				&& requiredStartDataIsLocal_Teaser
				&& requiredStartDataIsLocal_MostPopular
				&& requiredStartDataIsLocal_Recent) {
			firstLoad_flag = false;

			requiredStartDataIsLocal_Settings = false;
			requiredStartDataIsLocal_Categories = false;
			requiredStartDataIsLocal_HomePresets = false;
			requiredStartDataIsLocal_Teaser = false;
			requiredStartDataIsLocal_MostPopular = false;
			requiredStartDataIsLocal_Recent = false;
			// replies before the first display belong to it, not to a reload
			reloadFinished_Settings = reloadFinished_Categories = reloadFinished_Teaser = reloadFinished_MostPopular = reloadFinished_Recent = false;

			// Filtering happens before home is shown, so removed menu items, categories and tiles
			// never appear. showPush true lets a pending push article open on top of home.
			deleteForbiddenServerSettingsItems();
			Log.e(this.getClass().getName(), "switchToContent - onResume");
			switchToContent(NH_InternalLinkEnum.HOME, null, null, false, true);
		}
	}

    /**
     * Deletes the given path recursively with "rm -r".
     * @param path String of path to cache file.
     */
	public static void deleteFiles(String path) {
		// Runtime.exec splits the command on whitespace, so the path must contain no spaces.
		// waitFor blocks the calling thread until rm finishes. An IOException from exec is
		// swallowed and the files stay.
		File file = new File(path);
		if (file.exists()) {
			String deleteCmd = "rm -r " + path;
			Runtime runtime = Runtime.getRuntime();
			try {
				Process process = runtime.exec(deleteCmd);
				process.waitFor();
			} catch (IOException e) {
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets unique tags for push center from categories and settings.
	 * Stores the ids for push tags in shared preferences.
	 */
	public void setPushTags() {
		// Needs settings and categories in memory; otherwise it does nothing. The settings and
		// categories listeners call it again after their data arrives.
		if (settingsJson != null && categoriesJson != null) {

			ArrayList<String> pushIDsList;

			SharedPreferences settings = mainAct.getSharedPreferences(
					"NH_DaltevelPrefs", Context.MODE_PRIVATE);

			boolean pushcenterIsEnabled = false;

			// Without a push-center menu item the stored id list is cleared, so it is rebuilt from
			// all categories on every call. With one, a stored list is reused as it is.
			for (NH_SettingsResult.ContentItem item : settingsJson.menuItems()) {
				if (item.type.equals(NH_InternalLinkEnum.PUSHCENTER)) {
					pushcenterIsEnabled = true;
				}
			}
			if (!pushcenterIsEnabled) {
				Log.e(MainActivity.class.getName(), "----------------------- pushcenterIsEnabled = false -----------------------");
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("pushIDs", "");
				editor.commit();
			}

			String pushIDs = settings.getString("pushIDs", "");

			// Builds a comma-separated list of each category id followed by its subcategory ids.
			// Example: category 3 with subcategories 8 and 9, then category 7, gives "3,8,9,7". An
			// empty result is stored as "keinPush", which a later split turns into a tag of its
			// own.
			if (pushIDs.equals("")) {
				pushIDsList = new ArrayList<String>();
				for (int i = 0; i < categoriesJson.items().size(); i++) {
					pushIDsList.add(categoriesJson.items().get(i).id);

					if (categoriesJson.items().get(i).subcategories != null) {
						for (NH_CategoriesResult.ContentItem item : categoriesJson.subItems(i)) {
							pushIDsList.add(item.id);
						}
					}
				}

				String idList = "";
				for (int i = 0; i < pushIDsList.size(); i++) {
					idList = idList + pushIDsList.get(i);
					if (i + 1 < pushIDsList.size()) {
						idList = idList + ",";
					}
				}

				if (idList.equals("")) {
					idList = "keinPush";
				}

				SharedPreferences.Editor editor = settings.edit();
				editor.putString("pushIDs", idList);
				editor.commit();
			} else {
				// A stored list is split back on commas, and its ids become tags without being
				// checked against the current categories.
				pushIDsList = new ArrayList<String>(Arrays.asList(pushIDs.split(",")));
				Log.e(MainActivity.class.getName(), "-----------------------" + pushIDsList.toString() + "-----------------------");
			}

			if (pushIDsList != null) {
				// Besides the ids, the tags hold the settings url, the fixed "-100", the app
				// version, and either side-loaded-app or the installer package name. The HashSet
				// drops duplicates before the set is handed to PushManager.
				Set<String> tags = new HashSet<String>();

				tags.add(settingsJson.settings.url);
				
				tags.add("-100");
				
				tags.add("AppVersion " + NH_BackendSettings.APPVERSION);

	            if (!isStoreVersion(context)) {
	            	Log.e(this.getClass().getName(), "---------------------------> side-loaded-app");
	            	tags.add("side-loaded-app");
	            } else {
	            	String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
	            	Log.e(this.getClass().getName(), "---------------------------> installer_market-" + installer);
	            	tags.add("installer_market-" + installer);
	            }

				for (int i = 0; i < pushIDsList.size(); i++) {
					tags.add(pushIDsList.get(i));
				}

				PushManager.shared().setTags(tags);

				Log.e(this.getClass().getName(), "set Push TAGs on UrbanAirship: " + tags.toString());
			}
		}
	}

    /**
     * Determines whether the install source of the application is a store.
     *
     * @param context Context instance.
     * @return boolean true if the install source of the application is a store
     */
	public static boolean isStoreVersion(Context context) {
        // Returns true only for a non-empty installer package name. A null or empty name, or any
        // thrown error, gives false.
        boolean result = false;
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

            if (!TextUtils.isEmpty(installer)) {	
            	result = true;
            } else {
            	result = false;
            }
        } catch (Throwable e) {

        }
        return result;
    }

	/**
	 * Update homepresets tiles, requests each homepreset tile data and save it. 
	 */
	public void updateHomePresets() {
		Log.e(MainActivity.this.getClass().getName(), "updateHomePresets!!!!!!!!!!!!!!!!!!");
		
		// Stop condition of the tile walk, which needs homePresetsResults to be set. Once the
		// index passes the last tile, the list is saved and the grid refreshed, but only while the
		// home grid is the target fragment; otherwise the updated tiles stay in memory only.
		if (homePresetsResult_UpdateCounter >= homePresetsResults.items().size()) {
			if (targetFragment instanceof NH_Fragment_GridView) {
				saveHomePresets();
				Log.e(this.getClass().getName(), "updateHomePresets -> reloadData");
				// Home still waiting for its transaction reads the saved file when its view is created.
				if (targetFragment.isAdded())
					((NH_Fragment_GridView) targetFragment).reloadData();
			}			
		} else {
			// Each known tile type sends one request. Its listener edits this tile, advances the
			// index and calls back here, so tiles refresh strictly one after another. Example:
			// three tiles take three round trips and then the save.
			NH_HomePresetsResult.ContentItem item = homePresetsResults.items().get(homePresetsResult_UpdateCounter);
			Log.e(MainActivity.this.getClass().getName(), "updateHomePresets ->" + item.type);
			
			// A category tile asks for its articles, passing the tile's id, post id and timestamp
			// together with "1".
			if (item.type.equals(NH_InternalLinkEnum.CAT)) {
				Log.e(MainActivity.this.getClass().getName(), "updateHomePresets ->" + 	NH_BackendSettings.ARTICLES.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), item.id, "1", item.post_id, item.timestamp));
				
				NH_ArticlesRequest articlesRequest = new NH_ArticlesRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), item.id, "1", item.post_id, item.timestamp);
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
						articlesRequest,
						articlesRequest.createCacheKey(),
						NH_BackendSettings.ARTICLES.cacheDuration(),
						new ArticlesRequestListener());
				
			} else if (item.type.equals(NH_InternalLinkEnum.EVENTS)) {
				Log.e(MainActivity.this.getClass().getName(), "updateHomePresets ->" + 	NH_BackendSettings.EVENTS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), "1", item.post_id, item.timestamp));
				
				// An events tile asks for the event list with "1", the tile's post id and
				// timestamp.
				NH_EventsRequest eventsRequest = new NH_EventsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), "1", item.post_id, item.timestamp);
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
						eventsRequest,
						eventsRequest.createCacheKey(),
						NH_BackendSettings.EVENTS.cacheDuration(),
						new EventsRequestListener());
				
			} else if (item.type.equals(NH_InternalLinkEnum.ARTICLE)) {
				Log.e(MainActivity.this.getClass().getName(), "updateHomePresets ->" + 	NH_BackendSettings.ARTICLE.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), item.id, item.article_type));
				
				// A single-article tile asks for that article by id and article type.
				NH_ArticleRequest articleRequest = new NH_ArticleRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), item.id, item.article_type);
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
						articleRequest,
						articleRequest.createCacheKey(),
						NH_BackendSettings.ARTICLE.cacheDuration(),
						new ArticleRequestListener());
				
			} else if (item.type.equals(NH_InternalLinkEnum.FACEBOOK)) {
				Log.e(MainActivity.this.getClass().getName(), "updateHomePresets ->" + 	NH_BackendSettings.FACEBOOK.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), "1"));
				
				// A social tile asks for the feed with "1"; FacebookRequestListener picks the
				// first post with a message.
				NH_FacebookRequest facebookRequest = new NH_FacebookRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), "1");
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
						facebookRequest,
						facebookRequest.createCacheKey(),
						NH_BackendSettings.FACEBOOK.cacheDuration(),
						new FacebookRequestListener());
				
			} else if (item.type.equals(NH_InternalLinkEnum.MAP)) {
				Log.e(MainActivity.this.getClass().getName(), "updateHomePresets ->" + 	NH_BackendSettings.LOCATIONS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), "1"));

				// A map tile asks for the locations with "1".
				NH_LocationsRequest locationsRequest = new NH_LocationsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), "1");
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
						locationsRequest,
						locationsRequest.createCacheKey(),
						NH_BackendSettings.LOCATIONS.cacheDuration(),
						new LocationsRequestListener());
				
			} else {
				// Tile types without a data source, such as the MORE tile that
				// HomePresetsRequestListener appends, are skipped without a request by advancing
				// the index directly.
				Log.e(MainActivity.this.getClass().getName(), "updateHomePresets no matching");
				homePresetsResult_UpdateCounter++;
				updateHomePresets();
			}
		}
	}

	 /**
	  * The drawer toggle consumes home-icon clicks to open or close the drawer; other items go to
	  * the default handling.
	  */
	 @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (mDrawerToggle.onOptionsItemSelected(item)) {
          return true;
        }
        return super.onOptionsItemSelected(item);
    }

	 @Override
	 protected void onPostCreate(Bundle savedInstanceState) {
	       super.onPostCreate(savedInstanceState);
	       // Sync the toggle state after onRestoreInstanceState has occurred.
	       mDrawerToggle.syncState();
	 }
	
	 /**
	  * Forwarded so the toggle updates its state after a configuration change such as rotation.
	  */
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	       super.onConfigurationChanged(newConfig);
	       mDrawerToggle.onConfigurationChanged(newConfig);
	 }

    /**
     * Get the spice manager.
     *
     * @return SpiceManager object.
     */
	public SpiceManager getSpiceManager() {
		return spiceManager;
	}

    /**
     * Get the progess bar.
     *
     * @return ProgressBar object.
     */
	public ProgressBar getProgressBar() {
		// Falls back to a fresh lookup when the field has not been assigned yet.
		return mProgressBar != null ? mProgressBar : (ProgressBar) findViewById(R.id.progressBar);
	}

    /**
     * Get the main activity context.
     *
     * @return Context object.
     */
	public Context getMainActivityContext() {
		return context != null ? context : getApplicationContext();
	}

    /**
     * Get the logos bitmap.
     *
     * @return Bitmap object.
     */
	public Bitmap getLogoBitmap() {

		return logoImage;
	}

    /**
     * Get the colors.
     *
     * @return NH_Settings_Colors object.
     */
	public NH_Settings_Colors getColors() {
		// While colors is null, a new default palette is returned. It is not stored, so changes
		// made to it do not last.
		return colors != null ? colors : new NH_Settings_Colors();
	}

    /**
     * Get the main activity.
     *
     * @return MainActivity object.
     */
	public MainActivity getMainActiviy() {
		// Returns this while mainAct has not been assigned yet.
		return mainAct != null ? mainAct : this;
	}

    /**
     * Get the settings.
     *
     * @return NH_SettingsResult object.
     */
	public NH_SettingsResult getSettings() {
		// Callers never get null: while no settings are loaded they receive an empty result, which
		// is not kept. The three getters below follow the same rule.
		return settingsJson != null ? settingsJson : new NH_SettingsResult();
	}

    /**
     * Get the server settings.
     *
     * @return NH_SettingsServer_SettingsResult object.
     */
	public NH_SettingsServer_SettingsResult getSettingsServer() {
		return settingsServerResults != null ? settingsServerResults : new NH_SettingsServer_SettingsResult();
	}

    /**
     * Get the server settings tooltips.
     *
     * @return NH_SettingsServer_TooltipResult object.
     */
	public NH_SettingsServer_TooltipResult getSettingsServerTooltips() {
		return settingsServerTooltipsResults != null ? settingsServerTooltipsResults : new NH_SettingsServer_TooltipResult();
	}

    /**
     * Get the language object.
     *
     * @return NH_language object.
     */
	public NH_language getLang() {
		return lang != null ? lang : new NH_language();
	}

	/**
	 * Reload settings and categories.
	 */
	public void reloadSettingsAndCategories() {
		// Both requests use RESETJSON_TIMESTAMP. Their listeners apply only replies marked with
		// changes "1" and then count toward the reload bookkeeping that refreshes the home grid.
		NH_SettingsRequest settingsRequest = new NH_SettingsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(settingsRequest,
				settingsRequest.createCacheKey(),
				NH_BackendSettings.SETTINGS.cacheDuration(),
				new SettingsRequestListener());

		NH_CategoriesRequest categoriesRequest = new NH_CategoriesRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
				categoriesRequest,
				categoriesRequest.createCacheKey(),
				NH_BackendSettings.CATEGORIES.cacheDuration(),
				new CategoriesRequestListener());
	}

	/**
	 * Reset jsons and reload data.
	 */
	public void reloadData() {
		// The teaser is always requested again. For home type "0" the saved presets are read again
		// from disk and the tile walk restarts at index 0. For type "1" only the list matching
		// sorttype ("recent" or "popular") is requested. The grid reload for type "1" also waits
		// for settings and categories, which reloadSettingsAndCategories requests.
		NH_TeaserRequest teaserRequest = new NH_TeaserRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(teaserRequest,
				teaserRequest.createCacheKey(),
				NH_BackendSettings.TEASER.cacheDuration(),
				new TeaserRequestListener());

		if (settingsJson != null) {

			if (settingsJson.settings.homescreentype.equals("0")) {

				File file = NH_HomePresetsRequest.getNHCacheFile(getApplicationContext());

				if (file.exists()) {
					try {
						homePresetsResults = mapper.readValue(file, NH_HomePresetsResult.class);
						System.out.println("--------------------------" + mapper.writeValueAsString(homePresetsResults) + "--------------------------");
						homePresetsResult_UpdateCounter = 0;
						updateHomePresets();
					} catch (JsonGenerationException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (settingsJson.settings.homescreentype.equals("1")) {
				if (settingsJson.settings.sorttype.equals("recent")) {
					NH_RecentRequest recentRequest = new NH_RecentRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
					spiceManager.getFromCacheAndLoadFromNetworkIfExpired(recentRequest,
							recentRequest.createCacheKey(),
							NH_BackendSettings.RECENT.cacheDuration(),
							new RecentRequestListener());
				} else if (settingsJson.settings.sorttype.equals("popular")) {
					NH_MostPopularRequest mostPopularRequest = new NH_MostPopularRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
					spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
							mostPopularRequest,
							mostPopularRequest.createCacheKey(),
							NH_BackendSettings.MOSTPOPULAR.cacheDuration(),
							new MostPopularRequestListener());
				}
			}
		}
	}

    /**
     * Handles the barcode result from barcodescanner.
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// Only ZXing scan results are handled; other request codes fall through.
		switch (requestCode) {
		case IntentIntegrator.REQUEST_CODE:
			IntentResult scanResult = IntentIntegrator.parseActivityResult(
					requestCode, resultCode, intent);
			if (scanResult != null) {
				// handle scan result
				final String result = scanResult.getContents();
				if (result != null) {

					// The post defers the work to a later pass of the main loop. It shows the
					// scanned content as a toast and, when the URL-entry fragment is current,
					// copies the content into its field.
					handler.post(new Runnable() {
						public void run() {
							Toast toast = Toast.makeText(
									getApplicationContext(), "URL: " + result,
									Toast.LENGTH_LONG);
							toast.show();
							if (targetFragment instanceof NH_Fragment_ChangeBackendUrl)
								((NH_Fragment_ChangeBackendUrl) targetFragment)
										.setUrlInputField(result);
						}
					});

				}
			}
			break;
		default:
			break;
		}
	}

    /**
     * Controls the switching between the different subfragments.
     *
     * @param link NH_InternalLinkEnum of source link.
     * @param extra Bundle of extra information.
     * @param title String of the title.
     * @param backToHome boolean is a return needed back to home screen.
     */
	public void switchToContent(NH_InternalLinkEnum link, Bundle extra,
			String title, boolean backToHome) {
		// Same as the five-argument form, but no push article is opened afterwards.
		switchToContent(link, extra, title, backToHome, false);
	}

    /**
     * Controls the switching between the different subfragments.
     *
     * @param link NH_InternalLinkEnum of source link.
     * @param extra Bundle of extra information.
     * @param title String of the title.
     * @param backToHome boolean is a return needed back to home screen.
     * @param showPush boolean whether to open the article of a push intent afterwards.
     */
	public void switchToContent(NH_InternalLinkEnum link, Bundle extra,
			String title, boolean backToHome, boolean showPush) {
		Ln.d("switchToContent(): %s, %s, %s", link, extra, title);
		Log.e(this.getClass().getName(), "MainActivity - switchToContent");
		
		// Either network's interstitial can appear on any navigation, when one is loaded and its
		// timer has fired, before the new content is chosen.
		displayAdMobInterstitial();
		displayEbuzzingInterstitial();

		// CHANGEURL, MAIL and WEBVIEW leave this activity's fragments alone. MAIL and WEBVIEW need
		// extra to carry the receiver and subject, or the url.
		if (link == NH_InternalLinkEnum.CHANGEURL) {
			Intent launch = new Intent(Intent.ACTION_MAIN);
			launch.setClass(getApplicationContext(), NH_Activity_ChangeBackendUrl.class);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getApplicationContext().startActivity(launch);
		} else if (link == NH_InternalLinkEnum.MAIL) {
			sendMail(extra.getString("com.nebelhorn.daltevel.args.mail_receiver"),
					extra.getString("com.nebelhorn.daltevel.args.mail_subject"));
		} else if (link == NH_InternalLinkEnum.WEBVIEW) {
			openURLinBrowser(extra.getString("com.nebelhorn.daltevel.args.url"));
		} else {
			boolean isDetailFragment;

			// Popping with a null name and INCLUSIVE removes every back-stack entry, which returns
			// to the top-level fragment before the new one is placed.
			if (backToHome) {
				Log.e(this.getClass().getName(),
						"MainActivity - switchToContent popbackstack to homeview");
				getFragmentManager().popBackStackImmediate(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			// The enum supplies the fragment for this link. Sub-fragments and maps count as
			// details: they slide in and go onto the back stack under their tag. Top-level
			// fragments fade in and replace the content without a back-stack entry.
			targetFragment = link.findFragment(extra);

			isDetailFragment = (targetFragment instanceof NH_SubFragments) ? true
					: false;
			if (targetFragment instanceof MapFragment) {
				isDetailFragment = true;
			}

			// A fragment that is not an NH_Fragment gets an empty tag, so detectCurrentFragment
			// cannot find it by tag later.
			String fragmentTag = "";
			if (targetFragment instanceof NH_Fragment) {
				fragmentTag = ((NH_Fragment) targetFragment).getFragmentTag();
			} else {
				Log.e(this.getClass().getName(), "-------------------------------fragmentTag = \"\";");
			}

			// Arguments already on the fragment are merged into extra, and putAll lets them
			// overwrite equal keys: if both hold a title key, the fragment's value wins. The
			// merged bundle is set before the isAdded check.
			Bundle targetFragmentArgs = targetFragment.getArguments();
			if (targetFragmentArgs != null) {
				if (extra != null) {
					extra.putAll(targetFragmentArgs);
				} else {
					extra = new Bundle(targetFragmentArgs);
				}
			}
			targetFragment.setArguments(NH_FragmentUtil.createFragmentArguments(title, extra));

			// An already added fragment is left in place, so choosing the current screen again
			// starts no transaction.
			if (!targetFragment.isAdded()) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				if (isDetailFragment) {
					transaction.setCustomAnimations(R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_in_left,
							R.anim.slide_out_right);
				} else {
					transaction.setCustomAnimations(R.anim.fade_in,
							R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
				}
				transaction.replace(R.id.content_frame, targetFragment, fragmentTag);

				if (isDetailFragment) {
					Log.e(this.getClass().getName(),
							"-------------------------------transaction.addToBackStack(fragmentTag)="
									+ fragmentTag);
					// Only details get a back-stack entry, which is what makes back and up return
					// to the previous screen.
					transaction.addToBackStack(fragmentTag);
				}
				transaction.commit();
				
				// The icon is set right after the commit because the back-stack listener only
				// reacts to stack changes, and top-level replacements add none.
				if (targetFragment instanceof NH_SubFragments)
					setActionbarMenueOrBackButtonImage(false);
				else
					setActionbarMenueOrBackButtonImage(true);
			}
			
			// Only the first home display passes showPush, so a pending push article opens over
			// home.
			if (showPush)
				openPushArticleView();
		}
	}

    public void disableDrawerToggle() {

		Log.e(this.getClass().getName(),
				"-------!!!!!!!!!!!!------------disableDrawerToggle");
		// Turns off the drawer indicator in the action bar; enableDrawerToggle turns it back on.
		mDrawerToggle.setDrawerIndicatorEnabled(false);
	}

    public void enableDrawerToggle() {

		Log.e(this.getClass().getName(),
				"-------!!!!!!!!!!!!------------enableDrawerToggle");
		mDrawerToggle.setDrawerIndicatorEnabled(true);
	}

    /**
     * Handles the back up button pressed event on the appbar.
     * 
     * @return boolean always false.
     */
    @Override
    public boolean onSupportNavigateUp() {
    	Log.e(this.getClass().getName(), "-------!!!!!!!!!!!!------------onSupportNavigateUp");
    	// A detail fragment first gets the chance to close its fullscreen video, and one
    	// back-stack entry is popped only if it had none open. Other fragments pop directly. An
    	// empty stack pops nothing.
    	FragmentManager fm = getFragmentManager();
    	if (targetFragment instanceof NH_SubFragment_Detail) {
	    	if (!((NH_SubFragment_Detail) targetFragment).hideFullscreenVideoView())
	    		if (fm.getBackStackEntryCount() > 0) 
        		fm.popBackStack();
    	} else {					
        	if (fm.getBackStackEntryCount() > 0) 
        		fm.popBackStack();
    	}
    	
    	// Returns false in every case, so the caller treats up navigation as not handled.
    	return false;
    }

    /**
     * Get the drawer menu list view.
     *
     * @return ListView of drawer menu.
     */
	public ListView getDrawerMenuListView() {
		return mDrawerList;
	}

	// ---------- Methods ----------

	private AdapterView.OnItemClickListener initDrawerItemClickListener() {
		
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every field of the drawer item goes into the bundle under the
				// com.nebelhorn.daltevel.args keys, so each link type finds what it needs: mail
				// links read receiver and subject, web links the url, content links the ids and
				// request type.
				NH_DrawerMenuItem clickedItem = ((NH_DrawerMenuAdapter) parent.getAdapter()).getItem(position);

				Bundle args = new Bundle();
				args.putString("com.nebelhorn.daltevel.args.extra_id", clickedItem.getItemID());
				args.putString("com.nebelhorn.daltevel.args.requesttype", clickedItem.getRequestType());
				args.putString("com.nebelhorn.daltevel.args.id", clickedItem.getID());
				args.putString("com.nebelhorn.daltevel.args.mail_subject", clickedItem.getSubject());
				args.putString("com.nebelhorn.daltevel.args.mail_receiver", clickedItem.getReceiver());
				args.putString("com.nebelhorn.daltevel.args.url", clickedItem.getUrl());
				args.putString("com.nebelhorn.daltevel.args.posttitle", clickedItem.getTitle());

				Log.e(this.getClass().getName(), "switchToContent - initDrawerItemClickListener");
				
				switchToContent(clickedItem.getType(), args, clickedItem.getTitle(), false);

				// The drawer closes after the switch has started.
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		};
	}

    /**
     * Register SpiceManager listener that shows and hides the progress bar.
     */
	private void initSpiceManager() {
		spiceManager.addSpiceServiceListener(new SpiceServiceListener() {

            /**
             * Shows the progress bar while loading from network and hides it when complete.
             */
			@Override
			public void onRequestProgressUpdated(
					CachedSpiceRequest<?> request,
					SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
				// Any request fetching from the network shows the bar. On COMPLETE the bar hides
				// when at most one request is pending, and the loading dialog is dismissed even if
				// other requests are still running. The other events hide the bar only when none
				// are pending.
				if (requestProcessingContext.getRequestProgress().getStatus() == RequestStatus.LOADING_FROM_NETWORK) {
					mProgressBar.setVisibility(View.VISIBLE);
				} else if (requestProcessingContext.getRequestProgress()
						.getStatus() == RequestStatus.COMPLETE) {
					hideProgress(1);
					if (dialog != null)
						dialog.dismiss();
				}
			}

			@Override
			public void onRequestAdded(CachedSpiceRequest<?> request,
					SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
			}

			@Override
			public void onRequestAggregated(CachedSpiceRequest<?> request,
					SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
			}

			@Override
			public void onRequestProcessed(CachedSpiceRequest<?> request,
					SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
				hideProgress(0);
			}

			@Override
			public void onRequestFailed(CachedSpiceRequest<?> request,
					SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
				hideProgress(0);
			}

			@Override
			public void onRequestNotFound(CachedSpiceRequest<?> request,
					SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
				hideProgress(0);
			}

			@Override
			public void onRequestCancelled(CachedSpiceRequest<?> request,
					SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
				hideProgress(0);
			}

			@Override
			public void onServiceStopped() {
				hideProgress(0);
			}

			@Override
			public void onRequestSucceeded(CachedSpiceRequest<?> request,
					SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
				hideProgress(0);
			}

			// Example: with limit 1, two pending requests keep the bar visible and one hides it;
			// with limit 0, only an empty queue hides it.
			private void hideProgress(int pendingRequestsLimit) {
				if (spiceManager.getPendingRequestCount() <= pendingRequestsLimit) {
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Creates an intent that starts this activity.
	 */
	public static Intent intentTo(Context context) {
		return new Intent(context, MainActivity.class);
	}

    /**
     * Set SettingsColors. 
     */
	private void setSettingsColors() {
		Log.e(this.getClass().getName(), "MainActivity - setSettingsColors");

		// Color.parseColor throws IllegalArgumentException on an unknown colour string, so the
		// settings colours must use a format it accepts, such as #RRGGBB.
		mProgressBar.getIndeterminateDrawable().setColorFilter(
				Color.parseColor(colors.getColor1()),
				android.graphics.PorterDuff.Mode.SRC_IN);

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(colors.getColorNavbar())));

		// The current fragment is looked up first so the icon matches it: the back arrow for
		// sub-fragments, the hamburger otherwise.
		detectCurrentFragment(false);
	    Log.e(this.getClass().getName(), "MainActivity - setSettingsColors " + targetFragment);

		if (targetFragment instanceof NH_SubFragments)
			setActionbarMenueOrBackButtonImage(false);
		else
			setActionbarMenueOrBackButtonImage(true);

		// Colour 2 paints both the drawer layout and the menu list.
		mDrawerLayout.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor(colors.getColor2())));

		mDrawerList.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor(colors.getColor2())));
	}

    /**
     * Set the colored hamburger or back arrow icon.
     */
	private void setActionbarMenueOrBackButtonImage(boolean menu) {
		Log.e(this.getClass().getName(), "MainActivity - setActionbarMenueOrBackButtonImage " + menu);

    	Drawable mDrawable;

    	// menu true picks the hamburger mask and false the back arrow. The drawable is then tinted
    	// with the menu colour by MULTIPLY, but only when colour 1 is set.
    	if (menu)
    	    mDrawable = mainAct.getResources().getDrawable(R.drawable.slideoutmenu_mask_inverse);
    	else
    	    mDrawable = mainAct.getResources().getDrawable(R.drawable.zurueck_inverse);

	    if (mainAct.getColors() != null && mainAct.getColors().getColor1() != null)
	    	mDrawable.setColorFilter(new PorterDuffColorFilter(Color
	    		.parseColor(mainAct.getColors().getColorMenu()), PorterDuff.Mode.MULTIPLY));

	    getActionBar().setIcon(mDrawable);
	}

    /**
     * Applies the settings: language, logo, drawer menu and colors.
     *
     * @param response NH_SettingsResult object.
     */
	private void setContent(NH_SettingsResult response) {

		Log.e(this.getClass().getName(), "----------------------------------------------------settings: " + response.settings.lang_array.pleaseWait);
		Log.e(this.getClass().getName(), "----------------------------------------------------lang: " + lang.pleaseWait);
		
		// From here on, dialogs, toasts, share and mail choosers use the backend's language
		// strings.
		lang = response.settings.lang_array;

		Log.e(this.getClass().getName(), "----------------------------------------------------lang: " + lang.pleaseWait);
		
		detectCurrentFragment(false);

		File cacheFile = null;
		
		String photoUrl = response.settings.logoUrl;
				
		// An empty logoUrl skips the logo entirely. Otherwise the logo is loaded only while home
		// or no fragment is current.
		if (!photoUrl.equals("") && (targetFragment instanceof NH_Fragment_GridView || targetFragment == null)) {

			try {
				String filename;

				filename = URLEncoder.encode(photoUrl, "UTF-8");
				cacheFile = new File(getApplicationContext().getCacheDir(),	filename);
			} catch (UnsupportedEncodingException e3) {
				Ln.e(e3);
			}
			File file = NH_Cache.getNHCacheFile(context, logo_filename);
			// A logo saved by an earlier run is shown at once. The request still runs, so a newer
			// logo can replace it once DURATION_LOGOIMAGE has passed. The request's cache key and
			// file are named after the URL-encoded logo URL.
			if (file.exists()) {
				String logoPath = context.getCacheDir() + "/nh_cache/" + logo_filename;

				BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			    Bitmap bitmap = BitmapFactory.decodeFile(logoPath, options);
				Log.e(this.getClass().getName(), "----------------------------------------------------setContent NH_SettingsResult");
				logoImage = bitmap;

				NH_FragmentUtil.updateActionBar(mainAct, context, getSupportActionBar(), "", bitmap);

				// The downloaded logo is requested at 150 by 120; BitmapRequestListener saves it
				// and puts it in the action bar.
				BitmapRequest request = new BitmapRequest(photoUrl, 150, 120, cacheFile);
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request,
						cacheFile, NH_BackendSettings.DURATION_LOGOIMAGE, new BitmapRequestListener());
			} else {
				BitmapRequest request = new BitmapRequest(photoUrl, 150, 120,
						cacheFile);
				spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request,
						cacheFile, NH_BackendSettings.DURATION_LOGOIMAGE, new BitmapRequestListener());
			}
		}
		// The drawer menu is rebuilt in a fixed order: the backend settings items, then the
		// server-settings items with item id "0" and no article type, then the optional
		// push-center entry with id "-9876".
		menuAdapter = new NH_DrawerMenuAdapter(this, 0, mainAct);
		
		for (NH_SettingsResult.ContentItem item : response.menuItems()) {
			menuAdapter.add(new NH_DrawerMenuItem(item.title, item.item_id, item.id, item.type,	item.subject, item.receiver, item.url, item.article_type));
		}
		
		if (settingsServerResults != null) {
			for (NH_SettingsServer_SettingsResult.ContentItem item : settingsServerResults.menuItems()) {
				menuAdapter.add(new NH_DrawerMenuItem(item.title, "0", item.id, item.type, item.subject, item.receiver, item.url, ""));
			}
		}

		if (activate_PushCenter) {
			menuAdapter.add(new NH_DrawerMenuItem(getLang().pushCenter, "-9876", "-9876", NH_InternalLinkEnum.PUSH, "", "", "", ""));
		}
		
		if (activate_ChangeBackendUrl) {
		}
		mDrawerList.setAdapter(menuAdapter);

		// Seven colours come from the settings reply; setSettingsColors then applies them to the
		// progress bar, action bar, icon and drawer.
		colors = new NH_Settings_Colors(response.settings.color01, response.settings.color02, response.settings.colornavbar, response.settings.colormenu, response.settings.colortext, response.settings.colorheadline, response.settings.colorsubheadline);

		setSettingsColors();
	}
	
	private void setSettingsServer_MenuItems() {
		
		// Rebuilds the drawer menu in the same order as setContent, without touching logo or
		// colours. It needs settingsJson; otherwise the current menu stays.
		if (settingsJson != null) {
			menuAdapter = new NH_DrawerMenuAdapter(this, 0, mainAct);
			
			for (NH_SettingsResult.ContentItem item : settingsJson.menuItems()) {
				menuAdapter.add(new NH_DrawerMenuItem(item.title, item.item_id, item.id, item.type,	item.subject, item.receiver, item.url, item.article_type));
			}
			
			if (settingsServerResults != null) {
				for (NH_SettingsServer_SettingsResult.ContentItem item : settingsServerResults.menuItems()) {
					menuAdapter.add(new NH_DrawerMenuItem(item.title, "0", item.id, item.type, item.subject, item.receiver, item.url, ""));
				}
			}
	
			if (activate_PushCenter) {
				menuAdapter.add(new NH_DrawerMenuItem(getLang().pushCenter, "-9876", "-9876", NH_InternalLinkEnum.PUSH, "", "", "", ""));
			}
			
			if (activate_ChangeBackendUrl) {
			}
			mDrawerList.setAdapter(menuAdapter);
		}
	}

    /**
     * Handles the button clicks of footerview in home and quicknavi.
     */
	public void button_pressed(View view) {
		// targetFragment is refreshed first so the buttons act on the fragment actually on top.
		detectCurrentFragment(false);

		switch (view.getId()) {		
		// Sharing works for article and event details; on any other fragment the button does
		// nothing.
		case R.id.imageButton_sharing:
			Log.e(this.getClass().getName(), "-------------------------------------- imageButton_sharing");
			if (targetFragment instanceof NH_SubFragment_Detail) {
			    String shareLink = ((NH_SubFragment_Detail) targetFragment).getShareLink();
			    shareTextUrl(shareLink);
			} else if (targetFragment instanceof NH_SubFragment_EventDetail) {
			    String shareLink = ((NH_SubFragment_EventDetail) targetFragment).getShareLink();
			    shareTextUrl(shareLink);
			}
			break;
		// Quick navigation opens as a dialog fragment over the current content, titled
		// "QuickNavi".
		case R.id.button_Quicknavi:
			Log.e(this.getClass().getName(), "-------------------------------------- button_Quicknavi");
			FragmentManager fm = getFragmentManager();
			NH_Fragment_BrowseList browseDialog = new NH_Fragment_BrowseList();

			Bundle args = new Bundle();
			browseDialog.setArguments(NH_FragmentUtil.createFragmentArguments("QuickNavi", args));
			browseDialog.show(fm, "com.nebelhorn.daltevel.NH_BrowseList");
			break;
		case R.id.button_QRCodeScanner:
			// The scan runs in another activity, and its result comes back through
			// onActivityResult.
			IntentIntegrator scanIntegrator = new IntentIntegrator(this);
			scanIntegrator.initiateScan();
			break;
		// Only while the URL-entry fragment is current, this saves the typed URL and restarts with
		// empty caches.
		case R.id.button_cancelchangebackendurl:
			Log.e(this.getClass().getName(), "-------------------------------------- targetFragment " + targetFragment);
			if (targetFragment instanceof NH_Fragment_ChangeBackendUrl) {
			    String url = ((NH_Fragment_ChangeBackendUrl) targetFragment).getUrlInputField();

				saveNewBackendUrl(url);
				deleteCacheAndRestartApp();
			}
			break;
		}
	}

	/**
	 * Initiate sharing intent with text url.
	 *
	 * @param urlString String of url.
     */
	private void shareTextUrl(String urlString) {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		// CLEAR_WHEN_TASK_RESET keeps the chosen share target from staying in this task when the
		// app is brought back from the launcher.
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		share.putExtra(Intent.EXTRA_TEXT, urlString);
		startActivity(Intent.createChooser(share,lang.share));
	}

    /**
     * Initiate sending mail intent.
     *
     * @param receiver String message receiver.
     * @param subject String message subject.
     */
	private void sendMail(String receiver, String subject) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
		        Uri.parse("mailto:" + receiver));
		// mailto: narrows the chooser to mail apps, and the subject gets an "Android - " prefix:
		// "Contact" becomes "Android - Contact".
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Android" + " - " + subject);
		startActivity(Intent.createChooser(emailIntent, lang.sendMail));
	}

    /**
     * Initiate opening url in external browser.
     *
     * @param url String of url.
     */
	private void openURLinBrowser(String url) {
		// The URL goes to whatever app handles ACTION_VIEW for it, usually a browser.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

    /**
     * On back pressed event, quit app or tell gridviews to stop their edit mode.
     */
	public void onBackPressed() {
		// Looks up the fragment that will be current after a pop. A home grid in edit mode leaves
		// edit mode instead of going back. Otherwise the system back runs, which finishes the
		// activity when nothing is stacked. Every other fragment goes through onSupportNavigateUp.
		detectCurrentFragment(true);
		if (targetFragment != null) {

			Log.e(this.getClass().getName(),
					"onBackPressed tag: " + targetFragment.getTag());

			if (targetFragment instanceof NH_Fragment_GridView) {
				DynamicGridView gridview = ((NH_Fragment_GridView) targetFragment).getGridView();
				if (gridview.isEditMode()) {
					Log.e(this.getClass().getName(),
							"MainActivity - stopEditMode");
					((NH_Fragment_GridView) targetFragment).stopEditMode();
				} else
					super.onBackPressed();
			} else {
				onSupportNavigateUp();
			}
		} else {
			onSupportNavigateUp();
		}
	}

    /**
     * Detects the current fragment on backstack.
     *
     * @param onBackPressed boolean forwwarded from onBackPressed event
     */
	private void detectCurrentFragment(Boolean onBackPressed) {

		Log.e(this.getClass().getName(), "MainActivity - detectCurrentFragment " + onBackPressed);

		String tag = "";

		// With two or more entries the tag comes from the top entry, or from the one below it when
		// called for back. Example: a stack of list then detail gives detail normally and list on
		// back. With no entries the home grid is found by its fixed tag. With exactly one entry
		// targetFragment is left unchanged.
		if (getFragmentManager().getBackStackEntryCount() > 1) {
			if (onBackPressed)
				tag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 2).getName();
			else
				tag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();

			Log.e(this.getClass().getName(),"MainActivity - detectCurrentFragment getFragmentManager().getBackStackEntryCount(): " + getFragmentManager().getBackStackEntryCount());
			Log.e(this.getClass().getName(),"MainActivity - detectCurrentFragment tag: " + tag);
			targetFragment = getFragmentManager().findFragmentByTag(tag);

		} else if (getFragmentManager().getBackStackEntryCount() == 0) {
			Log.e(this.getClass().getName(),
					"MainActivity - detectCurrentFragment getFragmentManager().getBackStackEntryCount() > 1");
			tag = "com.nebelhorn.daltevel.NH_Fragment_GridView";

			targetFragment = getFragmentManager().findFragmentByTag(tag);
		}
	}

    /**
     * Check if app is active.
     */
	private void appIsActive() {
		// Needs settingsServerResults. Any value other than 1 shows the server's deactivation
		// message in a dialog that cannot be cancelled; its only button finishes the activity.
		if (settingsServerResults.settings.options.active != 1) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mainAct);

			alertDialogBuilder.setTitle(mainAct.getLang().tip);

			alertDialogBuilder
					.setMessage(
							settingsServerResults.settings.options.deactiv_message)
					.setCancelable(false)
					.setPositiveButton(mainAct.getLang().ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									MainActivity.this.finish();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

    /**
     * Delete forbidden menu items based on options switch on settings server.
     */
	private void deleteForbiddenServerSettingsItems() {
		// First pass, over the settings menu: an EVENTS, MAP or FACEBOOK entry is dropped when its
		// server option is 0 or its local activate_ switch is off, and all other entries keep
		// their order. The filtered menu is written back to the settings cache, so the removal
		// holds after a restart.
		if (settingsServerResults != null && settingsJson != null) {
			List<NH_SettingsResult.ContentItem> menuList = new ArrayList<NH_SettingsResult.ContentItem>();

			for (int i = 0; i < settingsJson.menuItems().size(); i++) {
				if ((settingsJson.menuItems().get(i).type
						.equals(NH_InternalLinkEnum.EVENTS) && settingsServerResults.settings.options.events == 0)
						|| (settingsJson.menuItems().get(i).type.equals(NH_InternalLinkEnum.EVENTS) && !MainActivity.activate_Events)
						|| (settingsJson.menuItems().get(i).type.equals(NH_InternalLinkEnum.MAP) && settingsServerResults.settings.options.map == 0)
						|| (settingsJson.menuItems().get(i).type.equals(NH_InternalLinkEnum.MAP) && !MainActivity.activate_Map)
						|| (settingsJson.menuItems().get(i).type.equals(NH_InternalLinkEnum.FACEBOOK) && settingsServerResults.settings.options.facebook == 0)
						|| (settingsJson.menuItems().get(i).type.equals(NH_InternalLinkEnum.FACEBOOK) && !MainActivity.activate_Facebook)) {
					Log.e(this.getClass().getName(),
							"HomePresetsRequestListener settingsJson - > delete kachel "
									+ settingsJson.menuItems().get(i).type);
					Log.e(this.getClass().getName(),
							"HomePresetsRequestListener settingsJson - > delete kachel "
									+ settingsServerResults.settings.options.map);
				} else {
					menuList.add(settingsJson.menuItems().get(i));
					Log.e(this.getClass().getName(),
							"HomePresetsRequestListener settingsJson - > add kachel "
									+ settingsJson.menuItems().get(i).type);
				}
			}
			settingsJson.settings.menu = menuList;

			File file;

			file = NH_SettingsRequest.getNHCacheFile(mainAct.getApplicationContext());

			try {
				mapper.writeValue(file, settingsJson);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The same rule filters the categories, which are saved back to their cache file.
		if (settingsServerResults != null && categoriesJson != null) {
			List<NH_CategoriesResult.ContentItem> categoriesList = new ArrayList<NH_CategoriesResult.ContentItem>();
			for (int i = 0; i < categoriesJson.items().size(); i++) {
				if ((categoriesJson.items().get(i).type
						.equals(NH_InternalLinkEnum.EVENTS) && settingsServerResults.settings.options.events == 0)
						|| (categoriesJson.items().get(i).type
								.equals(NH_InternalLinkEnum.EVENTS) && !MainActivity.activate_Events)
						|| (categoriesJson.items().get(i).type
								.equals(NH_InternalLinkEnum.MAP) && settingsServerResults.settings.options.map == 0)
						|| (categoriesJson.items().get(i).type.equals(NH_InternalLinkEnum.MAP) && !MainActivity.activate_Map)
						|| (categoriesJson.items().get(i).type
								.equals(NH_InternalLinkEnum.FACEBOOK) && settingsServerResults.settings.options.facebook == 0)
						|| (categoriesJson.items().get(i).type
								.equals(NH_InternalLinkEnum.FACEBOOK) && !MainActivity.activate_Facebook)

				) {
					Log.e(this.getClass().getName(),
							"HomePresetsRequestListener categoriesJson - > delete kachel "
									+ categoriesJson.items().get(i).type);
					Log.e(this.getClass().getName(),
							"HomePresetsRequestListener categoriesJson - > delete kachel "
									+ settingsServerResults.settings.options.map);
				} else {
					categoriesList.add(categoriesJson.items().get(i));
					Log.e(this.getClass().getName(),
							"HomePresetsRequestListener categoriesJson - > add kachel "
									+ categoriesJson.items().get(i).type);
				}
			}
			categoriesJson.categories.items = categoriesList;
			File file;

			file = NH_CategoriesRequest
					.getNHCacheFile(mainAct.getApplicationContext());

			try {
				mapper.writeValue(file, categoriesJson);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Home presets are read from disk rather than memory, so a presets file a listener has
		// just written gets filtered. This pass also needs categoriesJson for the image rule
		// below.
		if (settingsServerResults != null && categoriesJson != null) {
			NH_HomePresetsResult results = null;

			File file;
			
			file = NH_HomePresetsRequest.getNHCacheFile(mainAct.getApplicationContext());

			if (file.exists()) {
				try {
					ObjectMapper mapper = new ObjectMapper();
					results = mapper.readValue(file, NH_HomePresetsResult.class);
				} catch (JsonGenerationException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (results != null) {
				List<NH_HomePresetsResult.ContentItem> homepresetsList = new ArrayList<NH_HomePresetsResult.ContentItem>();
				for (int i = 0; i < results.items().size(); i++) {
					if ((results.items().get(i).type.equals(NH_InternalLinkEnum.EVENTS) && settingsServerResults.settings.options.events == 0)
							|| (results.items().get(i).type.equals(NH_InternalLinkEnum.EVENTS) && !MainActivity.activate_Events)
							|| (results.items().get(i).type.equals(NH_InternalLinkEnum.MAP) && settingsServerResults.settings.options.map == 0)
							|| (results.items().get(i).type.equals(NH_InternalLinkEnum.MAP) && !MainActivity.activate_Map)
							|| (results.items().get(i).type.equals(NH_InternalLinkEnum.FACEBOOK) && settingsServerResults.settings.options.facebook == 0)
							|| (results.items().get(i).type.equals(NH_InternalLinkEnum.FACEBOOK) && !MainActivity.activate_Facebook)
					) {
						Log.e(this.getClass().getName(),
								"HomePresetsRequestListener NH_HomePresetsRequest - > delete kachel "
										+ results.items().get(i).type);
						Log.e(this.getClass().getName(),
								"HomePresetsRequestListener NH_HomePresetsRequest - > delete kachel "
										+ settingsServerResults.settings.options.map);
					} else {
						homepresetsList.add(results.items().get(i));

						Log.e(this.getClass().getName(),
								"HomePresetsRequestListener NH_HomePresetsRequest - > add kachel "
										+ results.items().get(i).type);
					}

					// Category image rule: a tile whose id is in ass_cats with use_cat_img set
					// takes the category image when the tile image is "" or use_cat_img is "1".
					// Example: "0" with an empty tile image takes the category image, while "0"
					// with a tile image keeps it. A null tile image is never replaced.
					if (categoriesJson.categories.ass_cats != null && !categoriesJson.categories.ass_cats.isEmpty() && categoriesJson.categories.ass_cats.containsKey(results.items().get(i).id)) {
						if (categoriesJson.categories.ass_cats.get(results.items().get(i).id).use_cat_img != null) {
							if (results.items().get(i).img != null && (results.items().get(i).img.equals("") || categoriesJson.categories.ass_cats.get(results.items().get(i).id).use_cat_img.equals("1"))) {
								results.items().get(i).img = categoriesJson.categories.ass_cats.get(results.items().get(i).id).img;
							}
						}
					}
				}

				// The kept tiles replace the list, and the presets file is overwritten with them.
				results.homepresets.items = homepresetsList;

				try {
					mapper.writeValue(file, results);
				} catch (JsonGenerationException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The drawer is rebuilt from the filtered menu.
		setSettingsServer_MenuItems();
	}

    /**
     * Cancels all given requests.
     *
     * @param requests Map of SpiceRequest.
     */
	public static void cancelPendingRequests(
			Map<SpiceRequest<?>, Object> requests) {
		// Each request is cancelled on its own, and an exception from one is swallowed so the
		// others are still cancelled. The map's values are not used.
		for (SpiceRequest<?> req : requests.keySet()) {
			try {
				req.cancel();
			} catch (Exception e) {
			}
		}
	}
	
	// -------- AdMob ---------
	
    /**
     * Set AdMob Interstitial.
     *
	 * @param showInterstitial int if interstitial should showed.
	 * @param ad_unit_id String of the ad unit id.
	 * @param intervall int of intervall in seconds the new interstitial should loaded.
     */
	private void setAdMobInterstitial(int showInterstitial, String ad_unit_id, int intervall) {
		Log.e(this.getClass().getName(), "---------------------- AdMob----------setAdMobInterstitial");		
		
		// The ad object, unit id and interval are fixed on the first call; later calls only load a
		// fresh ad and start another timer. The interval arrives in seconds: 60 becomes 60000 ms.
		if (showInterstitial == 1) {
			if (admobInterstitial == null) {
				admobInterstitial = new InterstitialAd(this);
			    admobInterstitial.setAdUnitId(ad_unit_id);

			    admobInterstitialIntervall = intervall*1000;
			}
		    AdRequest adRequest = new AdRequest.Builder()
		    		.build();

		    admobInterstitial.loadAd(adRequest);
		    setInterstitialTimer(admobInterstitialIntervall, NH_AdvertisingEnum.ADMOB);
		}
	}
	
    /**
     * Display admob interstitial.
     */
	private void displayAdMobInterstitial() {
		
		Log.e(this.getClass().getName(),"---------------------- AdMob----------displayAdMobInterstitial");
		
		if (admobInterstitial != null) {
		    // Both a loaded ad and an elapsed timer are needed. After showing, the flag is cleared
		    // and a new timer starts, so at most one interstitial appears per interval, and only
		    // at a navigation.
		    if (admobInterstitial.isLoaded() && admobInterstitialTimerFired) {
		    	admobInterstitial.show();
		    	admobInterstitialTimerFired = false;
			    setInterstitialTimer(admobInterstitialIntervall, NH_AdvertisingEnum.ADMOB);
		    }
	    }
	}
	
    /**
     * Sets or removes admob banner.
     *
     * @param showBanner int if banner should showed.
     * @param ad_unit_id String of ad unit id.
     */
	private void setAdMobBanner(int showBanner, String ad_unit_id) {
		Log.e(this.getClass().getName(), "---------------------- AdMob----------setAdMobBanner");
		
		// The view is created and added to the banner frame once, and every call with 1 loads a
		// new ad into it. Any other value empties the frame and drops the reference, so a later 1
		// creates a new view.
		if (showBanner == 1) {
			if (admob_banner_adView == null) {
				admob_banner_adView = new AdView(this);
				admob_banner_adView.setAdUnitId(ad_unit_id);
				admob_banner_adView.setAdSize(AdSize.BANNER);

				FrameLayout layout = (FrameLayout) findViewById(R.id.banner_adView);
				
				layout.addView(admob_banner_adView);
			}
			AdRequest adRequest = new AdRequest.Builder().build();
			admob_banner_adView.loadAd(adRequest);
		} else {
			if (admob_banner_adView != null) {
				FrameLayout layout = (FrameLayout) findViewById(R.id.banner_adView);
				layout.removeAllViews();
				admob_banner_adView = null;
			}
		}
	}
	
	// -------- Ebuzzing ---------
	
    /**
     * Set Ebuzzing interstitial.
     *
     * @param showInterstitial int if interstitial should showed.
     * @param ad_tag String of ad tag
     * @param intervall int of intervall in seconds the new interstitial should loaded.
     */
	private void setEbuzzingInterstitial(int showInterstitial, String ad_tag, int intervall) {
		Log.e(this.getClass().getName(), "---------------------- Ebuzzing----------setEbuzzingInterstitial");		
		
		if (showInterstitial == 1) {
			// Created once, with the first tag and the interval converted from seconds to
			// milliseconds; every call with 1 loads an ad and starts a timer.
			if (mEbzInterstitial == null) {
				mEbzInterstitialIntervall = intervall*1000;
				mEbzInterstitial = new EbzInterstitial(this, ad_tag);
				// Configure the listener
		        mEbzInterstitial.setListener(new EbzInterstitial.EbzInterstitialListener() {
			        public boolean onLoadSuccess() { return false; }   // Ad is fully loaded and ready to be shown
					public boolean onLoadFail(EbzError arg0) { return false; } // Ad failed to load
					public boolean onDisplayFullscreen() { return false; } // Ad is shown fullscreen
					// When the user closes the ad, the next one is loaded and the current content
					// fragment reloads its data.
					public boolean onCloseFullscreen() {   // Ad is closed
						Log.e(this.getClass().getName(), "---------------------- Ebuzzing----------onCloseFullscreen");
						mEbzInterstitial.load();
						if (targetFragment instanceof NH_Fragment)
							((NH_Fragment) targetFragment).reloadData();

						return false; 
					}  
					public boolean onRewardUnlocked() { return false; }   // Reward was unlocked
				});
			} 
			mEbzInterstitial.load();	
		    setInterstitialTimer(mEbzInterstitialIntervall, NH_AdvertisingEnum.EBUZZING);
		}
	}
	
    /**
     * Display ebuzzing interstitial.
     */
	private void displayEbuzzingInterstitial() {
		Log.e(this.getClass().getName(),"---------------------- Ebuzzing----------displayEbuzzingInterstitial");
		
		if (mEbzInterstitial != null) {
		    // Same gating as the AdMob interstitial: loaded ad plus elapsed timer, then the flag
		    // is cleared and the timer restarted.
		    if (mEbzInterstitial.isLoaded() && mEbzInterstitialTimerFired) {
		    	mEbzInterstitial.show();		    	
		    	mEbzInterstitialTimerFired = false;
			    setInterstitialTimer(mEbzInterstitialIntervall, NH_AdvertisingEnum.EBUZZING);
		    } 
	    }
	}
	
    /**
     * Sets or removes the ebuzzing banner.
     *
     * @param showBanner int if banner should showed.
     * @param ad_tag String of ad tag.
     */
	private void setEbuzzingBanner(int showBanner, String ad_tag) {
		Log.e(this.getClass().getName(), "---------------------- Ebuzzing----------setEbuzzingBanner");

		if (showBanner == 1) {
			Log.e(this.getClass().getName(), "---------------------- Ebuzzing----------showBanner");
			
			// The banner is built once inside ad_content_view, and the container becomes visible
			// only after a successful load. Any value other than 1 hides the container but keeps
			// the banner object, so a later 1 only loads again.
			if (mEbzBanner == null) {
				Log.e(this.getClass().getName(), "---------------------- Ebuzzing----------mEbzBanner == null");
				Log.e(this.getClass().getName(), "---------------------- Ebuzzing----------mEbzBanner:" + ad_tag);
	
				final ViewGroup mBannerContainer = (ViewGroup) findViewById(R.id.ad_content_view);
	
				mEbzBanner = new EbzBanner(this, mBannerContainer, ad_tag);
	
				mEbzBanner.setListener(new EbzBanner.EbzBannerListener() {
					@Override
					public boolean onLoadSuccess() {
						Log.e(this.getClass().getName(),
								"mEbzBanner - banner loaded successfully");
						mBannerContainer.setVisibility(View.VISIBLE);
						return false;
					}
	
					@Override
					public boolean onLoadFail(EbzError e) {
						Log.e(this.getClass().getName(),
								"mEbzBanner - banner failed to load: "
										+ e.getMessage());
						return false;
					}
	
					@Override
					public boolean onExpand() {
						Log.e(this.getClass().getName(),
								"mEbzBanner - banner expands");
						return false;
					}
	
					@Override
					public boolean onClose() {
						Log.e(this.getClass().getName(),
								"mEbzBanner - banner closes expand");
						return false;
					}
				});
			}
			mEbzBanner.load();
		} else {
			Log.e(this.getClass().getName(),
					"---------------------- Ebuzzing----------hideBanner");
			findViewById(R.id.ad_content_view)
					.setVisibility(View.GONE);
		}
	}
	
    /**
     * Set timer for interstitial.
     * 
     * @param intervall int of intervall in milliseconds.
     * @param type NH_AdvertisingEnum of advertising type.
     */
	private void setInterstitialTimer(int intervall, final NH_AdvertisingEnum type) {
		Log.e(this.getClass().getName(),"---------------------- setInterstitialTimer");
		// A one-shot timer on the main looper. After the given milliseconds it sets the fired flag
		// of the named network; nothing is shown until the next switchToContent checks it.
		// Example: 30000 lets an interstitial appear at the first navigation at least 30 seconds
		// later.
		Handler h = new Handler(Looper.getMainLooper());
		
		Runnable r = new Runnable() {
			
	        public void run() {
				Log.e(this.getClass().getName(),"---------------------- interstitial timer fired ----------------------");
	
				if (type.equals(NH_AdvertisingEnum.ADMOB)) {
					Log.e(this.getClass().getName(),"---------------------- interstitial timer fired admobInterstitialTimerFired ----------------------");
					admobInterstitialTimerFired = true;
				} else {
					Log.e(this.getClass().getName(),"---------------------- interstitial timer fired mEbzInterstitialTimerFired ----------------------");
					mEbzInterstitialTimerFired = true;
				}
	        }
	    };

	    Log.e(this.getClass().getName(),"---------------------- setInterstitialTimer " + intervall + "----------------------");
	    h.postDelayed(r, intervall);		
	}
	
    /**
     * Save homepresets tiles.
     */
	private void saveHomePresets() {
		// Writes the tiles in memory, including the edits made during the tile walk, over the
		// presets cache file.
		ObjectMapper mapper = new ObjectMapper();
		File file = NH_HomePresetsRequest.getNHCacheFile(getApplicationContext());
		try {
			mapper.writeValue(file, homePresetsResults);
			System.out.println("----------- SAVE NEW HOMEPRESETS---------------"+ mapper.writeValueAsString(homePresetsResults) + "--------------------------");
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Handles the logo download started in setContent. A failure does nothing, so the logo already
     * shown, if any, stays.
     */
    private final class BitmapRequestListener implements RequestListener<Bitmap> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {

        }

        /**
         * Saves the loaded logo to the cache and shows it in the action bar.
         *
         * @param bitmap the result.
         */
        @Override
        public void onRequestSuccess(Bitmap bitmap) {

            FileOutputStream out = null;

            // This PNG copy in nh_cache is what setContent decodes on the next start. PNG is
            // lossless, so the quality argument 100 has no effect.
            String logoPath = context.getCacheDir() + "/nh_cache/" + logo_filename;

            try {
                out = new FileOutputStream(logoPath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The close is wrapped in a catch for Throwable, which also covers a stream that
                // was never opened.
                try {
                    out.close();
                } catch (Throwable ignore) {
                }
            }
            Log.e(this.getClass().getName(), "----------------------------------------------------BitmapRequestListener onRequestSuccess");

            logoImage = bitmap;
            NH_FragmentUtil.updateActionBar(mainAct, context, getSupportActionBar(), "", bitmap);
        }
    }

    // ---------------- RequestListeners ----------------

    private final class CategoriesRequestListener implements
            RequestListener<NH_CategoriesResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
        	// Only a missing network is reported to the user; other failures are silent and the
        	// cached categories stay in use.
        	if (spiceException instanceof NoNetworkException) {
				Toast.makeText(
						MainActivity.this,
						mainAct.getLang().error,
						Toast.LENGTH_SHORT).show();
			}
        }

        @Override
        public void onRequestSuccess(NH_CategoriesResult object) {
            File file;

            if (object != null) {
                // Error codes 0 and 28 both count as success. The reply is applied only when
                // marked with changes "1"; otherwise the cached categories stay.
                if (object.categories.error.error_code == 0 || object.categories.error.error_code == 28) {
                    if (object.categories.changes.equals("1")) {
                        file = NH_CategoriesRequest.getNHCacheFile(getApplicationContext());
                        try {
                            mapper.writeValue(file, object);
                            System.out.println("-----------LOADED---------------"
                                    + mapper.writeValueAsString(object)
                                    + "--------------------------");
                        } catch (JsonGenerationException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Once stored, the new categories are filtered, and push tags are computed
                        // again from them.
                        categoriesJson = object;

                        deleteForbiddenServerSettingsItems();
                        setPushTags();

                        requiredStartDataIsLocal_Categories = true;
                        // When the start conditions hold, this listener only logs and does not
                        // call showFirstFragment; the first display comes from onResume or another
                        // listener.
                        if (firstLoad_flag && requiredStartDataIsLocal_Settings
                                && requiredStartDataIsLocal_Categories
                                && requiredStartDataIsLocal_HomePresets
                                && requiredStartDataIsLocal_Teaser
                                && requiredStartDataIsLocal_MostPopular
                                && requiredStartDataIsLocal_Recent
                        		&& requiredStartDataIsLocal_ServerSettingsTooltips
                        		&& requiredStartDataIsLocal_ServerSettings) {
                	        Log.e(this.getClass().getName(), "switchToContent - CategoriesRequestListener");
                        } else {
                            // Reload bookkeeping: categories are done. The grid reloads only when
                            // settings, teaser and both article lists are done too, after which
                            // all five flags start over.
                            reloadFinished_Categories = true;
                            if (reloadFinished_Settings
                                    && reloadFinished_Categories
                                    && reloadFinished_Teaser
                                    && reloadFinished_MostPopular
                                    && reloadFinished_Recent) {
                                reloadFinished_Settings = false;
                                reloadFinished_Categories = false;
                                reloadFinished_Teaser = false;
                                reloadFinished_MostPopular = false;
                                reloadFinished_Recent = false;

                                if (targetFragment instanceof NH_Fragment_GridView) {
                                	Log.e(this.getClass().getName(), "switchToContent - CategoriesRequestListener - reloadData");
                                	((NH_Fragment_GridView) targetFragment).reloadData();
                                }
                            }
                        }
                    } else {
                        if (targetFragment instanceof NH_Fragment_GridView) {
                        }
                    }
                } else {
                    Toast.makeText(
                            MainActivity.this,
                            mainAct.getLang().error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private final class SettingsRequestListener implements
            RequestListener<NH_SettingsResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
			if (spiceException instanceof NoNetworkException) {
				Toast.makeText(
						MainActivity.this,
						mainAct.getLang().error,
						Toast.LENGTH_SHORT).show();
			}
        }

        @Override
        public void onRequestSuccess(NH_SettingsResult object) {
            File file;

            if (object != null) {
                // Only error code 0 with changes "1" is applied; any other error code shows the
                // error toast.
                if (object.settings.error.error_code == 0) {
                    if (object.settings.changes.equals("1")) {
                        file = NH_SettingsRequest
                                .getNHCacheFile(getApplicationContext());

                        try {
                            mapper.writeValue(file, object);
                            System.out.println("-----------LOADED---------------"
                                    + mapper.writeValueAsString(object)
                                    + "--------------------------");
                        } catch (JsonGenerationException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The order matters. The reply is stored first and the application's
                        // tracker id updated. The filter then edits this object's menu, and
                        // setContent builds the drawer, language and colours from the filtered
                        // object. Push tags follow.
                        settingsJson = object;
                        
                        ((NH_Application) getApplication()).setTrackerID(object.settings.gaTrackID);

                        deleteForbiddenServerSettingsItems();
                        setContent(object);
                        setPushTags();

                        // Home type "0" marks the article lists as not needed and type "1" the
                        // presets, the same choice showFirstFragment makes.
                        if (settingsJson != null) {
                            if (settingsJson.settings.homescreentype
                                    .equals("0")) {
                                requiredStartDataIsLocal_MostPopular = true;
                                requiredStartDataIsLocal_Recent = true;
                            } else if (settingsJson.settings.homescreentype
                                    .equals("1")) {
                                requiredStartDataIsLocal_HomePresets = true;
                            }
                        }

                        requiredStartDataIsLocal_Settings = true;
                        // Unlike the categories listener, a passing check here shows home through
                        // showFirstFragment.
                        if (firstLoad_flag && requiredStartDataIsLocal_Settings
                                && requiredStartDataIsLocal_Categories
                                && requiredStartDataIsLocal_HomePresets
                                && requiredStartDataIsLocal_Teaser
                                && requiredStartDataIsLocal_MostPopular
                                && requiredStartDataIsLocal_Recent
                        		&& requiredStartDataIsLocal_ServerSettingsTooltips
                        		&& requiredStartDataIsLocal_ServerSettings) {
                	        Log.e(this.getClass().getName(), "switchToContent - SettingsRequestListener");
                        	showFirstFragment();
                        } else {
                            reloadFinished_Settings = true;
                            if (reloadFinished_Settings
                                    && reloadFinished_Categories
                                    && reloadFinished_Teaser
                                    && reloadFinished_MostPopular
                                    && reloadFinished_Recent) {
                                reloadFinished_Settings = false;
                                reloadFinished_Categories = false;
                                reloadFinished_Teaser = false;
                                reloadFinished_MostPopular = false;
                                reloadFinished_Recent = false;

                                if (targetFragment instanceof NH_Fragment_GridView) {
                                	Log.e(this.getClass().getName(), "switchToContent - SettingsRequestListener - reloadData");
                                	((NH_Fragment_GridView) targetFragment).reloadData();
                                }
                            }
                        }
                    } else {
                        if (targetFragment instanceof NH_Fragment_GridView) {
                        }
                    }
                } else {
                    Toast.makeText(
                            MainActivity.this,
                            mainAct.getLang().error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private final class TeaserRequestListener implements
            RequestListener<NH_TeaserResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
        	if (spiceException instanceof NoNetworkException)
        		Toast.makeText(
        				MainActivity.this,
        				mainAct.getLang().error,
        				Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(NH_TeaserResult object) {
            File file;

            if (object != null) {
                // Only the cache file is updated on a changed reply; no teaser field is kept in
                // memory.
                if (object.teaser.error.error_code == 0) {
                    if (object.teaser.changes.equals("1")) {
                        file = NH_TeaserRequest
                                .getNHCacheFile(getApplicationContext());

                        try {
                            mapper.writeValue(file, object);
                            System.out.println("-----------LOADED---------------"
                                            + mapper.writeValueAsString(object)
                                            + "--------------------------");
                        } catch (JsonGenerationException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        requiredStartDataIsLocal_Teaser = true;
                        if (firstLoad_flag && requiredStartDataIsLocal_Settings
                                && requiredStartDataIsLocal_Categories
                                && requiredStartDataIsLocal_HomePresets
                                && requiredStartDataIsLocal_Teaser
                                && requiredStartDataIsLocal_MostPopular
                                && requiredStartDataIsLocal_Recent
                        		&& requiredStartDataIsLocal_ServerSettingsTooltips
                        		&& requiredStartDataIsLocal_ServerSettings) {
                	        Log.e(this.getClass().getName(), "switchToContent - TeaserRequestListener");
                        	showFirstFragment();
                        } else {
                            reloadFinished_Teaser = true;
                            if (reloadFinished_Settings
                                    && reloadFinished_Categories
                                    && reloadFinished_Teaser
                                    && reloadFinished_MostPopular
                                    && reloadFinished_Recent) {
                                reloadFinished_Settings = false;
                                reloadFinished_Categories = false;
                                reloadFinished_Teaser = false;
                                reloadFinished_MostPopular = false;
                                reloadFinished_Recent = false;

                                if (targetFragment instanceof NH_Fragment_GridView) {
                                	Log.e(this.getClass().getName(), "switchToContent - TeaserRequestListener - reloadData");
                                	((NH_Fragment_GridView) targetFragment).reloadData();
                                }
                            }
                        }
                    } else {
                        if (targetFragment instanceof NH_Fragment_GridView) {
                        }
                    }
                } else if (object.teaser.error.error_code == 18) {
                    requiredStartDataIsLocal_Teaser = true;

                    if (firstLoad_flag && requiredStartDataIsLocal_Settings
                            && requiredStartDataIsLocal_Categories
                            && requiredStartDataIsLocal_HomePresets
                            && requiredStartDataIsLocal_Teaser
                            && requiredStartDataIsLocal_MostPopular
                            && requiredStartDataIsLocal_Recent
                    		&& requiredStartDataIsLocal_ServerSettingsTooltips
                    		&& requiredStartDataIsLocal_ServerSettings) {
            	        Log.e(this.getClass().getName(), "switchToContent - TeaserRequestListener");
                    	showFirstFragment();
                    } else {
                        reloadFinished_Teaser = true;

                        if (reloadFinished_Settings
                                && reloadFinished_Categories
                                && reloadFinished_Teaser
                                && reloadFinished_MostPopular
                                && reloadFinished_Recent) {
                            reloadFinished_Settings = false;
                            reloadFinished_Categories = false;
                            reloadFinished_Teaser = false;
                            reloadFinished_MostPopular = false;
                            reloadFinished_Recent = false;

                            if (targetFragment instanceof NH_Fragment_GridView) {
                            	Log.e(this.getClass().getName(), "switchToContent - TeaserRequestListener - reloadData");
                            	((NH_Fragment_GridView) targetFragment).reloadData();
                            }
                        }
                    }
                } else {
                    Toast.makeText(
                            MainActivity.this,
                            mainAct.getLang().error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private final class MostPopularRequestListener implements
            RequestListener<NH_MostPopularResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
        	if (spiceException instanceof NoNetworkException)
        		Toast.makeText(MainActivity.this, mainAct.getLang().error,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(NH_MostPopularResult object) {

            File file;
            if (object != null) {
                // Any error-free reply is saved; there is no changes check for the article lists.
                if (object.articles.error.error_code == 0) {
                    file = NH_MostPopularRequest
                            .getNHCacheFile(getApplicationContext());
                    try {
                        mapper.writeValue(file, object);
                        System.out.println("-----------LOADED---------------"
                                + mapper.writeValueAsString(object)
                                + "--------------------------");
                    } catch (JsonGenerationException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    requiredStartDataIsLocal_MostPopular = true;

                    if (firstLoad_flag && requiredStartDataIsLocal_Settings
                            && requiredStartDataIsLocal_Categories
                            && requiredStartDataIsLocal_HomePresets
                            && requiredStartDataIsLocal_Teaser
                            && requiredStartDataIsLocal_MostPopular
                            && requiredStartDataIsLocal_Recent
                    		&& requiredStartDataIsLocal_ServerSettingsTooltips
                    		&& requiredStartDataIsLocal_ServerSettings) {
            	        Log.e(this.getClass().getName(), "switchToContent - MostPopularRequestListener");
                    	showFirstFragment();
                    } else {
                        // Example: type "1" with sorttype "popular" requests only this list, and
                        // this reply marks both list flags, leaving settings, categories and
                        // teaser.
                        reloadFinished_MostPopular = reloadFinished_Recent = true;

                        if (reloadFinished_Settings
                                && reloadFinished_Categories
                                && reloadFinished_Teaser
                                && reloadFinished_MostPopular
                                && reloadFinished_Recent) {
                            reloadFinished_Settings = false;
                            reloadFinished_Categories = false;
                            reloadFinished_Teaser = false;
                            reloadFinished_MostPopular = false;
                            reloadFinished_Recent = false;

                            if (targetFragment instanceof NH_Fragment_GridView) {
                            	Log.e(this.getClass().getName(), "switchToContent - MostPopularRequestListener - reloadData");
                            	((NH_Fragment_GridView) targetFragment).reloadData();
                            }
                        }
                    }
                }
            }
        }
    }

    private final class RecentRequestListener implements
            RequestListener<NH_MostPopularResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
        	if (spiceException instanceof NoNetworkException) {
				Toast.makeText(
						MainActivity.this,
						mainAct.getLang().error,
						Toast.LENGTH_SHORT).show();
			}
        }

        @Override
        public void onRequestSuccess(NH_MostPopularResult object) {

            File file;
            if (object != null) {
                // Same handling as the popular list, but the reply is saved to the recent cache
                // file.
                if (object.articles.error.error_code == 0) {
                    file = NH_RecentRequest
                            .getNHCacheFile(getApplicationContext());
                    try {
                        mapper.writeValue(file, object);
                        System.out.println("-----------LOADED---------------"
                                + mapper.writeValueAsString(object)
                                + "--------------------------");
                    } catch (JsonGenerationException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    requiredStartDataIsLocal_Recent = true;

                    if (firstLoad_flag && requiredStartDataIsLocal_Settings
                            && requiredStartDataIsLocal_Categories
                            && requiredStartDataIsLocal_HomePresets
                            && requiredStartDataIsLocal_Teaser
                            && requiredStartDataIsLocal_MostPopular
                            && requiredStartDataIsLocal_Recent
                    		&& requiredStartDataIsLocal_ServerSettingsTooltips
                    		&& requiredStartDataIsLocal_ServerSettings) {
            	        Log.e(this.getClass().getName(), "switchToContent - RecentRequestListener");
                    	showFirstFragment();
                    } else {
                        // Only one of the two lists is reloaded (sorttype), so it finishes both.
                        reloadFinished_Recent = reloadFinished_MostPopular = true;

                        if (reloadFinished_Settings
                                && reloadFinished_Categories
                                && reloadFinished_Teaser
                                && reloadFinished_MostPopular
                                && reloadFinished_Recent) {
                            reloadFinished_Settings = false;
                            reloadFinished_Categories = false;
                            reloadFinished_Teaser = false;
                            reloadFinished_MostPopular = false;
                            reloadFinished_Recent = false;

                            if (targetFragment instanceof NH_Fragment_GridView) {
                            	Log.e(this.getClass().getName(), "switchToContent - RecentRequestListener - reloadData");
                            	((NH_Fragment_GridView) targetFragment).reloadData();
                            }
                        }
                    }
                }
            }
        }
    }

    private final class HomePresetsRequestListener implements
            RequestListener<NH_HomePresetsResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
        	Log.e(this.getClass().getName(), "HomePresetsRequestListener - > onRequestFailure");
        	if (spiceException instanceof NoNetworkException)
        		Toast.makeText(MainActivity.this, mainAct.getLang().error,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(NH_HomePresetsResult object) {

        	Log.e(this.getClass().getName(), "HomePresetsRequestListener - > onRequestSuccess");
            File file;
            if (object != null) {
                // Every error-free reply gets a MORE tile (id "-99", not removable) appended at
                // the end. An empty list is first replaced by a new LinkedList so the tile has a
                // list to go into.
                if (object.homepresets.error.error_code == 0) {
                	NH_HomePresetsResult.ContentItem newItem = new NH_HomePresetsResult.ContentItem();

        			newItem.id = "-99";
        			newItem.allowRemove = "0";
        			newItem.img = "";
        			newItem.post_id = "";
        			newItem.title = "";
        			newItem.type = NH_InternalLinkEnum.MORE;
        			newItem.timestamp = "";

        			if (object.items().isEmpty())
        				object.homepresets.items = new LinkedList<NH_HomePresetsResult.ContentItem>();

        			object.items().add(newItem);
                    // The file is written before filtering, because
                    // deleteForbiddenServerSettingsItems reads the presets from disk.
                    // homePresetsResults in memory keeps its old value; only the file changes.
                    file = NH_HomePresetsRequest.getNHCacheFile(getApplicationContext());
                    try {
                        mapper.writeValue(file, object);
                        System.out.println("-----------LOADED---------------"
                                + mapper.writeValueAsString(object)
                                + "--------------------------");	
                    } catch (JsonGenerationException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    
                    deleteForbiddenServerSettingsItems();
                    requiredStartDataIsLocal_HomePresets = true;

                    // There is no reload branch: after the first display, a presets reply only
                    // updates the file.
                    if (firstLoad_flag && requiredStartDataIsLocal_Settings
                            && requiredStartDataIsLocal_Categories
                            && requiredStartDataIsLocal_HomePresets
                            && requiredStartDataIsLocal_Teaser
                            && requiredStartDataIsLocal_MostPopular
                            && requiredStartDataIsLocal_Recent
                    		&& requiredStartDataIsLocal_ServerSettingsTooltips
                    		&& requiredStartDataIsLocal_ServerSettings) {
                        Log.e(this.getClass().getName(), "switchToContent - HomePresetsRequestListener");
                    	showFirstFragment();
                    } 
                } else {
                    Toast.makeText(MainActivity.this, mainAct.getLang().error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private final class SettingsServerRequestListener implements
            RequestListener<NH_SettingsServer_SettingsResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            System.out
                    .println("-----------SettingsServerRequestListener onRequestFailure----------------------------------------");
        	if (spiceException instanceof NoNetworkException) {
				Toast.makeText(
						MainActivity.this,
						mainAct.getLang().error,
						Toast.LENGTH_SHORT).show();
			}
        }

        @Override
        public void onRequestSuccess(NH_SettingsServer_SettingsResult object) {
            System.out
                    .println("-----------SettingsServerRequestListener onRequestSuccess----------------------------------------");
            File file;

            if (object != null) {
                // A changed reply is saved and applied in the same order as the cached copy in
                // loadSettingsFiles: active check, ads, then filtering of menu, categories and
                // tiles.
                if (object.settings.error.error_code == 0) {
                    if (object.settings.changes.equals("1")) {
                        file = NH_SettingsServer_SettingsRequest
                                .getNHCacheFile(getApplicationContext());
                        try {
                            mapper.writeValue(file, object);
                            System.out.println("-----------LOADED---------------"
                                    + mapper.writeValueAsString(object)
                                    + "--------------------------");
                        } catch (JsonGenerationException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        settingsServerResults = object;

                        // Runs first, so a deactivated app shows its blocking dialog before ads
                        // are configured.
                        appIsActive();

						// init ebuzzing
						if (MainActivity.activate_Ebuzzing) {
							if (settingsServerResults.settings.options.ebuzzing.active == 1) {
								setEbuzzingBanner(settingsServerResults.settings.options.ebuzzing.banner,  settingsServerResults.settings.options.ebuzzing.bannerID);
								setEbuzzingInterstitial(settingsServerResults.settings.options.ebuzzing.interstitial, settingsServerResults.settings.options.ebuzzing.interstitialID, settingsServerResults.settings.options.ebuzzing.interstitial_Intervall);
							} else {
								setEbuzzingBanner(0 , "");
							}
						}
						
						// init admob banner
						if (MainActivity.activate_AdMob) {
							if (settingsServerResults.settings.options.admob.active == 1) {
								setAdMobBanner(settingsServerResults.settings.options.admob.banner, settingsServerResults.settings.options.admob.bannerID);
								setAdMobInterstitial(settingsServerResults.settings.options.admob.interstitial, settingsServerResults.settings.options.admob.interstitialID, settingsServerResults.settings.options.admob.interstitial_Intervall);
							} else {
								setAdMobBanner(0 , "");
							}
						}

                        deleteForbiddenServerSettingsItems();
                        requiredStartDataIsLocal_ServerSettings = true;

                        if (firstLoad_flag && requiredStartDataIsLocal_Settings
                                && requiredStartDataIsLocal_Categories
                                && requiredStartDataIsLocal_HomePresets
                                && requiredStartDataIsLocal_Teaser
                                && requiredStartDataIsLocal_MostPopular
                                && requiredStartDataIsLocal_Recent
                        		&& requiredStartDataIsLocal_ServerSettingsTooltips
                        		&& requiredStartDataIsLocal_ServerSettings) {
                	        Log.e(this.getClass().getName(), "switchToContent - SettingsServerRequestListener");
                        	showFirstFragment();
                        } 
                    } else {
                        if (targetFragment instanceof NH_Fragment_GridView) {
                        }
                    }
                }
            }
        }
    }

    private final class SettingsServerTooltipsRequestListener implements
            RequestListener<NH_SettingsServer_TooltipResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            System.out
                    .println("-----------SettingsServerTooltipsRequestListener onRequestFailure----------------------------------------");
        	if (spiceException instanceof NoNetworkException) {
				Toast.makeText(
						MainActivity.this,
						mainAct.getLang().error,
						Toast.LENGTH_SHORT).show();
			}
        }

        @Override
        public void onRequestSuccess(NH_SettingsServer_TooltipResult object) {
            System.out
                    .println("-----------SettingsServerTooltipsRequestListener onRequestSuccess----------------------------------------");
            File file;

            if (object != null) {
                // Saved and kept in memory; the reply then only counts toward the start check.
                if (object.tooltip.error.error_code == 0) {
                    if (object.tooltip.changes.equals("1")) {
                        file = NH_SettingsServer_TooltipRequest
                                .getNHCacheFile(getApplicationContext());
                        try {
                            mapper.writeValue(file, object);
                            System.out.println("-----------LOADED---------------"
                                    + mapper.writeValueAsString(object)
                                    + "--------------------------");
                        } catch (JsonGenerationException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        settingsServerTooltipsResults = object;

                        requiredStartDataIsLocal_ServerSettingsTooltips = true;

                        if (firstLoad_flag && requiredStartDataIsLocal_Settings
                                && requiredStartDataIsLocal_Categories
                                && requiredStartDataIsLocal_HomePresets
                                && requiredStartDataIsLocal_Teaser
                                && requiredStartDataIsLocal_MostPopular
                                && requiredStartDataIsLocal_Recent
                        		&& requiredStartDataIsLocal_ServerSettingsTooltips
                        		&& requiredStartDataIsLocal_ServerSettings) {
                	        Log.e(this.getClass().getName(), "switchToContent - SettingsServerTooltipsRequestListener");
                        	showFirstFragment();
                        } 

                    } else {
                        if (targetFragment instanceof NH_Fragment_GridView) {
                        }
                    }
                } else {
                    Toast.makeText(MainActivity.this, mainAct.getLang().error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private final class LocationsRequestListener implements
    		RequestListener<NH_LocationsResult> {
    	@Override
    	public void onRequestFailure(SpiceException spiceException) {
    		if (spiceException instanceof NoNetworkException) {
    			Toast.makeText(
    					MainActivity.this,
    					mainAct.getLang().error,
    					Toast.LENGTH_SHORT).show();
    		}

    		// A failed tile request still moves on to the next tile, so one bad tile does not
    		// stall the walk. The other tile listeners follow the same rule.
    		homePresetsResult_UpdateCounter++;
			updateHomePresets();
    	}

    	@Override
    	public void onRequestSuccess(NH_LocationsResult object) {
    		if (object != null) {
    			// A changed reply refreshes the current tile's title, timestamp and image.
    			if (object.locations.error.error_code == 0) {
    				if (object.locations.changes.equals("1")) {
						NH_HomePresetsResult.ContentItem item = homePresetsResults.items().get(homePresetsResult_UpdateCounter);

    					item.title = object.locations.title;
						item.timestamp = object.locations.timestamp;
						item.img = object.locations.img;

    				}
    			} else if (object.locations.error.error_code == 16
    					|| object.locations.error.error_code == 17
    					|| object.locations.error.error_code == 35) {
					// Error codes 16, 17 and 35 remove the tile. The post-decrement moves the
					// index back one, and the increment below returns it to the same slot, which
					// now holds the next tile. Example: tiles A, B, C at index 1: B is removed,
					// the index goes 1 to 0 to 1, and C is fetched next.
					homePresetsResults.items().remove(homePresetsResult_UpdateCounter--);
    			}
    		}
    		homePresetsResult_UpdateCounter++;
    		updateHomePresets();
    	}
    }

	private final class ArticlesRequestListener implements
	RequestListener<NH_ArticlesResult> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			if (spiceException instanceof NoNetworkException) {
				Toast.makeText(
						MainActivity.this,
						mainAct.getLang().error,
						Toast.LENGTH_SHORT).show();
			}
			homePresetsResult_UpdateCounter++;
			updateHomePresets();
		}

		@Override
		public void onRequestSuccess(NH_ArticlesResult object) {
			if (object != null) {
				// A category tile takes id, timestamp and image from the first returned article.
				// The category image rule of deleteForbiddenServerSettingsItems is then applied to
				// it.
				if (object.articles.error.error_code == 0) {
					if (object.articles.changes.equals("1")) {
						NH_HomePresetsResult.ContentItem item = homePresetsResults.items().get(homePresetsResult_UpdateCounter);
						if (object.items().size() > 0) {
							NH_ArticlesResult.ContentItem newItem = object.items().get(0);
							item.post_id = newItem.id;
							item.timestamp = newItem.timestamp;
							item.img = newItem.img;
							
							if (categoriesJson != null && categoriesJson.categories.ass_cats != null && !categoriesJson.categories.ass_cats.isEmpty() && categoriesJson.categories.ass_cats.containsKey(item.id)) {
								if (categoriesJson.categories.ass_cats.get(item.id).use_cat_img != null) {
									if (item.img != null && (item.img.equals("") || categoriesJson.categories.ass_cats.get(item.id).use_cat_img.equals("1"))) {
										item.img = categoriesJson.categories.ass_cats.get(item.id).img;
									}
								}
							}
						}
					}
				} else if (object.articles.error.error_code == 16
						|| object.articles.error.error_code == 17
						|| object.articles.error.error_code == 35) {
					// Same removal rule and index handling as for the locations tile.
					homePresetsResults.items().remove(homePresetsResult_UpdateCounter--);	
				}
			}
			homePresetsResult_UpdateCounter++;
			updateHomePresets();
		}
	}

	private final class EventsRequestListener implements
	RequestListener<NH_EventsResult> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			if (spiceException instanceof NoNetworkException) {
				Toast.makeText(
						MainActivity.this,
						mainAct.getLang().error,
						Toast.LENGTH_SHORT).show();
			}
			homePresetsResult_UpdateCounter++;
			updateHomePresets();
		}

		@Override
		public void onRequestSuccess(NH_EventsResult object) {
			if (object != null) {
				// No error code is checked here; a changed reply copies the first event's id,
				// image and timestamp into the tile.
				if (object.events.changes.equals("1")) {
					NH_HomePresetsResult.ContentItem item = homePresetsResults.items().get(homePresetsResult_UpdateCounter);
					if (object.items().size() > 0) {
						NH_EventsResult.ContentItem newItem = object.items().get(0);
						item.post_id = newItem.id;
						item.img = newItem.img;
						item.timestamp = newItem.timestamp;
					}
				}
			}
			homePresetsResult_UpdateCounter++;
			updateHomePresets();
		}
	}

	private final class ArticleRequestListener implements
	RequestListener<NH_ArticleResult> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			if (spiceException instanceof NoNetworkException) {
				Toast.makeText(
						MainActivity.this,
						mainAct.getLang().error,
						Toast.LENGTH_SHORT).show();
			}
			homePresetsResult_UpdateCounter++;
			updateHomePresets();
		}

		@Override
		public void onRequestSuccess(NH_ArticleResult object) {
			if (object != null) {
				// A single-article tile takes title, timestamp, category id and image source from
				// a changed reply.
				if (object.article.error.error_code == 0) {	
					if (object.article.changes.equals("1")) {
						NH_HomePresetsResult.ContentItem item = homePresetsResults.items().get(homePresetsResult_UpdateCounter);
						item.title = object.article.title;
						item.timestamp = object.article.timestamp;
						item.cat_id = object.article.catid;
						item.img = object.article.img.src;
					}
				} else if (object.article.error.error_code == 16
						|| object.article.error.error_code == 17
						|| object.article.error.error_code == 35) {
					homePresetsResults.items().remove(homePresetsResult_UpdateCounter--);							
				}
			}
			homePresetsResult_UpdateCounter++;
			updateHomePresets();		
		}
	}

	private final class FacebookRequestListener implements
	RequestListener<NH_FacebookResult> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			if (spiceException instanceof NoNetworkException) {
				Toast.makeText(
						MainActivity.this,
						mainAct.getLang().error,
						Toast.LENGTH_SHORT).show();
			}
			homePresetsResult_UpdateCounter++;
			updateHomePresets();
		}

		@Override
		public void onRequestSuccess(NH_FacebookResult object) {
			if (object != null) {
				// No changes check: the tile takes picture and creation time from the first post
				// with a non-empty message. If no post has one, the tile is left unchanged.
				if (object.social.error.error_code == 0) {
					NH_HomePresetsResult.ContentItem item = homePresetsResults.items().get(homePresetsResult_UpdateCounter);
					if (object.items().size() > 0) {
						NH_FacebookResult.ContentItem newItem = null;
						for (int j = 0; j < object.items().size(); j++) {
							if (!object.items().get(j).message.equals("")) {
								newItem = object.items().get(j);
								break;
							}
						}
						if (newItem != null) {
							item.img = newItem.picture;
							item.timestamp = newItem.created_time;
						}					
					}
				} else if (object.social.error.error_code == 16
						|| object.social.error.error_code == 17
						|| object.social.error.error_code == 35) {
					homePresetsResults.items().remove(homePresetsResult_UpdateCounter--);
				}
			}
			homePresetsResult_UpdateCounter++;
			updateHomePresets();	
		}
	}
}
