/*
 * A Jackson model of the category tree under the top-level "categories" key. Each ContentItem can
 * hold its own subcategories list, so the tree can nest to any depth. items() gives the top level
 * and subItems() gives the children of one top-level entry. A separate "ass_cats" map holds
 * categories keyed by string. Items order by position through compareTo.
 */
package com.daltevel.laagersv03.Results;

import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties (ignoreUnknown = true) public class NH_CategoriesResult {

	@JsonProperty("categories") public SettingsWrapper categories = new SettingsWrapper();


	// Returns the parsed list itself, or an immutable empty list when the wrapper or "items" is
	// null.
	public List<ContentItem> items() {
		if (categories != null && categories.items != null) {
			return categories.items;
		}
		return Collections.emptyList();
	}

	// Unlike items(), this does not guard against a null wrapper or list. pos must lie from 0 to
	// size-1, or List.get throws. For example, subItems(0) returns the first category's
	// subcategories, or an empty list when that category has none.
	public List<ContentItem> subItems(int pos) {
		if (categories.items.get(pos) != null && categories.items.get(pos).subcategories != null) {
			return categories.items.get(pos).subcategories;
		}
		return Collections.emptyList();
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class SettingsWrapper {

		@JsonProperty ("error") public errorItem error = new errorItem();
		@JsonProperty ("changes") public String changes = "";
		public List<ContentItem> items; // the wrapping element
		// Stays null when the response has no "ass_cats". Its values use the same ContentItem type
		// as the tree.
		@JsonProperty("ass_cats") public HashMap<String, NH_CategoriesResult.ContentItem> ass_cats = null;
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class errorItem {
		public int error_code = 0;
		public String error_message = "";
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class ContentItem implements Comparable<ContentItem> {

		@JsonProperty("pos") public int position = 0;
		// Null when a category has no "subcategories" key. Each child can carry its own list in
		// turn.
		public List<ContentItem> subcategories; // supports endless depth of recursive subcats....
		@JsonProperty("type") public NH_InternalLinkEnum type = NH_InternalLinkEnum.NOLINK;
		@JsonProperty("id") public String id = "";
		public String parent_id = "";
		public String title = "";
		public String img = "";
		public String post_img = "";
		public String post_id = "";
		public String post_ts = "";
		// These flag fields are kept as raw strings, so callers compare the text rather than
		// booleans.
		public String allowRemove = "";
		public String itemdirekt = "";
		public String showsubcategories = "";
		public String showoverviewposts = "";
		public String use_cat_img = "";

		// Ascending by pos, like the other results. Positions 1 and 3 give -2, so 1 sorts first.
		@Override public int compareTo(ContentItem another) {
			return this.position - another.position;
		}
	}
}
