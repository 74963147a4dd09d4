package com.daltevel.laagersv03.Requests;

import android.content.Context;

import com.daltevel.laagersv03.Results.NH_EventsResult;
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
 * Loads the event list, whole or one page at a time.
 */
public class NH_EventsRequest extends SpringAndroidSpiceRequest<NH_EventsResult> {

	private String unixTime;
	private String limit;
	private String post_id;
	private String post_ts;


	/**
	 * Empty strings mark the unpaged form checked in loadDataFromNetwork.
	 */
	public NH_EventsRequest(String unixTime) {
		this(unixTime, "", "", "");
	}

	public NH_EventsRequest(String unixTime, String limit, String post_id, String post_ts) {
		super(NH_EventsResult.class);
		this.unixTime = unixTime;
		this.limit = limit;
		this.post_id = post_id;
		this.post_ts = post_ts;
		// With Retry Policy
		this.setRetryPolicy(new NH_RetryPolicy());
		this.setPriority(0);
	}


	@Override
	public NH_EventsResult loadDataFromNetwork() throws Exception {

		String responseString;
		// An empty limit selects the short URL, so post_id and post_ts are sent only with a limit.
		// A null limit throws here.
		if (limit.equals(""))
			responseString = getRestTemplate().getForObject(NH_BackendSettings.EVENTS.url(unixTime), String.class);
		else
			responseString = getRestTemplate().getForObject(NH_BackendSettings.EVENTS.url(unixTime, limit, post_id, post_ts), String.class);

		// remove surrounding whitespace and BOM
		responseString = responseString.trim().replace("\uFEFF", "");

		// Parsing comes after trimming and BOM removal, since trim() alone keeps a BOM.
		NH_EventsResult results = parseString(responseString);

		// try regex matching if the request returns JSON data anywhere amongst garbage text
		if (results == null) {
			// The tags act as regex syntax. The lazy group ends at the first end tag, and '.' does
			// not cross line breaks.
			Pattern MY_PATTERN = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
			Matcher m = MY_PATTERN.matcher(responseString);
			// The last match wins. With no match the retry parses the same text and returns null.
			while (m.find()) {
				responseString = m.group(1);
			}
			results = parseString(responseString);
		}

		return results;
	}


	/**
	 * Swallows Jackson and IO errors and returns null.
	 */
	private NH_EventsResult parseString(String responseString) {

		ObjectMapper mapper = new ObjectMapper();
		NH_EventsResult results = null;

		try {
			results = mapper.readValue(responseString, NH_EventsResult.class);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return results;
	}


	/**
	 * A constant key: every unixTime and every page share one cache entry.
	 */
	public String createCacheKey() {
		return "NH_EventsRequest";
	}

	// This static method which will be accessible by other classes
	// Use the same method to create the Cache Key when creating files (cache files not fetched from net)
	public final static String createNHCacheKey() {
		// The file is always <cacheDir>/nh_cache/NH_EventsRequest.json.
		return "NH_EventsRequest.json";
	}

	// This static method which will be accessible by other classes
	// This method will return a File to read your JSON file.
	public final static File getNHCacheFile(Context context) {
		return NH_Cache.getNHCacheFile(context, createNHCacheKey());
	}
}
