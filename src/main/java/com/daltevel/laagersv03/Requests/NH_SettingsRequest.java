/*
 * Fetches the SETTINGS payload for a time and maps it to an NH_SettingsResult, logging the cleaned
 * body before parsing. A Jackson parse that fails is retried once on the last block between the
 * JSON container tags. The static helpers expose the fixed cache file through NH_Cache.
 */
package com.daltevel.laagersv03.Requests;

import android.content.Context;
import android.util.Log;

import com.daltevel.laagersv03.Results.NH_SettingsResult;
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

public class NH_SettingsRequest extends SpringAndroidSpiceRequest<NH_SettingsResult> {

	private String unixTime;
	
	public NH_SettingsRequest(String unixTime) {
		super(NH_SettingsResult.class);
		this.unixTime = unixTime;
		setRetryPolicy(new NH_RetryPolicy());
		setPriority(0);
		
	}

	@Override
	public NH_SettingsResult loadDataFromNetwork() throws Exception {
		
		String responseString = getRestTemplate().getForObject(NH_BackendSettings.SETTINGS.url(unixTime), String.class);

    	// Cleaning comes before the log line, so the logged text is already trimmed and free of
    	// U+FEFF.
    	responseString = responseString.trim().replace("\ufeff", "");

        // Logs the whole body at error level on every call, whatever its size.
        Log.e(this.getClass().getName(), "NH_SettingsRequest -> " + responseString);
    	
    	NH_SettingsResult result = parseString(responseString);
    	
    	// Reached only when parseString has swallowed an error; if no tagged block matches, the
    	// same text is parsed again and null results.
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
    	
    	return result;
    	
	}
	
    /**
     * Catches Jackson and I/O errors, prints them and returns null.
     */
    private NH_SettingsResult parseString(String responseString) {
    	ObjectMapper objectMapper = new ObjectMapper();
    	NH_SettingsResult parsedResponse = null;
    	try {
    		parsedResponse = objectMapper.readValue(responseString, NH_SettingsResult.class);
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
     * The key is fixed and does not depend on unixTime.
     */
    public String createCacheKey() {
        return "NH_SettingsRequest";
    }
    
    public static final String createNHCacheKey() {
    	return "NH_SettingsResult.json";
    }
    
    public static final File getNHCacheFile(Context context) {
    	return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }

}
