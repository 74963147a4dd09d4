/*
 * Fetches the HOMEPRESETS payload for a given time and maps it to an NH_HomePresetsResult. If the
 * first parse fails, it retries once on the content between the JSON container tags. The static
 * helpers give the fixed cache file name and its File through NH_Cache.
 */
package com.daltevel.laagersv03.Requests;

import android.content.Context;

import com.daltevel.laagersv03.Results.NH_HomePresetsResult;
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

public class NH_HomePresetsRequest extends SpringAndroidSpiceRequest<NH_HomePresetsResult> {

	private String unixTime;
	
	public NH_HomePresetsRequest(String unixTime) {
		super(NH_HomePresetsResult.class);
		this.unixTime = unixTime;
		setRetryPolicy(new NH_RetryPolicy());
		setPriority(0);
		
	}

	@Override
	public NH_HomePresetsResult loadDataFromNetwork() throws Exception {
		
		String responseString = getRestTemplate().getForObject(NH_BackendSettings.HOMEPRESETS.url(unixTime), String.class);
		
    	// trim drops outer whitespace, and replace removes every U+FEFF byte order mark, wherever
    	// it sits, before the text reaches Jackson.
    	responseString = responseString.trim().replace("\ufeff", "");
		
    	NH_HomePresetsResult result = parseString(responseString);
    	
    	// null comes only from parseString, which swallows and prints any Jackson or I/O error.
    	if (result == null) {

    		// something went wrong
    		// cleaning tags from json response   		
    		Pattern htmlTag = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher matcher = htmlTag.matcher(responseString);
            // The pattern has no DOTALL flag, so . stops at line breaks and only a tagged block on
            // a single line is matched; when several match, the last one wins.
            while(matcher.find()) {
            	responseString = matcher.group(1);
            }
            result = parseString(responseString);
    	}

    	return result;
		    	
	}
	
    private NH_HomePresetsResult parseString(String responseString) {
    	ObjectMapper objectMapper = new ObjectMapper();
    	NH_HomePresetsResult parsedResponse = null;
    	try {
    		parsedResponse = objectMapper.readValue(responseString, NH_HomePresetsResult.class);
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
     * The key is fixed, so every instance returns the same key whatever its time.
     */
    public String createCacheKey() {
        return "NH_HomePresetsRequest";
    }
    
    public static final String createNHCacheKey() {
    	return "NH_HomePresetsResult.json";
    }
    
    public static final File getNHCacheFile(Context context) {
    	return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }

}
