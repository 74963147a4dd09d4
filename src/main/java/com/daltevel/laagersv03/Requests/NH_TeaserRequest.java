/*
 * Downloads the teaser feed as text through the Spring RestTemplate of a RoboSpice request and
 * turns it into an NH_TeaserResult with Jackson. The URL comes from NH_BackendSettings.TEASER with
 * the timestamp given to the constructor. If the whole body does not parse, the JSON is cut out
 * from between the backend's container tags and parsed once more. The static helpers name the file
 * that NH_Cache uses for this result, apart from the RoboSpice cache key.
 */
package com.daltevel.laagersv03.Requests;

import android.content.Context;

import com.daltevel.laagersv03.Results.NH_TeaserResult;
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

public class  NH_TeaserRequest extends SpringAndroidSpiceRequest<NH_TeaserResult> {

    /**
     * Passed unchanged into NH_BackendSettings.TEASER.url() on each network load.
     */
    private String unixTime;

    public NH_TeaserRequest(String unixTimestamp) {
        super (NH_TeaserResult.class);
        this.unixTime = unixTimestamp;
        // Set in the constructor so that every run of this request, including retries, uses
        // NH_RetryPolicy.
        setRetryPolicy(new NH_RetryPolicy());
        setPriority(0);
    }

    @Override
    public NH_TeaserResult loadDataFromNetwork() throws Exception {
        String responseString = getRestTemplate().getForObject(NH_BackendSettings.TEASER.url(unixTime), String.class);

        // The byte order mark U+FEFF is removed because Jackson would fail on it as a leading
        // character. trim() runs first and does not remove U+FEFF, so whitespace that follows a
        // mark stays in the string.
        responseString = responseString.trim().replace("\ufeff", "");


        NH_TeaserResult results = parseString(responseString);
        if (results == null) { // fall back to extracting the json between the container tags
            // The tags are placed into the pattern as regex text, as they are. Without DOTALL, '.'
            // does not cross line breaks, so a JSON body split over lines gives no match. The lazy
            // group stops at the first end tag after each start tag.
            Pattern p = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
            Matcher m = p.matcher(responseString);
            // Each find() overwrites responseString, so the last matching block wins. With tags
            // <a> and </a>, "<a>{1}</a><a>{2}</a>" becomes "{2}". With no match the string is left
            // as it is.
            while(m.find()){
                responseString = m.group(1);
            }
            // May still be null, and that null is what the request returns.
            results = parseString(responseString);
        }

        return results;
    }

    /**
     * Returns null instead of throwing on any Jackson or IO failure, after printing the stack
     * trace. loadDataFromNetwork relies on that null to try the container fallback.
     */
    private NH_TeaserResult parseString(String responseString) {
        ObjectMapper mapper = new ObjectMapper();
        NH_TeaserResult results = null;
        try {
            results = mapper.readValue(responseString, NH_TeaserResult.class);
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
     * A constant key, so requests with different timestamps share one cache entry.
     */
    public String createCacheKey() {
        return "NH_TeaserRequest";
    }

    public static final String createNHCacheKey() {
        return "NH_TeaserResult.json";
    }

    /**
     * The file is located through NH_Cache under the name from createNHCacheKey().
     */
    public static final File getNHCacheFile(final Context context) {
        return NH_Cache.getNHCacheFile(context, createNHCacheKey());
    }
}
