package com.daltevel.laagersv03.Requests;

import android.content.Context;

import com.daltevel.laagersv03.Results.NH_EventResult;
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
 * Loads one event as JSON, tolerating a BOM or text around the payload.
 */
public class NH_EventRequest extends SpringAndroidSpiceRequest<NH_EventResult> {

	private String unixTime;
	private String eventId;
	private String requestType;


	/**
	 * unixTime and requestType only shape the URL. eventId also forms the cache keys.
	 */
	public NH_EventRequest(String unixTime, String eventId, String requestType) {
		super(NH_EventResult.class);
		this.unixTime = unixTime;
		this.eventId = eventId;
		this.requestType = requestType;
		// With Retry Policy
		this.setRetryPolicy(new NH_RetryPolicy());
		this.setPriority(0);
	}


	@Override
	public NH_EventResult loadDataFromNetwork() throws Exception {
		String responseString = getRestTemplate().getForObject(NH_BackendSettings.EVENT.url(unixTime, eventId, requestType), String.class);

		// remove surrounding whitespace and BOM
		responseString = responseString.trim().replace("\uFEFF", "");

		// Parsing follows trimming and BOM removal, because trim() does not strip a BOM.
		NH_EventResult results = parseString(responseString);

		// try regex matching if the request returns JSON data anywhere amongst garbage text
		if (results == null) {
			// The tags are regex syntax, not literal text. '.' does not span line breaks, so the
			// payload must sit on one line.
			Pattern MY_PATTERN = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
			Matcher m = MY_PATTERN.matcher(responseString);
			// Only the last match is kept. With none, the retry parses unchanged text and yields
			// null.
			while (m.find()) {
				responseString = m.group(1);
			}
			results = parseString(responseString);
		}

		return results;
	}


	/**
	 * Returns null on any Jackson or IO failure, which triggers the tag fallback.
	 */
	private NH_EventResult parseString(String responseString) {

		ObjectMapper mapper = new ObjectMapper();
		NH_EventResult results = null;

		try {
			results = mapper.readValue(responseString, NH_EventResult.class);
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
		// Ignores unixTime and requestType, so those variants share one entry.
		return "NH_EventRequest" + eventId;
	}

	// This static method which will be accessible by other classes
	// Use the same method to create the Cache Key when creating files (cache files not fetched from net)
	public final static String createNHCacheKey(String eventId) {
		// Same prefix as createCacheKey plus .json. eventId 9 gives NH_EventRequest9.json.
		return "NH_EventRequest" + eventId + ".json";
	}

	// This static method which will be accessible by other classes
	// This method will return a File to read your JSON file.
	public final static File getNHCacheFile(Context context, String eventId) {
		return NH_Cache.getNHCacheFile(context, createNHCacheKey(eventId));
	}
}
