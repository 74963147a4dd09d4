/*
 * Models the tooltip response for Jackson 1.x: a "tooltip" wrapper with an error block, change
 * text, a "ts" timestamp, security data and a list of items, each holding an image URL and a text.
 * items() returns that list, or an immutable empty list when the wrapper or the list is null.
 */
package com.daltevel.laagersv03.Results;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NH_SettingsServer_TooltipResult {

@JsonProperty("tooltip")
public SettingsWrapper tooltip = new SettingsWrapper();

public List<ContentItem> items () {
    return (this.tooltip != null && this.tooltip.items != null) ? this.tooltip.items : Collections.<ContentItem>emptyList();
}

@JsonIgnoreProperties(ignoreUnknown = true)
public static class SettingsWrapper {

    @JsonProperty("error")
    public errorItem error = new errorItem ();

    @JsonProperty("changes")
    public String changes = "";

    /**
     * Null when "items" is absent; items() returns an empty list in that case.
     */
    @JsonProperty("items")
    public List<ContentItem> items;

    @JsonProperty("ts")
    public String timestamp = "0";

    @JsonProperty("security")
    public securityItem security = new securityItem ();

}

@JsonIgnoreProperties(ignoreUnknown = true)
public static class errorItem {

    public int error_code = 0;

    /**
     * Unlike the error blocks in the settings results, this one also carries a level, 0 by
     * default.
     */
    public int error_level = 0;

    public String error_message = "";

}

@JsonIgnoreProperties(ignoreUnknown = true)
public static class ContentItem {

    @JsonProperty("img")
    public String imgUrl = "";

    @JsonProperty("text")
    public String text = "";

}

@JsonIgnoreProperties(ignoreUnknown = true)
public static class securityItem {

    public int id = 0;
    public String key = "";
    public String param = "";

}

}
