/*
 * Supplies RoboSpice with its cache, HTTP client and worker count for the app's network requests.
 * createCacheManager registers file persisters for Bitmaps and for Jackson-mapped objects.
 * createRestTemplate sends requests over OkHttp and converts bodies to strings, form data or JSON
 * objects, and getThreadCount caps parallel requests. createHttpAuth is a static helper that wraps
 * a Basic authorization header in a request entity for callers to pass along with a request.
 */
package com.daltevel.laagersv03.settings_utils;

import android.app.Application;
import android.graphics.Bitmap;

import com.octo.android.robospice.SpringAndroidSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.binary.InFileBitmapObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.springandroid.json.jackson.JacksonObjectPersisterFactory;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.OkHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * A reusable {@link SpringAndroidSpiceService} that provides a
 * {@link CacheManager} supporting JSON POJO caching by using Jackson to create/persist the POJO's. Furthermore, allows
 * to download and persist {@link Bitmap}s to cache.
 */
public class NH_JsonSpiceService extends SpringAndroidSpiceService {
    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();

        // Bitmaps are written to files as PNG, a lossless format, so a cached bitmap comes back at
        // full quality.
        InFileBitmapObjectPersister bitmapObjectPersister = new InFileBitmapObjectPersister(application);
        bitmapObjectPersister.setCompressFormat(Bitmap.CompressFormat.PNG);
        cacheManager.addPersister(bitmapObjectPersister);

        // The Jackson factory persists result objects as JSON; the manager picks whichever
        // registered persister handles a request's result class.
        JacksonObjectPersisterFactory jacksonObjectPersisterFactory = new JacksonObjectPersisterFactory(application);
        cacheManager.addPersister(jacksonObjectPersisterFactory);

        return cacheManager;
    }

    @Override
    public RestTemplate createRestTemplate() {
        RestTemplate restTemplate = new RestTemplate();
        // set http client library
        restTemplate.setRequestFactory(new OkHttpRequestFactory());

        // add supported media types here to process in converter specific ways - jackson to json to pojo
        final MappingJackson2HttpMessageConverter jacksonConverter = new MappingJackson2HttpMessageConverter();
        List<MediaType> jacksonMediaTypes = new ArrayList<MediaType>(3);
        // Accepting text/html and text/plain lets JSON bodies sent under those content types still
        // map to objects instead of failing for lack of a converter.
        jacksonMediaTypes.add(MediaType.TEXT_HTML);
        jacksonMediaTypes.add(MediaType.APPLICATION_JSON);
        jacksonMediaTypes.add(MediaType.TEXT_PLAIN);
        jacksonConverter.setSupportedMediaTypes(jacksonMediaTypes);

        final FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
        List<MediaType> formMediaTypes = new ArrayList<MediaType>(1);
        formMediaTypes.add(MediaType.APPLICATION_FORM_URLENCODED);
        formConverter.setSupportedMediaTypes(formMediaTypes);

        // add default converters here - raw strings, form submission, and jackson to json to pojo
        List<HttpMessageConverter<?>> messageConverters = restTemplate.getMessageConverters();
        messageConverters.add(new StringHttpMessageConverter());
        messageConverters.add(formConverter);
        messageConverters.add(jacksonConverter);
        restTemplate.setMessageConverters(messageConverters);

        return restTemplate;
    }

    @Override
    public int getThreadCount() {
        // Up to 8 requests run at once in the service's worker pool.
        return 8;
    }

    // ----------------------------------HTTP AUTH----------------------------------- //
    
    public static final HttpEntity<?> createHttpAuth() {
        // Builds the same Basic credentials on every call; the entity has headers but no body, so
        // it fits exchanges that send no payload.
        HttpAuthentication authHeader = new HttpBasicAuthentication("YOUR_USERNAME", "YOUR_PASSWORD");
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAuthorization(authHeader);
        return new HttpEntity<Object>(requestHeaders);
    }

}
