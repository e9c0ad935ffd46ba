/*
 * Puts the injected Properties object into each request's attributes before the handler runs,
 * under the key "_properties" unless setName changes it; the post-handle and completion callbacks
 * do nothing.
 */
package com.github.velmeren.web.mvc.interceptor;

import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.ui.ModelMap;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.context.request.WebRequestInterceptor;

@Component
public class ConfigPropertiesInterceptor implements WebRequestInterceptor {

	private static final String DEFAULT_PROPERTIES_NAME = "_properties";

	@Autowired
	private Properties properties;
	private String name = DEFAULT_PROPERTIES_NAME;

	@Override
	public void preHandle(WebRequest request) throws Exception {
		request.setAttribute(name, properties, WebRequest.SCOPE_REQUEST);
	}

	@Override
	public void postHandle(WebRequest request, ModelMap model)
			throws Exception {
	}

	@Override
	public void afterCompletion(WebRequest request, Exception ex)
			throws Exception {
	}

	/**
	 * Changes the attribute key used by later preHandle calls, so views must read the properties
	 * under the new name.
	 */
	public void setName(String name) {
		this.name = name;
	}

}
