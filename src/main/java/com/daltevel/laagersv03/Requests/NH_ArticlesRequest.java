package com.daltevel.laagersv03.Requests;

import android.content.Context;

import com.daltevel.laagersv03.Results.NH_ArticlesResult;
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
 * Loads an article list, whole or one page at a time.
 */
public class NH_ArticlesRequest extends SpringAndroidSpiceRequest<NH_ArticlesResult> {

	private String unixTime;
	private String articleId;
	private String limit;
	private String post_id;
	private String post_ts;


	/**
	 * Empty strings mark the unpaged form that loadDataFromNetwork checks for.
	 */
	public NH_ArticlesRequest(String unixTime, String articleId) {
		this(unixTime, articleId, "", "", "");
	}

	public NH_ArticlesRequest(String unixTime, String articleId, String limit, String post_id, String post_ts) {
		super(NH_ArticlesResult.class);
		this.unixTime = unixTime;
		this.articleId = articleId;
		this.limit = limit;
		this.post_id = post_id;
		this.post_ts = post_ts;
		// With Retry Policy
		this.setRetryPolicy(new NH_RetryPolicy());
		this.setPriority(0);
	}


	@Override
	public NH_ArticlesResult loadDataFromNetwork() throws Exception {

		String responseString;
		// An empty limit selects the short URL, so post_id and post_ts are sent only when limit is
		// set. A null limit throws here.
		if (limit.equals(""))
			responseString = getRestTemplate().getForObject(NH_BackendSettings.ARTICLES.url(unixTime, articleId), String.class);
		else
			responseString = getRestTemplate().getForObject(NH_BackendSettings.ARTICLES.url(unixTime, articleId, limit, post_id, post_ts), String.class);

		// remove surrounding whitespace and BOM
		responseString = responseString.trim().replace("\uFEFF", "");

		// Trimming and BOM removal must come first, since trim() does not strip a BOM.
		NH_ArticlesResult results = parseString(responseString);

		// try regex matching if the request returns JSON data anywhere amongst garbage text
		if (results == null) {
			// The tags are regex syntax, not literal text. The lazy group stops at the first end
			// tag, and '.' does not span line breaks.
			Pattern MY_PATTERN = Pattern.compile(NH_BackendSettings.JSON_CONTAINER_START_TAG + "(.*?)" + NH_BackendSettings.JSON_CONTAINER_END_TAG);
			Matcher m = MY_PATTERN.matcher(responseString);
			// Only the last tagged block is kept. Without any match the retry parses the same text
			// and yields null.
			while (m.find()) {
				responseString = m.group(1);
			}
			results = parseString(responseString);
		}

		return results;
	}


	/**
	 * Swallows Jackson and IO errors and returns null.
	 */
	private NH_ArticlesResult parseString(String responseString) {

		ObjectMapper mapper = new ObjectMapper();
		NH_ArticlesResult results = null;

		try {
			results = mapper.readValue(responseString, NH_ArticlesResult.class);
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
		// Ignores limit, post_id and post_ts, so every page for an articleId shares one cache
		// entry.
		return "NH_ArticlesRequest" + articleId;
	}

	// This static method which will be accessible by other classes
	// Use the same method to create the Cache Key when creating files (cache files not fetched from net)
	public final static String createNHCacheKey(String articleId) {
		// articleId 5 gives NH_ArticlesResult5.json, unlike the request-named key above.
		return "NH_ArticlesResult" + articleId + ".json";
	}

	// This static method which will be accessible by other classes
	// This method will return a File to read your JSON file.
	public final static File getNHCacheFile(Context context, String articleId) {
		return NH_Cache.getNHCacheFile(context, createNHCacheKey(articleId));
	}
}
