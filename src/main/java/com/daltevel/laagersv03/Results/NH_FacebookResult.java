/*
 * A Jackson model of a social feed under "social", with posts nested at social.fb.data. items()
 * walks those three levels and returns an empty list when any level is null. picture() turns a
 * JSON-null picture back into "".
 */
package com.daltevel.laagersv03.Results;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * NON_NULL only affects writing: null fields are left out when this object is serialized.
 */
@JsonIgnoreProperties (ignoreUnknown = true) @JsonSerialize (include = JsonSerialize.Inclusion.NON_NULL) public class NH_FacebookResult {

	@JsonProperty("social") public SettingsWrapper social = new SettingsWrapper();

	// Each of social, fb and data can be set to null by the JSON, so all three are checked before
	// data is returned.
	public List<ContentItem> items() {
		if (social != null && social.fb != null && social.fb.data != null) {
			return social.fb.data;
		}
		return Collections.emptyList();
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class SettingsWrapper {

		@JsonProperty ("error") public errorItem error = new errorItem();
		@JsonProperty ("fb") public fbItem fb = new fbItem();
	}

	@JsonIgnoreProperties(ignoreUnknown = true) public static class fbItem {

		/**
		 * Null when the "fb" object has no "data" key.
		 */
		public List<ContentItem> data;
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class ContentItem {

		public String picture = "";
		public String message = "";
		public String created_time = "";
		public String caption = "";
		public String name = "";
		public String link = "";
		public String id = "";

		// The default is "", but a JSON null overwrites it, so this accessor always returns a
		// non-null string.
		public String picture() {
			if (picture == null) {
				return "";
			}
			return picture;
		}
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class errorItem {
		public int error_code = 0;
		public String error_message = "";
	}


}
