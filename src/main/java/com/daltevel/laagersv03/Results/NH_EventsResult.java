/*
 * A Jackson model of an event list under the top-level "events" key, with a flat ContentItem per
 * event. Its wrapper has no error field, so an "error" key in the response is dropped by
 * ignoreUnknown. items() gives callers a list that is never null.
 */
package com.daltevel.laagersv03.Results;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties (ignoreUnknown = true) public class NH_EventsResult {

	@JsonProperty("events") public SettingsWrapper events = new SettingsWrapper();


	// Returns the parsed list itself, or an immutable empty list when the wrapper or items are
	// null.
	public List<ContentItem> items() {
		if (events != null && events.items != null) {
			return events.items;
		}
		return Collections.emptyList();
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class SettingsWrapper {

		public List<ContentItem> items;
		@JsonProperty ("changes") public String changes = "";
		// Has no annotation, so it binds to JSON key "timestamp".
		public String timestamp = "0";

	}

	// Does not implement Comparable, and pos is a String. Sorting by pos text is lexical, so "10"
	// would come before "9".
	@JsonIgnoreProperties (ignoreUnknown = true) public static class ContentItem {
		public String pos = "";
		public String id = "";
		public String title = "";
		public String timestamp = "0";
		public String type = "";
		public String thumb = "";
		public String publish_timestamp = "0";
		public String event_id = "";
		public String subtitle = "";
		public String start_date = "";
		public String end_date = "";
		public String start_time = "";
		public String end_time = "";
		public String start_ts = "";
		public String end_ts = "";
		public String day = "";
		public String swd = "";
		public String ewd = "";
		// Items here carry both "thumb" and "img" as separate strings.
		public String img = "";
		public String location = "";
		public String town = "";
		public String city = "";
		public String country = "";
		public String zip = "";
		// "plz" and "zip" are read into two separate fields, and either may be "".
		public String plz = "";
		public String address = "";
		public String street = "";
		public String region = "";
		public String province = "";
		public String extra = "";
		public String lat = "";
		public String lng = "";
		public String short_text = "";
		public String sharelink = "";
	}
}
