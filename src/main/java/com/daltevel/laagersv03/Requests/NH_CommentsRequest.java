package com.daltevel.laagersv03.Requests;

import android.content.Context;

import com.daltevel.laagersv03.Results.NH_CommentsResult;
import com.daltevel.laagersv03.settings_utils.NH_BackendSettings;
import com.daltevel.laagersv03.settings_utils.NH_RetryPolicy;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Loads the comments for one id as JSON, tolerating a BOM or text around the payload.
 */
public class NH_CommentsRequest extends SpringAndroidSpiceRequest<NH_CommentsResult> {

	private String unixTime;
	private String id;


	/**
	 * unixTime only shapes the URL. id also forms the cache keys.
	 */
	public NH_CommentsRequest(String unixTime, String id) {
		super(NH_CommentsResult.class);
		this.unixTime = unixTime;
		this.id = id;
		// With Retry Policy
		this.setRetryPolicy(new NH_RetryPolicy());
		this.setPriority(0);
	}


	@Override
	public NH_CommentsResult loadDataFromNetwork() throws Exception {

		String responseString = getRestTemplate().getForObject(NH_BackendSettings.COMMENTS.url(unixTime, id), String.class);

		// remove surrounding whitespace and BOM
		responseString = responseString.trim().replace("\uFEFF", "");

		// Parsing follows trimming and BOM removal, since trim() leaves a BOM in place.
		NH_CommentsResult results = parseString(responseString);

		// try regex matching if the request returns JSON data anywhere amongst garbage text
		if (results == null) {
			// The tags are inserted as regex syntax. The lazy group ends at the first end tag, and
			// '.' does not cross line breaks.
			Pattern MY_PATTERN = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
			Matcher m = MY_PATTERN.matcher(responseString);
			// The last match overwrites earlier ones. With no match the second parse sees the same
			// text and returns null.
			while (m.find()) {
				responseString = m.group(1);
			}
			results = parseString(responseString);
		}

		return results;
	}


	/**
	 * Any Jackson or IO failure yields null rather than an exception.
	 */
	private NH_CommentsResult parseString(String responseString) {

		ObjectMapper mapper = new ObjectMapper();
		NH_CommentsResult results = null;

		try {
			results = mapper.readValue(responseString, NH_CommentsResult.class);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return results;
	}

	// This method will create the Cache Key that will be used to cache json files.
	public String createCacheKey() {
		// Example: id 3 gives NH_CommentsRequest3.
		return "NH_CommentsRequest" + id;
	}

	// This static method which will be accessible by other classes
	// Use the same method to create the Cache Key when creating files (cache files not fetched from net)
	public final static String createNHCacheKey(String id) {
		// The prefix differs from createCacheKey. id 3 gives NH_CommentsResult3.json.
		return "NH_CommentsResult" + id + ".json";
	}

	// This static method which will be accessible by other classes
	// This method will return a File to read your JSON file.
	public final static File getNHCacheFile(Context context, String id) {
		return NH_Cache.getNHCacheFile(context, createNHCacheKey(id));
	}
}
