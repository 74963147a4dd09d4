/*
 * A Jackson model of the home screen presets under the top-level "homepresets" key. Each preset
 * has a position, an internal link type, and target ids. Items order by position through
 * compareTo.
 */
package com.daltevel.laagersv03.Results;

import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties (ignoreUnknown = true) public class NH_HomePresetsResult {

	@JsonProperty("homepresets") public SettingsWrapper homepresets = new SettingsWrapper();


	// Returns the parsed list, so changes to it affect this result, or an immutable empty list
	// when "items" is null.
	public List<ContentItem> items() {
		// Because items starts as an empty LinkedList, this fallback only applies when the JSON
		// itself sets "homepresets" or "items" to null.
		if (homepresets != null && homepresets.items != null) {
			return homepresets.items;
		}
		return Collections.emptyList();
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class SettingsWrapper {

		@JsonProperty ("error") public errorItem error = new errorItem();
		@JsonProperty ("changes") public String changes = "";
		@JsonProperty ("timestamp") public String timestamp = "0";
		// Starts as an empty mutable LinkedList, so a response without "items" still gives a list
		// that callers may change. Indexed get() on it walks the list.
		public List<ContentItem> items = new LinkedList<ContentItem>(); // the wrapping element
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class errorItem {
		public int error_code = 0;
		public String error_message = "";
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class ContentItem implements Comparable<ContentItem> {

		@JsonProperty("pos") public int position = 0;
		// Holds NOLINK when the preset has no "type" key.
		@JsonProperty("type") public NH_InternalLinkEnum type = NH_InternalLinkEnum.NOLINK;
		@JsonProperty("allowRemove") public String allowRemove = "";
		public String title = "";
		@JsonProperty("id") public String id = "";
		@JsonProperty("cat_id") public String cat_id = "";
		@JsonProperty("img") public String img = "";
		@JsonProperty("post_id") public String post_id = "";
		// receiver, subject and url have no annotation and bind by field name. They are "" when
		// absent.
		public String receiver = "";
		public String subject = "";
		public String url = "";
		public String timestamp = "0";
		@JsonProperty("publish_timestamp") public String publish_timestamp = "0";
		@JsonProperty("article_type") public String article_type = "";


		// Ascending by pos. Positions 0, 2 and 1 sort to 0, 1, 2. The difference stays correct
		// only while positions do not overflow an int.
		@Override public int compareTo(ContentItem another) {
			return this.position - another.position;
		}
	}
}
