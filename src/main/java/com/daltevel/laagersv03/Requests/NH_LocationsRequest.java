/*
 * Requests the LOCATIONS payload, optionally capped by a limit, and maps the text to an
 * NH_LocationsResult. Parsing is tried first on the cleaned body and, if it fails, once more on
 * the last block found between the JSON container tags. The static helpers expose a fixed cache
 * file through NH_Cache.
 */
package com.daltevel.laagersv03.Requests;

import android.content.Context;

import com.daltevel.laagersv03.Results.NH_LocationsResult;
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

public class NH_LocationsRequest extends SpringAndroidSpiceRequest<NH_LocationsResult> {

	private String unixTime;
	private String limit;

	public NH_LocationsRequest(String unixTime) {
		this(unixTime, "");
	}
	
	/**
	 * Both constructors end here, so every instance gets the same retry policy and priority 0.
	 */
	public NH_LocationsRequest(String unixTime, String limit) {
		super(NH_LocationsResult.class);
		this.unixTime = unixTime;
		this.limit = limit;
		setRetryPolicy(new NH_RetryPolicy());
		setPriority(0);
		
	}

	@Override
	public NH_LocationsResult loadDataFromNetwork() throws Exception {
		
		String responseString;
		
		// An empty limit selects the one-argument url overload, so "" acts as the default; any
		// other value, including "0", goes to the two-argument form.
		if (limit.equals("")) {
			responseString = getRestTemplate().getForObject(NH_BackendSettings.LOCATIONS.url(unixTime), String.class);
		} else {
			responseString = getRestTemplate().getForObject(NH_BackendSettings.LOCATIONS.url(unixTime, limit), String.class);	
		}
		
    	responseString = responseString.trim().replace("\ufeff", "");
		
    	NH_LocationsResult result = parseString(responseString);
    	
    	if (result == null) {

    		// something went wrong
    		// cleaning tags from json response   		
    		Pattern htmlTag = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = htmlTag.matcher(responseString);
            while(matcher.find()) {
            	responseString = matcher.group(1);
            }
            result = parseString(responseString);
    	}

    	// Can be null when both parse attempts fail; parseString prints the exceptions and does
    	// not pass them to the caller.
    	return result;
		    	
	}
	
    private NH_LocationsResult parseString(String responseString) {
    	ObjectMapper objectMapper = new ObjectMapper();
    	NH_LocationsResult parsedResponse = null;
    	try {
    		parsedResponse = objectMapper.readValue(responseString, NH_LocationsResult.class);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return parsedResponse;	    	
    }

    public String createCacheKey() {
        return "NH_LocationsRequest";
    }
    
    public static final String createNHCacheKey() {
    	// This is the file name passed to NH_Cache; it differs from the cache key above only by
    	// the .json suffix.
    	return "NH_LocationsRequest.json";
    }
    
    public static final File getNHCacheFile(Context context) {
    	return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }

}
