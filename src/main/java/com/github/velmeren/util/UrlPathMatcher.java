package com.github.velmeren.util;

import org.springframework.util.AntPathMatcher;

/**
 * Matches URLs against Ant-style patterns such as /cached/** or /news/*.html.
 */
public abstract class UrlPathMatcher {

	public static boolean match(String pattern, String url, boolean caseSensitive) {
		AntPathMatcher matcher = new AntPathMatcher();
		matcher.setCaseSensitive(caseSensitive);
		return matcher.match(pattern, url);
	}
}
