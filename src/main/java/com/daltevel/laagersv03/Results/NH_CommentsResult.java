/*
 * A Jackson model of a comment thread under the top-level "comments" key. Each comment can carry
 * nested replies in "subitems", to any depth, along with an author object. The wrapper also holds
 * the comment status, the count, and a request token. items() and subItems() give the top level
 * and the first level of replies.
 */
package com.daltevel.laagersv03.Results;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties (ignoreUnknown = true) public class NH_CommentsResult {

	@JsonProperty("comments") public SettingsWrapper comments = new SettingsWrapper();


	// Returns the parsed list itself, or an immutable empty list when the wrapper or its items are
	// null.
	public List<ContentItem> items() {
		if (comments != null && comments.items != null) {
			return comments.items;
		}
		return Collections.emptyList();
	}

	// There is no null check on the wrapper or the list, and pos must be a valid index into
	// items(). It returns the replies of that comment, or an empty list when it has none.
	public List<ContentItem> subItems(int pos) {
		if (comments.items.get(pos) != null && comments.items.get(pos).subitems != null) {
			return comments.items.get(pos).subitems;
		}
		return Collections.emptyList();
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class SettingsWrapper { // wrapper that is designed to contain all response data- e.g.
		// even errors

		@JsonProperty ("items") public List<ContentItem> items;
		@JsonProperty ("error") public errorItem error = new errorItem();
		@JsonProperty ("changes") public String changes = "";
		// Read from JSON key "ts". It stays "0" when the key is absent.
		@JsonProperty ("ts") public String timestamp = "0";
		@JsonProperty ("comment_status") public String comment_status = "";
		@JsonProperty ("comments_count") public String comments_count = "";
		// Bound to the upper-case JSON key "REQUEST_TOKEN".
		@JsonProperty ("REQUEST_TOKEN") public String request_token = "";
	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class errorItem {
		public int error_code = 0;
		public String error_message = "";
	}

	// Each field defaults to "", so a comment without author details still gives a non-null
	// author.
	@JsonIgnoreProperties(ignoreUnknown = true)public static class authorItem {
		public String name = ""; // name of author
		public String id = "";
		public String email = ""; // email of author
		public String img = "";

	}

	@JsonIgnoreProperties (ignoreUnknown = true) public static class ContentItem implements Comparable<ContentItem> {

		// Null when the comment has no replies. Each reply can hold its own replies.
		@JsonProperty("subitems") public List<ContentItem> subitems; // supports endless depth of recursive subitems....
		@JsonProperty("pos") public int position = 0;  //  stable position within list
		@JsonProperty("id") public String id = "";
		// The JSON key is spelled "parrent_id". Changing that spelling would stop the value from
		// binding.
		@JsonProperty("parrent_id") public String parent_id = "";
		@JsonProperty("text") public String text = "";
		// Defaults to "" here, unlike the "0" used in most other result types.
		@JsonProperty("timestamp")  public String timestamp = "";
		@JsonProperty("datum") public String datum = "";
		@JsonProperty("author") public authorItem author = new authorItem();


		// Ascending by pos. For example, pos 4 against pos 1 returns 3, so 4 sorts after 1.
		@Override public int compareTo(ContentItem another) {
			return this.position - another.position;
		}
	}
}
