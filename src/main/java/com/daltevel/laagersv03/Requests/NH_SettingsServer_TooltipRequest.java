/*
 * Downloads the tooltip data from the global settings server and maps it to an
 * NH_SettingsServer_TooltipResult. The URL takes no parameters. The body is trimmed, stripped of
 * byte order marks, logged and parsed with Jackson, and a failed parse is retried once on the last
 * block between the JSON container tags.
 */
package com.daltevel.laagersv03.Requests;

import android.content.Context;
import android.util.Log;

import com.daltevel.laagersv03.Results.NH_SettingsServer_TooltipResult;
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

public class NH_SettingsServer_TooltipRequest extends SpringAndroidSpiceRequest<NH_SettingsServer_TooltipResult> {

	/**
	 * Takes no parameters, since GLOBALAPPSSETTINGSSERVER_TOOLTIP fully defines the endpoint.
	 */
	public NH_SettingsServer_TooltipRequest() {
		super(NH_SettingsServer_TooltipResult.class);
		setRetryPolicy(new NH_RetryPolicy());
		setPriority(0);
		
	}

	@Override
	public NH_SettingsServer_TooltipResult loadDataFromNetwork() throws Exception {
		
		String responseString = getRestTemplate().getForObject(NH_BackendSettings.GLOBALAPPSSETTINGSSERVER_TOOLTIP.url(), String.class);

    	responseString = responseString.trim().replace("\ufeff", "");

        // Logs the full cleaned body at error level, before any parse attempt.
        Log.e(this.getClass().getName(), "NH_SettingsServer_TooltipResult -> " + responseString);
    	
    	NH_SettingsServer_TooltipResult result = parseString(responseString);
    	
    	// A null here means the body could not be mapped to NH_SettingsServer_TooltipResult; the
    	// tag search below then looks for a wrapped payload.
    	if (result == null) {
    		
    		// something went wrong
    		// cleaning tags from json response   		
    		Pattern htmlTag = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            // The tag constants are joined into the regex unescaped, so any regex metacharacters
            // in them act as pattern syntax.
            Matcher matcher = htmlTag.matcher(responseString);
            while(matcher.find()) {
            	responseString = matcher.group(1);
            }
            result = parseString(responseString);
    	}
    	
    	return result;
    	
	}
	
    private NH_SettingsServer_TooltipResult parseString(String responseString) {
    	ObjectMapper objectMapper = new ObjectMapper();
    	NH_SettingsServer_TooltipResult parsedResponse = null;
    	try {
    		parsedResponse = objectMapper.readValue(responseString, NH_SettingsServer_TooltipResult.class);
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
     * Returns the same key on each call; the cache file name below adds .json to it.
     */
    public String createCacheKey() {
        return "NH_SettingsServer_TooltipRequest";
    }
    
    public static final String createNHCacheKey() {
    	return "NH_SettingsServer_TooltipRequest.json";
    }
    
    public static final File getNHCacheFile(Context context) {
    	return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }

}
