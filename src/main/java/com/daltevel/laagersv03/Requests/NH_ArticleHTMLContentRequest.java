package com.daltevel.laagersv03.Requests;

import android.content.Context;

import com.daltevel.laagersv03.settings_utils.NH_BackendSettings;
import com.daltevel.laagersv03.settings_utils.NH_RetryPolicy;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.File;

/**
 * Fetches article HTML as a raw String. Unlike the JSON requests, nothing is trimmed, BOM-stripped
 * or parsed.
 */
public class NH_ArticleHTMLContentRequest extends SpringAndroidSpiceRequest<String> {

	private String articleId;
	private String requestType;


	public NH_ArticleHTMLContentRequest(String articleId, String requestType) {
		super(String.class);
		this.articleId = articleId;
		this.requestType = requestType;
		// With Retry Policy
		this.setRetryPolicy(new NH_RetryPolicy());
		this.setPriority(0);
	}


	@Override
	public String loadDataFromNetwork() throws Exception {
		return getRestTemplate().getForObject(NH_BackendSettings.ARTICLEHTMLCONTENT.url(articleId, requestType), String.class);
	}


	// This method will create the Cache Key that will be used to cache json files.
	public String createCacheKey() {
		// Depends only on articleId, so requestType variants share one cache entry.
		return "NH_ArticleHTMLContentRequest" + articleId;
	}

	// This static method which will be accessible by other classes
	// Use the same method to create the Cache Key when creating files (cache files not fetched from net)
	public final static String createNHCacheKey(String articleId) {
		// The prefix differs from createCacheKey, and the suffix is .json even though the content
		// is HTML.
		return "NH_ArticleHTMLContent" + articleId + ".json";
	}

	// This static method which will be accessible by other classes
	// This method will return a File to read your JSON file.
	public final static File getNHCacheFile(Context context, String articleId) {
		return NH_Cache.getNHCacheFile(context, createNHCacheKey(articleId));
	}
}
