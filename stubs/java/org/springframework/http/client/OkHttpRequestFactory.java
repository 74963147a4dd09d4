/*
 * Stand-in for org.springframework.http.client.OkHttpRequestFactory (Spring for Android 2.0.0.M1
 * only, not served by any registry): hands every request on to the served
 * SimpleClientHttpRequestFactory, whose HttpURLConnection follows the JVM's proxy settings
 * (http.proxyHost/http.proxyPort).
 */
package org.springframework.http.client;

public class OkHttpRequestFactory extends SimpleClientHttpRequestFactory {
}
