/*
 * Models the settings-server response for Jackson 1.x: a root holding one SettingsWrapper with an
 * error block, change text, a timestamp, a menu list, a security block and feature options that
 * include two ad configurations. Unknown keys are ignored, and fields keep their defaults when
 * keys are missing. menuItems() returns the wrapper's menu list, or an immutable empty list when
 * the wrapper or the list is null.
 */
package com.daltevel.laagersv03.Results;

import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NH_SettingsServer_SettingsResult {

@JsonProperty("settings")
public SettingsWrapper settings = new SettingsWrapper();

public List<ContentItem> menuItems () {
    return (this.settings != null && this.settings.menuItems != null) ? this.settings.menuItems : Collections.<ContentItem>emptyList();
}

@JsonIgnoreProperties(ignoreUnknown = true)
public static class SettingsWrapper {

    @JsonProperty("error")
    public errorItem error = new errorItem ();

    @JsonProperty("changes")
    public String changes = "";

    /**
     * Read from the JSON key "menu"; null when that key is absent.
     */
    @JsonProperty("menu")
    public List<ContentItem> menuItems;

    @JsonProperty("ts")
    public String timestamp = "0";

    @JsonProperty("security")
    public securityItem security = new securityItem ();

    @JsonProperty("options")
    public optionsItem options = new optionsItem ();

}

@JsonIgnoreProperties(ignoreUnknown = true)
public static class errorItem {

    public int error_code = 0;

    public String error_message = "";

}

@JsonIgnoreProperties(ignoreUnknown = true)
public static class optionsItem {

    /**
     * Defaults to 1, unlike the other option flags here, which default to 0.
     */
    public int active = 1;

    public String deactiv_message = "";

    public int facebook = 0;
    public int map = 0;
    public int events = 0;
    public int ibeacon = 0;

    @JsonProperty("admob")
    public admobItem admob = new admobItem ();

    /**
     * Reuses admobItem's field layout for the "ebuzzing" block.
     */
    @JsonProperty("ebuzzing")
    public admobItem ebuzzing = new admobItem ();

}

@JsonIgnoreProperties(ignoreUnknown = true)
public static class admobItem {

    public int active = 0;

    public int banner = 0;
    public int interstitial = 0;

    /**
     * The hyphenated JSON keys map to these Java names; the interval stays 0 when its key is
     * absent.
     */
    @JsonProperty("interstitial-intervall")
    public int interstitial_Intervall = 0;

    @JsonProperty("banner-id")
    public String bannerID = "";

    @JsonProperty("interstitial-id")
    public String interstitialID = "";

}

@JsonIgnoreProperties(ignoreUnknown = true)
public static class ContentItem {

    public String id = "";
    public String receiver = "";
    public String subject = "";
    public String title = "";
    public String url = "";

    @JsonProperty("type")
    public NH_InternalLinkEnum type = NH_InternalLinkEnum.NOLINK;

}

@JsonIgnoreProperties(ignoreUnknown = true)
public static class securityItem {

    public int id = 0;
    public String key = "";
    public String param = "";

}
}
