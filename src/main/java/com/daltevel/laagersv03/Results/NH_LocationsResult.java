/*
 * A Jackson model of map locations under the top-level "locations" key. Each location has
 * coordinates, an address, a pin type, and a list of posts tied to it. The wrapper also holds a
 * title and image for the whole set. items() returns an empty list when the wrapper or the list is
 * null.
 */
package com.daltevel.laagersv03.Results;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties (ignoreUnknown = true) public class NH_LocationsResult {

	@JsonProperty("locations") public SettingsWrapper locations = new SettingsWrapper();


	// Returns the parsed list itself, or an immutable empty list when it is absent.
	public List<ContentItem> items() {
		if (locations != null && locations.items != null) {
			return locations.items;
		}
		return Collections.emptyList();
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class SettingsWrapper { // wrapper that is designed to contain all response data- e.g.
		// even errors

		@JsonProperty ("error") public errorItem error = new errorItem();
		@JsonProperty ("changes") public String changes = "";
		// Read from JSON key "ts", defaulting to "0".
		@JsonProperty ("ts") public String timestamp = "0";
		public String img = "";
		public String title = "";
		public List<ContentItem> items; // locations

	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class errorItem {
		public int error_code = 0;
		public String error_message = "";
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class ContentItem {

		// Null when a location has no "posts" key. No accessor guards it, so callers must check it
		// first.
		public List<postsItem> posts;
		public String title = "";
		// Coordinates are strings that default to "", so they need parsing before numeric use.
		public String lat = "";
		public String lng = "";
		public String address = "";
		public String id = "";
		@JsonProperty("article_type")  public String article_type = "";
		public String pintype = "";
	}

	// Links one location to an article through post_id and cat_id.
	@JsonIgnoreProperties (ignoreUnknown = true)  public static class postsItem {

		public String post_id = "";
		// A plain string here, unlike the NH_InternalLinkEnum type used in the list results.
		public String type = ""; // internal link
		public String cat_id = "";
	}

}
