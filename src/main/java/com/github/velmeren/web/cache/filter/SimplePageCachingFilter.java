/*
 * Ehcache page filter with an injectable cache name and manager, its own cache key, and caching
 * restricted to configured URL patterns. For each request, filterNotDisabled checks the global
 * static switch, then matches the context-relative URI against the patterns, and finally skips
 * requests carrying a NO_FILTER attribute.
 */
package com.github.velmeren.web.cache.filter;

import com.github.velmeren.util.UrlPathMatcher;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.ehcache.CacheManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SimplePageCachingFilter allows to use a specific cache and cache manager,
 * and to restrict caching to the configured url patterns.
 */
public class SimplePageCachingFilter extends net.sf.ehcache.constructs.web.filter.SimplePageCachingFilter {
    private static final Logger log = LoggerFactory.getLogger(SimplePageCachingFilter.class);

    /**
     * Public and static, so setting it false turns caching off for every instance at once.
     */
    public static boolean ALLOW_SIMPLE_PAGE_CACHING = true;

    private List<String> filterUrls;

    private String cacheName;
    private CacheManager cacheManager;

    @Override
    protected String getCacheName() {
        if (cacheName != null && cacheName.length() > 0) {
            log.debug("Using configured cacheName of {}.", cacheName);
            return cacheName;
        }
        return super.getCacheName();
    }

    @Override
    protected CacheManager getCacheManager() {
        if (cacheManager != null) {
            return cacheManager;
        }
        return super.getCacheManager();
    }

    @Override
    protected String calculateKey(final HttpServletRequest httpRequest) {
        // Key is method, URI, "?" and query string; GET /app/list?page=2 gives
        // "GET/app/list?page=2", and with no query string StringBuffer appends "null", giving
        // "GET/app/list?null".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer
                .append(httpRequest.getMethod()).append(httpRequest.getRequestURI())
                .append("?").append(httpRequest.getQueryString());
        return stringBuffer.toString();
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    @Override
    protected boolean filterNotDisabled(HttpServletRequest httpRequest) {
        if (!ALLOW_SIMPLE_PAGE_CACHING) return false;

        boolean shouldFilter = false;
        if (filterUrls != null) {
            String url = httpRequest.getRequestURI();

            String contextPath = httpRequest.getContextPath();
            // Patterns are matched without the context path: URI /app/news/1 under context /app
            // becomes /news/1.
            url = url.substring(contextPath.length());

            for (String pattern : filterUrls) {
                if (UrlPathMatcher.match(pattern, url, false)) {
                    shouldFilter = true;
                    break;
                }
            }
        } else {
            // A null list caches every URL, whereas an empty list caches none.
            shouldFilter = true;
        }

        // Any non-null NO_FILTER request attribute switches caching off for that request.
        return shouldFilter && (httpRequest.getAttribute("NO_FILTER") == null);
    }

    public void setFilterUrls(List<String> filterUrls) {
        this.filterUrls = filterUrls;
    }
}
