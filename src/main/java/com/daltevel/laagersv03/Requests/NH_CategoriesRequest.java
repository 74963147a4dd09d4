package com.daltevel.laagersv03.Requests;

import android.content.Context;

import com.daltevel.laagersv03.Results.NH_CategoriesResult;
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
 * Loads the category list as JSON, tolerating a BOM or text around the payload.
 */
public class NH_CategoriesRequest extends SpringAndroidSpiceRequest<NH_CategoriesResult> {

	private String unixTime;


	/**
	 * unixTime only shapes the URL. It plays no part in the cache key.
	 */
	public NH_CategoriesRequest(String unixTime) {
		super(NH_CategoriesResult.class);
		this.unixTime = unixTime;
		// With Retry Policy
		this.setRetryPolicy(new NH_RetryPolicy());
		this.setPriority(0);
	}


	@Override
	public NH_CategoriesResult loadDataFromNetwork() throws Exception {
		String responseString = getRestTemplate().getForObject(NH_BackendSettings.CATEGORIES.url(unixTime), String.class);

		// remove surrounding whitespace and BOM
		responseString = responseString.trim().replace("\uFEFF", "");

		// Parsed only after trimming and BOM removal, because trim() keeps a BOM.
		NH_CategoriesResult results = parseString(responseString);

		// try regex matching if the request returns JSON data anywhere amongst garbage text
		if (results == null) {
			// The tags act as regex syntax. '.' does not match line breaks, so the payload must be
			// on one line.
			Pattern MY_PATTERN = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
			Matcher m = MY_PATTERN.matcher(responseString);
			// Keeps the last match only. With none, the retry parses unchanged text and returns
			// null.
			while (m.find()) {
				responseString = m.group(1);
			}
			results = parseString(responseString);
		}

		return results;
	}


	/**
	 * Returns null on any Jackson or IO failure instead of throwing.
	 */
	private NH_CategoriesResult parseString(String responseString) {

		ObjectMapper mapper = new ObjectMapper();
		NH_CategoriesResult results = null;

		try {
			results = mapper.readValue(responseString, NH_CategoriesResult.class);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return results;
	}

	public String createCacheKey() {
		// A constant key: results for every unixTime share one cache entry.
		return "NH_CategoriesRequest";
	}

	// This static method which will be accessible by other classes
	// Use the same method to create the Cache Key when creating files (cache files not fetched from net)
	public final static String createNHCacheKey() {
		// The file is always <cacheDir>/nh_cache/NH_CategoriesResult.json.
		return "NH_CategoriesResult.json";
	}

	// This static method which will be accessible by other classes
	// This method will return a File to read your JSON file.
	public final static File getNHCacheFile(Context context) {
		return NH_Cache.getNHCacheFile(context, createNHCacheKey());
	}
}
