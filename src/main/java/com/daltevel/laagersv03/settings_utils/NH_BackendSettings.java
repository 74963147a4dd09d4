/*
 * Builds every request URL the app sends to its content backend and to a separate settings server,
 * and holds the shared static values those URLs are made from. init must be called first, from an
 * Activity: it replaces BACKEND with a URL stored in SharedPreferences, or stores the default
 * there, and records the display size and the app's version name. Until then width and height stay
 * 0 and APPVERSION stays "0.0". urlDefaults and settingsServerUrlDefaults turn these fields into a
 * Uri.Builder carrying device details. Each backend endpoint class then adds its controller name
 * under ynaa plus its own arguments, while the two settings-server classes add bas, id, key, param
 * and url. Every endpoint class pairs url with a cacheDuration of -1.
 */
package com.daltevel.laagersv03.settings_utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;

import com.daltevel.laagersv03.MainActivity;

/**
 * Every member is static, so BACKEND, the display size and APPVERSION are shared by all callers in
 * the process, and init changes them for all of them at once.
 */
public final class NH_BackendSettings {
        
// #########################################
// BACKEND SETTINGS ########################
// #########################################  
    public static final String PACKAGE_NAME = "com.daltevel.laagersv03";
    /**
     * Not final: init overwrites it, so every backend URL built after init uses the stored
     * preference rather than this default.
     */
    public static String BACKEND = "http://www.club-backend.example";
    
    // -----------------------------------------
    public static final String SETTINGS_SERVER = "http://www.settings-server.example/";
    /**
     * Unlike BACKEND this never changes, so the settings-server requests always send this address
     * as their url parameter, whatever the stored preference says.
     */
    public static final String BACKEND_LIVE = "http://www.club-backend.example";
    public static final String LOGIN_SUFFIX = "/wp-login.php";
    /**
     * The product is computed in int and only then widened to long: 86400 * 1000 * 3 = 259,200,000
     * ms, three days, and the five-day value below is 432,000,000. A factor above 24 days would
     * pass the int limit of 2,147,483,647 before widening.
     */
    public static final long DURATION_IMAGES = 86400 * 1000 * 3;
    public static final long DURATION_LOGOIMAGE = 86400 * 1000 * 3;
    public static final long DURATION_MENU_ICONS = 86400 * 1000 * 5;

 // ---------------------------------
    // SERVER settings:
    // ---------------------------------
    public static int RESETJSON_TIMESTAMP = -1;
    /**
     * Sent as the id parameter by both settings-server URL builders.
     */
    public static final String USER_ID = "739";
    /**
     * The doubled backslashes put a literal backslash before each square bracket, so when these
     * values are used as regular expressions the brackets match literally instead of forming a
     * character class.
     */
    public static String JSON_CONTAINER_START_TAG = "\\[#NH_BLAPPSTA_START#\\]";
    public static String JSON_CONTAINER_END_TAG = "\\[#NH_BLAPPSTA_END#\\]";
    //
    public static String APPVERSION = "0.0";
    
    /**
     * Read at call time as nh_limit by MOSTPOPULAR and RECENT, so changing it changes the limit
     * both of them request.
     */
    public static int POSTLIMIT = 20;

    // display size, set in init()
    private static int width = 0;
    private static int height = 0;

    /**
     * Name of the private SharedPreferences file in which init keeps the backendUrl key.
     */
    public static final String PREFS_NAME = "NH_DaltevelPrefs";

    // controller name prefix:
    // ----------------------------- 
    private static String CONTROLLER_NAME_PREFIX = "";
    
    // default query string variable prefix (nh)
    public static String URL_VARIABLE_PREFIX = "nh";
   
