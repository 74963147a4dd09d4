/*
 * Loads the MOSTPOPULAR list for a time, with an optional offset, and turns the response text into
 * an NH_MostPopularResult. The body is trimmed, stripped of byte order marks and parsed with
 * Jackson. On failure, the last block between the JSON container tags is parsed instead. Static
 * helpers resolve the cache file through NH_Cache.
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

public class NH_MostPopularRequest extends SpringAndroidSpiceRequest<NH_MostPopularResult> {

	private String unixTime;
	/**
	 * The paging value is sent only when non-empty; the "" from the one-argument constructor
	 * requests the URL without it.
	 */
	private String offset;
	
	public NH_MostPopularRequest(String unixTime) {
		this(unixTime, "");
	}
	
	public NH_MostPopularRequest(String unixTime, String offset) {
		super(NH_MostPopularResult.class);
		this.unixTime = unixTime;
		this.offset = offset;
		setRetryPolicy(new NH_RetryPolicy());
		setPriority(0);
		
	}

	@Override
	public NH_MostPopularResult loadDataFromNetwork() throws Exception {
		
		String responseString;
		
		// Because equals is called on offset, the field must not be null.
		if (offset.equals("")) {
			
			responseString = getRestTemplate().getForObject(NH_BackendSettings.MOSTPOPULAR.url(unixTime), String.class);
		} else {
			responseString = getRestTemplate().getForObject(NH_BackendSettings.MOSTPOPULAR.url(unixTime, offset), String.class);			
		}
		
    	responseString = responseString.trim().replace("\ufeff", "");
    	
    	NH_MostPopularResult result = parseString(responseString);
    	
    	if (result == null) {
    		
    		// something went wrong
    		// cleaning tags from json response   		
    		Pattern htmlTag = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = htmlTag.matcher(responseString);
            // Each find moves past the previous match and overwrites responseString, so it ends up
            // holding the last block's content; the original text is no longer kept once a match
            // occurs.
            while(matcher.find()) {
            	responseString = matcher.group(1);
            }
            result = parseString(responseString);
    	}
    	
    	return result;
    	
	}

    /**
     * A new ObjectMapper is built per call; all three caught exception types lead to a printed
     * stack trace and a null result.
     */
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

    /**
     * Returns the same key for every offset and time.
     */
    public String createCacheKey() {
        return "NH_MostPopularRequest";
    }
    
    public static final String createNHCacheKey() {
    	return "NH_MostPopularResult.json";
    }
    
    public static final File getNHCacheFile(Context context) {
    	return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }
}
