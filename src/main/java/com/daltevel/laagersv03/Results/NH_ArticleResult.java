/*
 * A Jackson model of one article, read from the top-level "article" object. It has nested types
 * for the error, the image, and the location details. Every field starts non-null, so a missing
 * key reads as "" or "0". Unknown keys are ignored at each level.
 */
package com.daltevel.laagersv03.Results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties (ignoreUnknown = true) public class NH_ArticleResult {

	@JsonProperty("article") public SettingsWrapper article = new SettingsWrapper();


	@JsonIgnoreProperties (ignoreUnknown = true) public static class SettingsWrapper { // wrapper that is designed to contain all response data- e.g.
		// even errors

		@JsonProperty ("error")  public errorItem error = new errorItem();
		// Has no annotation, so it binds to JSON key "img" by field name and expects an object
		// with "src".
		public imgItem img = new imgItem();
		@JsonProperty ("changes") public String changes = "";
		@JsonProperty ("id") public String id = "";
		// JSON "post_date" is stored here. The plain timestamp field below binds to "timestamp",
		// so the two are separate values.
		@JsonProperty ("post_date") public String publish_timestamp = "0";
		public String timestamp = "0";
		public String title = "";
		public String content = "";
		public String type = "";
		public String format = "";
		public String sharelink = "";
		public String comment_status = "";
		// A string, not a number, so callers must parse it before counting.
		public String comments_count = "";
		public String catid = "";
		public String location = "";
		// A structured location object, separate from the plain "location" string above it.
		public locationItem location_info = new locationItem();

	}
	@JsonIgnoreProperties (ignoreUnknown = true) public static class errorItem {
		public int error_code = 0;
		public String error_message = "";
	}
	@JsonIgnoreProperties (ignoreUnknown = true) public static class imgItem {
		public String src = "";

	}
	@JsonIgnoreProperties (ignoreUnknown = true) public static class locationItem {
		public String title = "";
		public String lat = "";
		public String lng = "";
		public String address = "";
		public String id = "";
		public String ts = "";
		public String cat_id = "";
		public String pintype = "";
	}

}
