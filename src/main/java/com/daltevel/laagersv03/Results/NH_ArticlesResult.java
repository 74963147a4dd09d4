/*
 * A Jackson model of an article list under the top-level "articles" key. It holds an error block,
 * change and timestamp strings, and a list of items. Each item has a position, an id, a title,
 * timestamps, an image URL from "thumb", and an internal link type. Items order by position
 * through compareTo, and items() gives callers a list that is never null.
 */
package com.daltevel.laagersv03.Results;

import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties (ignoreUnknown = true) public class NH_ArticlesResult {

	@JsonProperty("articles") public SettingsWrapper articles = new SettingsWrapper();

	// Returns the parsed list itself, so changes to it affect this result. It returns an immutable
	// empty list when "articles" or its "items" is absent or JSON null.
	public List<ContentItem> items() {
		if (articles != null && articles.items != null) {
			return articles.items;
		}
		return Collections.emptyList();
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class SettingsWrapper { // wrapper that is designed to contain all response data- e.g.
		// even errors

		@JsonProperty ("error")  public errorItem error = new errorItem();
		@JsonProperty ("changes") public String changes = "";
		@JsonProperty ("timestamp") public String timestamp = "0";
		// Has no default, so it is null when the response lacks "items". Callers should go through
		// items().
		public List<ContentItem> items;
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class errorItem {
		public int error_code = 0;
		public String error_message = "";
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class ContentItem implements Comparable<ContentItem> {

		@JsonProperty("pos") public int position = 0;  //  stable position within list
		@JsonProperty("id") public String id = "";
		public String title = "";
		public String timestamp = "0";
		// Holds NOLINK when the item has no "type" key.
		@JsonProperty("type") public NH_InternalLinkEnum type = NH_InternalLinkEnum.NOLINK;
		// Filled from JSON key "thumb".
		@JsonProperty("thumb") public String img = "";
		@JsonProperty("publish_timestamp") public String publish_timestamp = "0";
		@JsonProperty("article_type") public String article_type = "";


		// Sorts by ascending position. For pos 2 against pos 5 it returns -3, so 2 comes first.
		// The difference is right only while both positions are small enough not to overflow an
		// int.
		@Override public int compareTo(ContentItem another) {
			return this.position - another.position;
		}
	}
}
