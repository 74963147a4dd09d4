/*
 * Downloads the FACEBOOK backend payload as text and maps it to an NH_FacebookResult for a
 * RoboSpice service. loadDataFromNetwork builds the URL, cleans the body and parses it with
 * Jackson. If that parse fails, it makes one more attempt on the text between the JSON container
 * tags. Static helpers name a fixed cache file, which NH_Cache resolves to a File.
 */
package com.daltevel.laagersv03.Requests;

import android.content.Context;

import com.daltevel.laagersv03.Results.NH_FacebookResult;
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

public class NH_FacebookRequest extends SpringAndroidSpiceRequest<NH_FacebookResult> {

	private String unixTime;
	/**
	 * An empty value means no limit: the one-argument constructor passes "", and the URL is then
	 * built from the time alone. A null here would throw at the equals check.
	 */
	private String limit;
	
	public NH_FacebookRequest(String unixTime) {
		this(unixTime, "");
	}
	
	public NH_FacebookRequest(String unixTime, String limit) {
		super(NH_FacebookResult.class);
		this.unixTime = unixTime;
		this.limit = limit;
		setRetryPolicy(new NH_RetryPolicy());
		setPriority(0);
		
	}

	@Override
	public NH_FacebookResult loadDataFromNetwork() throws Exception {
		
		String responseString;
    	
		if (limit.equals("")) {
			responseString = getRestTemplate().getForObject(NH_BackendSettings.FACEBOOK.url(unixTime), String.class);
		} else {
			responseString = getRestTemplate().getForObject(NH_BackendSettings.FACEBOOK.url(unixTime, limit), String.class);	
		}
		
		// parse response    	
    	responseString = responseString.trim().replace("\ufeff", "");
    	NH_FacebookResult result = parseString(responseString);
    	
    	if (result == null) {

    		// something went wrong
    		// cleaning tags from json response   		
    		Pattern htmlTag = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = htmlTag.matcher(responseString);
            // The lazy group captures each tagged block on its own, and the loop keeps only the
            // last. With two blocks, only the second is parsed; with none, the text stays as it is
            // and null is returned.
            while(matcher.find()) {
            	responseString = matcher.group(1);
            }
            result = parseString(responseString);
    	}

    	return result;
		    	
	}
	
	/**
	 * Returns null instead of throwing on any Jackson or I/O error, and that null is what sends
	 * the body to the tag fallback.
	 */
	private NH_FacebookResult parseString(String responseString) {
    	ObjectMapper objectMapper = new ObjectMapper();
    	NH_FacebookResult parsedResponse = null;
    	try {
    		parsedResponse = objectMapper.readValue(responseString, NH_FacebookResult.class);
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
        return "NH_FacebookRequest";
    }
    
    public static final String createNHCacheKey() {
    	return "NH_FacebookResult.json";
    }
    
    public static final File getNHCacheFile(Context context) {
    	return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }

}
