/*
 * Models the teaser response for Jackson 1.x: a "teaser" wrapper with an error block, change text,
 * a timestamp and an item list, where each item carries a position, link type, title, thumbnail
 * and link fields. items() returns the list, or an immutable empty list when the list or the
 * wrapper is null. Items compare by position so they can be sorted.
 */
package com.daltevel.laagersv03.Results;

import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NH_TeaserResult {

@JsonProperty("teaser")
public SettingsWrapper teaser = new SettingsWrapper();

public List<ContentItem> items () {
    return (this.teaser != null && this.teaser.items != null) ? this.teaser.items : Collections.<ContentItem>emptyList();
}

@JsonIgnoreProperties(ignoreUnknown = true)
public static class SettingsWrapper {

    @JsonProperty("error")
    public errorItem error = new errorItem ();

    @JsonProperty("changes")
    public String changes = "";

    /**
     * Without a JsonProperty this reads the key "timestamp", not the "ts" key used by the
     * settings-server results.
     */
    public String timestamp = "0";
    public List<ContentItem> items;
}

@JsonIgnoreProperties(ignoreUnknown = true)
public static class errorItem {

    public int error_code = 0;

    public String error_message = "";

}

@JsonIgnoreProperties(ignoreUnknown = true)
public static class ContentItem implements Comparable<ContentItem> {

    @JsonProperty("pos")
    public int position = 0;

    @JsonProperty("type")
    public NH_InternalLinkEnum type = NH_InternalLinkEnum.NOLINK;

    @JsonProperty("id")
    public String id = "";

    public String title = "";

    @JsonProperty("thumb")
    public String img = "";

    public String cat_id = "";
    public String post_ts = "";
    public String receiver = "";
    public String subject = "";
    public String url = "";

    @JsonProperty("article_type")
    public String article_type = "";

    @Override
    public int compareTo(ContentItem another) {
        return this.position - another.position;
    }
}

}
