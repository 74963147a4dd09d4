/*
 * Loads the RECENT list, optionally from an offset, and maps it into NH_MostPopularResult, the
 * same result type the most-popular request uses. Cleaning, Jackson parsing and the single retry
 * on tag-enclosed content follow the same path. Only the endpoint and the cache names differ,
 * which keeps the two lists in separate cache files.
 */
package com.daltevel.laagersv03.Requests;

import android.content.Context;

import com.daltevel.laagersv03.Results.NH_MostPopularResult;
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
 * Typed on NH_MostPopularResult, so listeners for this request receive that class.
 */
public class NH_RecentRequest extends SpringAndroidSpiceRequest<NH_MostPopularResult> {

	private String unixTime;
	private String offset;
	
	public NH_RecentRequest(String unixTime) {
		this(unixTime, "");
	}

	public NH_RecentRequest(String unixTime, String offset) {
		super(NH_MostPopularResult.class);
		this.unixTime = unixTime;
		this.offset = offset;
		setRetryPolicy(new NH_RetryPolicy());
		setPriority(0);
		
	}

	@Override
	public NH_MostPopularResult loadDataFromNetwork() throws Exception {
		
		String responseString;
		
		// An empty offset, the one-argument default, calls the url overload without it; the field
		// must not be null.
		if (offset.equals("")) {
			responseString = getRestTemplate().getForObject(NH_BackendSettings.RECENT.url(unixTime), String.class);
		} else {
			responseString = getRestTemplate().getForObject(NH_BackendSettings.RECENT.url(unixTime, offset), String.class);			
		}
    	
    	responseString = responseString.trim().replace("\ufeff", "");
    	
    	NH_MostPopularResult result = parseString(responseString);
    	
    	if (result == null) {
    		
    		// something went wrong
    		// cleaning tags from json response   		
    		Pattern htmlTag = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            // The group is lazy, so two tagged blocks are captured separately rather than as one
            // span; the loop leaves responseString holding the last.
            Matcher matcher = htmlTag.matcher(responseString);
            while(matcher.find()) {
            	responseString = matcher.group(1);
            }
            result = parseString(responseString);
    	}
    	
    	return result;
    	
	}

    private NH_MostPopularResult parseString(String responseString) {
    	ObjectMapper objectMapper = new ObjectMapper();
    	NH_MostPopularResult parsedResponse = null;
    	try {
    		parsedResponse = objectMapper.readValue(responseString, NH_MostPopularResult.class);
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
        return "NH_RecentRequest";
    }
    
    /**
     * This file name differs from the one NH_MostPopularRequest uses, so both lists can be stored
     * side by side.
     */
    public static final String createNHCacheKey() {
    	return "NH_RecentResult.json";
    }
    
    public static final File getNHCacheFile(Context context) {
    	return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }

}
