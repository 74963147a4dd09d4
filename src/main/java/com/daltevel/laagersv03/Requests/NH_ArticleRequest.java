package com.daltevel.laagersv03.Requests;

import android.content.Context;

import com.daltevel.laagersv03.Results.NH_ArticleResult;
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
 * Loads one article as JSON and tolerates a BOM or surrounding text around the payload.
 */
public class NH_ArticleRequest extends SpringAndroidSpiceRequest<NH_ArticleResult> {

	private String unixTime;
	private String articleId;
	private String requestType;


	/**
	 * unixTime and requestType only shape the URL. articleId also forms the cache keys.
	 */
	public NH_ArticleRequest(String unixTime, String articleId, String requestType) {
		super(NH_ArticleResult.class);
		this.unixTime = unixTime;
		this.articleId = articleId;
		this.requestType = requestType;
		// With Retry Policy
		this.setRetryPolicy(new NH_RetryPolicy());
		this.setPriority(0);
	}


	@Override
	public NH_ArticleResult loadDataFromNetwork() throws Exception {
		String responseString = getRestTemplate().getForObject(NH_BackendSettings.ARTICLE.url(unixTime, articleId, requestType), String.class);

		// remove surrounding whitespace and BOM
		responseString = responseString.trim().replace("\uFEFF", "");

		// Parsing happens only after trimming and BOM removal, because trim() alone keeps a BOM.
		NH_ArticleResult results = parseString(responseString);

		// try regex matching if the request returns JSON data anywhere amongst garbage text
		if (results == null) {
			// The tags are used as regex syntax. '.' does not cross line breaks, so a payload
			// spanning lines is not found.
			Pattern MY_PATTERN = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
			Matcher m = MY_PATTERN.matcher(responseString);
			// The last match wins. With no match the second parse gets the same text and returns
			// null again.
			while (m.find()) {
				responseString = m.group(1);
			}
			results = parseString(responseString);
		}

		return results;
	}


	/**
	 * Any parse or IO failure yields null, which triggers the tag fallback.
	 */
	private NH_ArticleResult parseString(String responseString) {

		ObjectMapper mapper = new ObjectMapper();
		NH_ArticleResult results = null;

		try {
			results = mapper.readValue(responseString, NH_ArticleResult.class);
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
		// Ignores unixTime and requestType, so those variants share one cache entry.
		return "NH_ArticleRequest" + articleId;
	}

	// This static method which will be accessible by other classes
	// Use the same method to create the Cache Key when creating files (cache files not fetched from net)
	public final static String createNHCacheKey(String articleId) {
		// The prefix is NH_ArticleResult, not the request name used above. articleId 7 gives
		// NH_ArticleResult7.json.
		return "NH_ArticleResult" + articleId + ".json";
	}

	// This static method which will be accessible by other classes
	// This method will return a File to read your JSON file.
	public final static File getNHCacheFile(Context context, String articleId) {
		return NH_Cache.getNHCacheFile(context, createNHCacheKey(articleId));
	}
}
