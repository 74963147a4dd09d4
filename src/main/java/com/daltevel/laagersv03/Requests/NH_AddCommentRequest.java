package com.daltevel.laagersv03.Requests;

import android.content.Context;
import android.util.Log;

import com.daltevel.laagersv03.Results.NH_AddCommentResult;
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
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

/**
 * Post comment to the server
 * */
public class NH_AddCommentRequest extends SpringAndroidSpiceRequest<NH_AddCommentResult> {

	private String unixTime;
	private String id;
	private MultiValueMap<String, String> bodyParameters;


	/**
	 * bodyParameters is posted as the form body. unixTime and id only build the URL, and id also
	 * forms the cache keys.
	 */
	public NH_AddCommentRequest(String unixTime, String id, MultiValueMap<String, String> bodyParameters) {
		super(NH_AddCommentResult.class);
		this.unixTime = unixTime;
		this.id = id;
		this.bodyParameters = bodyParameters;
		// With Retry Policy
		this.setRetryPolicy(new NH_RetryPolicy());
		this.setPriority(0);
	}


	@Override
	public NH_AddCommentResult loadDataFromNetwork() throws Exception {

		Log.e(getClass().getName(), "-------------------------------------- bodyParameters: " + bodyParameters.toString());
		Log.e(getClass().getName(), "-------------------------------------- bodyParameters: " + bodyParameters.toString().getBytes().length);

		HttpHeaders headers = new HttpHeaders();
		headers.add("Connection", "close");
		headers.add("Content-Length", String.valueOf(bodyParameters.toString().getBytes().length));
		headers.add("Content-Type", "application/x-www-form-urlencoded");

		HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(bodyParameters, headers);

		Log.e(getClass().getName(), "-------------------------------------- requestEntity: " + requestEntity.toString());

		Log.e(getClass().getName(), "-------------------------------------- ADDCOMMENT: " + NH_BackendSettings.ADDCOMMENT.url(unixTime, id));
		// The reply is read as a plain String so it can be cleaned before Jackson sees it.
		String responseString = getRestTemplate().postForObject(NH_BackendSettings.ADDCOMMENT.url(unixTime, id), requestEntity, String.class);

		Log.e(getClass().getName(), "-------------------------------------- ADDCOMMENT responseString: " + responseString);

		// remove surrounding whitespace and BOM
		responseString = responseString.trim().replace("\uFEFF", "");

		// trim() only strips characters up to U+0020, so it keeps a BOM; the replace above removes
		// every BOM, including any inside the text.
		NH_AddCommentResult results = parseString(responseString);

		// try regex matching if the request returns JSON data anywhere amongst garbage text
		if (results == null) {
			// The tags are inserted as regex syntax, not quoted. The lazy group takes the shortest
			// span, and '.' does not cross line breaks, so the payload must sit on one line.
			Pattern MY_PATTERN = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
			Matcher m = MY_PATTERN.matcher(responseString);
			// Only the last match survives. With no match the text is unchanged and the second
			// parse fails again.
			while (m.find()) {
				responseString = m.group(1);
			}
			results = parseString(responseString);
		}

		// Null means neither the whole reply nor any tagged part parsed.
		return results;
	}


	/**
	 * Returns null instead of throwing on any Jackson or IO failure; the trace is only printed.
	 */
	private NH_AddCommentResult parseString(String responseString) {

		ObjectMapper mapper = new ObjectMapper();
		NH_AddCommentResult results = null;

		try {
			results = mapper.readValue(responseString, NH_AddCommentResult.class);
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
		// Example: id 42 gives NH_AddCommentRequest42. The file name below adds .json.
		return "NH_AddCommentRequest" + id;
	}

	// This static method which will be accessible by other classes
	// Use the same method to create the Cache Key when creating files (cache files not fetched from net)
	public final static String createNHCacheKey(String id) {
		return "NH_AddCommentRequest" + id + ".json";
	}

	// This static method which will be accessible by other classes
	// This method will return a File to read your JSON file.
	public final static File getNHCacheFile(Context context, String id) {
		// Resolves to <cacheDir>/nh_cache/NH_AddCommentRequest<id>.json.
		return NH_Cache.getNHCacheFile(context, createNHCacheKey(id));
	}
}
