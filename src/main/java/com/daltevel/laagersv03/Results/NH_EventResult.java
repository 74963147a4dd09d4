/*
 * A Jackson model of one event, read from the top-level "event" object. Dates, times, timestamps
 * and coordinates are all kept as strings with "" or "0" defaults, so callers convert them
 * themselves. The error block sits beside the data in the same wrapper.
 */
package com.daltevel.laagersv03.Results;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties (ignoreUnknown = true) public class NH_EventResult {

	@JsonProperty("event") public SettingsWrapper event = new SettingsWrapper();


	@JsonIgnoreProperties (ignoreUnknown = true) public static class SettingsWrapper { // wrapper that is designed to contain all response data- e.g.
		// even errors

		@JsonProperty ("error") public errorItem error = new errorItem();
		@JsonProperty ("changes") public String changes = "";
		public String id = "";
		public String title = "";
		// The timestamp fields default to "0" and the other fields to "".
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
		// start_ts and end_ts are strings defaulting to "", so parsing them as numbers must handle
		// the empty case.
		public String start_ts = "";
		public String end_ts = "";
		public String day = "";
		public String swd = "";
		public String ewd = "";
		public String sharelink = "";
		public String location = "";
		public String town = "";
		public String city = "";
		public String country = "";
		public String zip = "";
		public String address = "";
		public String street = "";
		public String region = "";
		public String province = "";
		public String extra = "";
		// lat and lng are strings and are "" when missing.
		public String lat = "";
		public String lng = "";
		public String short_text = "";
		public String text = "";

		// The only field with no default: it is null when the event has no "images" key.
		public List<String> images;


	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class errorItem {
		public int error_code = 0;
		public String error_message = "";
	}

}
