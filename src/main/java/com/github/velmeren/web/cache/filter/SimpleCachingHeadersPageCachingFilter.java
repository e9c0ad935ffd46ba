/*
 * Ehcache caching-headers page filter whose cache name and cache manager can be injected. Each
 * getter returns the injected value when it is set and otherwise falls back to the superclass
 * lookup.
 */
package com.github.velmeren.web.cache.filter;

import net.sf.ehcache.CacheManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SimpleCachingHeadersPageCachingFilter allows to use a specific cache and cache manager.
 */
public class SimpleCachingHeadersPageCachingFilter extends net.sf.ehcache.constructs.web.filter.SimpleCachingHeadersPageCachingFilter {
    private static final Logger log = LoggerFactory.getLogger(SimpleCachingHeadersPageCachingFilter.class);

    private String cacheName;
    private CacheManager cacheManager;

    @Override
    protected String getCacheName() {
        // An empty string counts as unset, so the superclass name is used.
        if (cacheName != null && cacheName.length() > 0) {
            log.debug("Using configured cacheName of {}.", cacheName);
            return cacheName;
        }
        return super.getCacheName();
    }

    @Override
    protected CacheManager getCacheManager() {
        // Null means the superclass supplies the manager.
        if (cacheManager != null) {
            return cacheManager;
        }
        return super.getCacheManager();
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }
}