    // init:
    public static void init(final Context context) {

        // Logs the compiled-in BACKEND; the matching log after the lookup shows the value actually
        // in use from then on.
        Log.e(MainActivity.class.getName(), "-----------------------" + BACKEND + "-----------------------");

        // ------------------------
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String backendUrlPref = pref.getString("backendUrl", "");

        // check preferences if backendUrl is available, else set to default
        if (!backendUrlPref.equals("")) {
            // set backend url to preference
            BACKEND = backendUrlPref + "/";
        } else {
            // store the default backend url in preferences
            Editor editorSettings = pref.edit();
            editorSettings.putString("backendUrl", BACKEND);
            // commit writes synchronously and its boolean result is not checked; if the write
            // fails, the next init finds no key and stores the default again.
            editorSettings.commit();
        }
        Log.e(MainActivity.class.getName(), "-----------------------" + BACKEND + "-----------------------");
        // ------------------------

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // init needs an Activity as its context, because the cast to Activity just before this
        // throws ClassCastException for any other Context.
        Point size = new Point();
        display.getSize(size);
        // These feed nh_b and nh_h in urlDefaults and b and h in settingsServerUrlDefaults; any
        // URL built before this point reports a 0 x 0 display.
        width = size.x;
        height = size.y;

        // app version name:

        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            // Looks up the app's own package; flags 0 asks for no extra details beyond the basic
            // package info.
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            NH_BackendSettings.APPVERSION = info.versionName;
        } catch (NameNotFoundException e) {
            // On failure only the stack trace is printed and init still finishes, so APPVERSION
            // keeps its previous value, "0.0" on a first call.
            e.printStackTrace();
        }

    }

    // url defaults:
    // --------------
    public static Uri.Builder urlDefaults(final String unixtime) {
        // Returns an unbuilt builder so each endpoint can append its own parameters before
        // build(). Apart from nh_prefix, every parameter name is URL_VARIABLE_PREFIX plus a
        // suffix, and the prefix itself is sent as nh_prefix. With the default "nh" on a 1080 x
        // 1920 display, the query begins
        // nh_prefix=nh&nh_lang=de&nh_b=1080&nh_h=1920&nh_pl=android. The language is fixed to de,
        // unixtime goes out unchanged as nh_ts, and appendQueryParameter encodes each value.
        return Uri.parse(BACKEND)
                .buildUpon()
                .appendQueryParameter("nh_prefix", URL_VARIABLE_PREFIX)
                .appendQueryParameter(URL_VARIABLE_PREFIX + "_lang", "de")
                .appendQueryParameter(URL_VARIABLE_PREFIX + "_b", String.valueOf(NH_BackendSettings.width))
                .appendQueryParameter(URL_VARIABLE_PREFIX + "_h", String.valueOf(NH_BackendSettings.height))
                .appendQueryParameter(URL_VARIABLE_PREFIX + "_pl", "android")
                .appendQueryParameter(URL_VARIABLE_PREFIX + "_pv", String.valueOf(Build.VERSION.SDK_INT))
                .appendQueryParameter(URL_VARIABLE_PREFIX + "_d", Build.MODEL)
                .appendQueryParameter(URL_VARIABLE_PREFIX + "_av", NH_BackendSettings.APPVERSION)
                .appendQueryParameter(URL_VARIABLE_PREFIX + "_ts", unixtime);
    }

    // settings server url defaults:
    // --------------
    public static Uri.Builder settingsServerUrlDefaults() {
        // Carries the same device details as urlDefaults but under bare names, with no language
        // and no timestamp. It always starts from SETTINGS_SERVER, so the stored backend
        // preference never affects it.
        return Uri.parse(SETTINGS_SERVER)
                .buildUpon()
                .appendQueryParameter("b", String.valueOf(NH_BackendSettings.width))
                .appendQueryParameter("h", String.valueOf(NH_BackendSettings.height))
                .appendQueryParameter("pl", "android")
                .appendQueryParameter("pv", String.valueOf(Build.VERSION.SDK_INT))
                .appendQueryParameter("d", Build.MODEL)
                .appendQueryParameter("av", NH_BackendSettings.APPVERSION);
    }

    // -----------------------------------------##############################################
    // EVENTS
    // -----------------------------------------##############################################
    public static final class EVENTS {
        public static final String url(final String unixtime) {
            // Empty limit, post_id and post_ts select the shorter branch below, which leaves all
            // three parameters out.
            return url(unixtime, "", "", "");
        }

        public static final String url(final String unixtime,
                                       final String limit,
                                       final String post_id,
                                       final String post_ts) {

            // Only limit picks the branch. When it is empty, post_id and post_ts are dropped even
            // if they are set; otherwise all three are sent, and empty ones go out with empty
            // values. limit must not be null, because equals is called on it.
            if (limit.equals(""))
                return urlDefaults(unixtime)
                        .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "events")
                        .build()
                        .toString();
            else
                return urlDefaults(unixtime)
                        .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "events")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_limit", limit)
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_post_id", post_id)
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_post_ts", post_ts)
                        .build().toString();
        }

        /**
         * Each endpoint class here returns the same fixed -1 from cacheDuration, whatever its URL.
         */
        public static final long cacheDuration() {
            return -1;
        }
    }

    public static final class EVENT {
        public static final String url(final String unixtime,
                                                    final String id,
                                                    final String requestType) {

            // An empty requestType leaves out the type parameter; a non-empty one is sent under
            // the bare name type, without the prefix that nh_id gets. requestType must not be
            // null.
            if (requestType.equals(""))
                return urlDefaults(unixtime)
                    .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "event")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", id)
                    .build()
                    .toString();
            else
                return urlDefaults(unixtime)
                        .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "event")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", id)
                        .appendQueryParameter("type", requestType)
                        .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }

    // -----------------
    // LOCATIONS list
    // -----------------------------------------##############################################
    public static final class LOCATIONS {
        public static final String url(final String unixtime) {
            return url(unixtime, "");
        }

        public static final String url(final String unixtime,
                                       final String limit) {

            // The one-argument url passes an empty limit, which selects this branch and sends no
            // nh_limit.
            if (limit.equals(""))
                return urlDefaults(unixtime)
                        .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "locations")
                        .build()
                        .toString();
            else
                return urlDefaults(unixtime)
                        .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "locations")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_limit", limit)
                        .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }

    // --------------------------##############################################
    // ADD COMMENT
    // -----------------------------------------##############################################
    public static final class ADDCOMMENT {
        public static final String url(final String unixtime,
                                       final String id) {

            // Uses the same comments controller as COMMENTS; only nh_action=add tells the two
            // requests apart.
            return urlDefaults(unixtime)
                    .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "comments")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_action", "add")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", id)
                    .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }

    // --------------------------##############################################
    // FACEBOOK
    // -----------------------------------------##############################################
    public static final class FACEBOOK {
        public static final String url(final String unixtime) {
            return url(unixtime, "");
        }

        public static final String url(final String unixtime,
                                       final String limit) {

            // Both branches ask the social controller with nh_n=fb; a non-empty limit only adds
            // nh_limit.
            if (limit.equals(""))
                return urlDefaults(unixtime)
                        .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "social")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_n", "fb")
                        .build().toString();
            else
                return urlDefaults(unixtime)
                        .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "social")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_n", "fb")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_limit", limit)
                        .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }

    // -----------------------------------------##############################################
    // COMMENTS
    // -----------------------------------------##############################################
    public static final class COMMENTS {
        public static final String url(final String unixtime,
                                                    final String id) {

            return urlDefaults(unixtime)
                    .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "comments")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", id)
                    .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }

    // -----------------------------------------##############################################
    // HTML CONTENT FROM AN ARTICLE
    // -----------------------------------------##############################################
    public static final class ARTICLEHTMLCONTENT {
        /**
         * Takes no timestamp argument: nh_ts is String.valueOf(RESETJSON_TIMESTAMP), which is "-1"
         * while that field keeps its initial value. requestType is handled as in EVENT.
         */
        public static final String url(final String id, final String requestType) {
            if (requestType.equals(""))
                return urlDefaults(String.valueOf(RESETJSON_TIMESTAMP))
                        .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "content")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", id)
                        .build().toString();
            else
                return urlDefaults(String.valueOf(RESETJSON_TIMESTAMP))
                        .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "content")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", id)
                        .appendQueryParameter("type", requestType)
                        .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }

    // -----------------------------------------##############################################
    // ARTICLE
    // -----------------------------------------##############################################
    public static final class ARTICLE {
        public static final String url(final String unixtime, final String id, final String requestType) {
            // Same branching as EVENT, but for the article controller.
            if (requestType.equals(""))
                return urlDefaults(unixtime)
                        .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "article")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", id)
                        .build().toString();
            else
                return urlDefaults(unixtime)
                        .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "article")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", id)
                        .appendQueryParameter("type", requestType)
                        .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }

    // -----------------------------------------##############################################
    // ARTICLES
    // -----------------------------------------##############################################
    public static final class ARTICLES {

        public static final String url(final String unixtime,final String id) {
            // The three empty strings select the branch that sends only ynaa and nh_id after the
            // defaults.
            return url(unixtime,id,  "", "", "");
        }

        public static final String url(final String unixtime,
                                       final String id,
                                       final String limit,
                                       final String post_id,
                                       final String post_ts) {

            // As in EVENTS, post_id and post_ts are ignored whenever limit is empty.
            if (limit.equals(""))
                return urlDefaults(unixtime)
                        .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "articles")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", id)
                        .build().toString();
            else
                return urlDefaults(unixtime)
                        .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "articles")
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_id", id)
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_limit", limit)
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_post_id", post_id)
                        .appendQueryParameter(URL_VARIABLE_PREFIX + "_post_ts", post_ts)
                        .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }

    // -----------------------------------------##############################################
    // CATEGORIES
    // -----------------------------------------##############################################
    public static final class CATEGORIES {
        // categories
        public static final String url(final String unixtime) {
            // CONTROLLER_NAME_PREFIX is private and never reassigned in this class, so ynaa
            // carries the bare controller name, here categories.
            return urlDefaults(unixtime)
                    .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "categories")
                    .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }

    // ---------------------------------------------------------------------
    // TEASER
    // ---------------------------------------------------------------------
    public static final class TEASER {
        public static final String url(final String unixtime) {
            return urlDefaults(unixtime)
                    .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "teaser")
                    .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }

    // ---------------------------------------------------------------------
    // MOST POPULAR
    // ---------------------------------------------------------------------
    public static final class MOSTPOPULAR {
        public static final String url(final String unixtime) {
            // The one-argument form starts at offset "0".
            return url(unixtime, "0");
        }

        public static final String url(final String unixtime, final String offset) {
            // Reuses the articles controller with nh_option=1; nh_sorttype=popular is what
            // separates it from RECENT. A first call through the one-argument form sends
            // nh_offset=0&nh_limit=20 while POSTLIMIT keeps its default.
            return urlDefaults(unixtime)
                    .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "articles")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_option", "1")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_sorttype", "popular")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_offset", offset)
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_limit", String.valueOf(POSTLIMIT))
                    .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }

    // ---------------------------------------------------------------------
    // MOST RECENT
    // ---------------------------------------------------------------------
    public static final class RECENT {
        public static final String url(final String unixtime) {
            return url(unixtime, "0");
        }

        public static final String url(final String unixtime, final String offset) {
            // Identical to MOSTPOPULAR except that nh_sorttype is recent.
            return urlDefaults(unixtime)
                    .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "articles")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_option", "1")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_sorttype", "recent")
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_offset", offset)
                    .appendQueryParameter(URL_VARIABLE_PREFIX + "_limit", String.valueOf(POSTLIMIT))
                    .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }

    // -----------------------------------------##############################################
    // SEMI_GLOBAL SETTINGS
    // -----------------------------------------##############################################
    public static final class HOMEPRESETS {
        public static final String url(final String unixtime) {
            // Adds nothing but the controller name to the shared defaults.
            return urlDefaults(unixtime)
                    .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "homepresets")
                    .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }

    // -----------------------------------------##############################################
    // SUB SETTINGS SETTINGS
    // -----------------------------------------##############################################
    public static final class SETTINGS {
        public static final String url(final String unixtime) {

            return urlDefaults(unixtime)
                    .appendQueryParameter("ynaa", NH_BackendSettings.CONTROLLER_NAME_PREFIX + "settings")
                    .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }

    // -----------------------------------------##############################################
    // ADMIN TOOLTIP SETTINGS
    // -----------------------------------------##############################################
    public static final class GLOBALAPPSSETTINGSSERVER_TOOLTIP {
        public static final String url() {
            // Removing the dots turns the package name into comdaltevellaagersv03, which is sent
            // as param and is also the input for key.
            String PACKAGE_NAME_HASHED = PACKAGE_NAME.replace(".", "");
            // key is NH_Utils.md5 applied twice to that string; it depends only on PACKAGE_NAME,
            // so it is the same on every call.
            String key = NH_Utils.md5(NH_Utils.md5(PACKAGE_NAME_HASHED));
            // Built on settingsServerUrlDefaults, so neither BACKEND nor any nh_ parameter is
            // sent; bas=tooltip is the only difference from GLOBALAPPSSETTINGSSERVER.
            return settingsServerUrlDefaults()
                    .appendQueryParameter("bas", "tooltip")
                    .appendQueryParameter("id", USER_ID)
                    .appendQueryParameter("key", key)
                    .appendQueryParameter("param", PACKAGE_NAME_HASHED)
                    .appendQueryParameter("url", BACKEND_LIVE)
                    .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }

    // -----------------------------------------##############################################
    // ACCESSCODE SETTINGS
    // -----------------------------------------##############################################
    public static final class GLOBALAPPSSETTINGSSERVER {
        public static final String url() {
            String PACKAGE_NAME_HASHED = PACKAGE_NAME.replace(".", "");
            String key = NH_Utils.md5(NH_Utils.md5(PACKAGE_NAME_HASHED));
            // The same request as the tooltip one, but with bas=settings.
            return settingsServerUrlDefaults()
                    .appendQueryParameter("bas", "settings")
                    .appendQueryParameter("id", USER_ID)
                    .appendQueryParameter("key", key)
                    .appendQueryParameter("param", PACKAGE_NAME_HASHED)
                    .appendQueryParameter("url", BACKEND_LIVE)
                    .build().toString();
        }

        public static final long cacheDuration() {
            return -1;
        }
    }
    // -----------------------------------------
}
