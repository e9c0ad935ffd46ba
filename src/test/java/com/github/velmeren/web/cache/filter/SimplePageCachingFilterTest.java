/*
 * Checks when SimplePageCachingFilter filters a request: URL patterns matched against the path
 * after the /shop context path, ignoring case, a NO_FILTER request attribute, and the static
 * switch.
 */
package com.github.velmeren.web.cache.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class SimplePageCachingFilterTest {

	private static MockHttpServletRequest request(String uri) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		request.setContextPath("/shop");
		return request;
	}

	@Test
	public void filtersOnlyMatchingUrlsWhileAllowed() {
		SimplePageCachingFilter filter = new SimplePageCachingFilter();
		// With no filter URLs set, every request is filtered.
		assertTrue(filter.filterNotDisabled(request("/shop/any")));

		filter.setFilterUrls(Arrays.asList("/cached/**", "/news/*.html"));
		assertTrue(filter.filterNotDisabled(request("/shop/Cached/a/b")));
		assertTrue(filter.filterNotDisabled(request("/shop/news/TODAY.HTML")));
		assertFalse(filter.filterNotDisabled(request("/shop/news/a/today.html")));
		// A URI outside the /shop context path is not filtered.
		assertFalse(filter.filterNotDisabled(request("/cached/a")));

		MockHttpServletRequest forwarded = request("/shop/cached/a");
		forwarded.setAttribute("NO_FILTER", Boolean.TRUE);
		assertFalse(filter.filterNotDisabled(forwarded));

		// The switch is static and shared by all filters, so it is restored in finally for other
		// tests.
		SimplePageCachingFilter.ALLOW_SIMPLE_PAGE_CACHING = false;
		try {
			assertFalse(filter.filterNotDisabled(request("/shop/cached/a")));
		} finally {
			SimplePageCachingFilter.ALLOW_SIMPLE_PAGE_CACHING = true;
		}
	}
}
