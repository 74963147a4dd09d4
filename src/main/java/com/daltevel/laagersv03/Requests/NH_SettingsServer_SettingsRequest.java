/*
 * Fetches the global apps settings from the settings server and maps them to an
 * NH_SettingsServer_SettingsResult. It takes no parameters, since the URL comes from
 * GLOBALAPPSSETTINGSSERVER.url() alone. The body is cleaned, logged and parsed, with one retry on
 * tag-enclosed content, and static helpers name a cache file for NH_Cache.
 */
package com.daltevel.laagersv03.Requests;

import android.content.Context;
import android.util.Log;

import com.daltevel.laagersv03.Results.NH_SettingsServer_SettingsResult;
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

public class NH_SettingsServer_SettingsRequest extends SpringAndroidSpiceRequest<NH_SettingsServer_SettingsResult> {

	/**
	 * There is no state to store; only the retry policy and priority 0 are configured.
	 */
	public NH_SettingsServer_SettingsRequest() {
		super(NH_SettingsServer_SettingsResult.class);
		setRetryPolicy(new NH_RetryPolicy());
		setPriority(0);
		
	}

	@Override
	public NH_SettingsServer_SettingsResult loadDataFromNetwork() throws Exception {
		
		String responseString = getRestTemplate().getForObject(NH_BackendSettings.GLOBALAPPSSETTINGSSERVER.url(), String.class);

    	// trim and then removal of every U+FEFF mark mean that neither surrounding whitespace nor
    	// byte order marks reach Jackson.
    	responseString = responseString.trim().replace("\ufeff", "");

        Log.e(this.getClass().getName(), "NH_SettingsServer_SettingsResult -> " + responseString);
    	
    	NH_SettingsServer_SettingsResult result = parseString(responseString);
    	
    	if (result == null) {
    		
    		// something went wrong
    		// cleaning tags from json response   		
    		Pattern htmlTag = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            // Without DOTALL, the lazy group cannot span line breaks; when the body holds several
            // one-line blocks, the last one is parsed.
            Matcher matcher = htmlTag.matcher(responseString);
            while(matcher.find()) {
            	responseString = matcher.group(1);
            }
            result = parseString(responseString);
    	}
    	
    	// Is null when both parse attempts fail; the errors are only printed.
    	return result;
    	
	}
	
    private NH_SettingsServer_SettingsResult parseString(String responseString) {
    	ObjectMapper objectMapper = new ObjectMapper();
    	NH_SettingsServer_SettingsResult parsedResponse = null;
    	try {
    		parsedResponse = objectMapper.readValue(responseString, NH_SettingsServer_SettingsResult.class);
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
        return "NH_SettingsServer_SettingsRequest";
    }
    
    /**
     * Fixed file name that getNHCacheFile hands to NH_Cache.
     */
    public static final String createNHCacheKey() {
    	return "NH_SettingsServer_SettingsRequest.json";
    }
    
    public static final File getNHCacheFile(Context context) {
    	return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }

}
