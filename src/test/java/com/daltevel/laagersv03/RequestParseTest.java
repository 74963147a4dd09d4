package com.daltevel.laagersv03;

import static org.junit.Assert.assertEquals;

import com.daltevel.laagersv03.Requests.NH_ArticlesRequest;
import com.daltevel.laagersv03.Results.NH_ArticlesResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.web.client.RestTemplate;

/**
 * The requests' parse fallback: JSON that the backend's page surrounds with other text is taken
 * from between [#NH_BLAPPSTA_START#] and [#NH_BLAPPSTA_END#].
 */
@RunWith(RobolectricTestRunner.class)
public class RequestParseTest {

	@Test
	public void jsonBetweenContainerTagsIsParsed() throws Exception {
		new AppHost().start();
		NH_ArticlesRequest request = new NH_ArticlesRequest("-1", "10");
		request.setRestTemplate(new RestTemplate(true) {
			@Override
			public <T> T getForObject(String url, Class<T> type, Object... vars) {
				// The backend's answer inside a page that prints a notice before it.
				return type.cast("<br /><b>Notice</b>: Undefined index<br />\n<p>[#NH_BLAPPSTA_START#]"
						+ super.getForObject(url, String.class, vars) + "[#NH_BLAPPSTA_END#]</p>\n");
			}
		});
		NH_ArticlesResult result = request.loadDataFromNetwork();
		assertEquals("101", result.items().get(0).id);
		assertEquals("Saisonstart", result.items().get(0).title);
	}
}
