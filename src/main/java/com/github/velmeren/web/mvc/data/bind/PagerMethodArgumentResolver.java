/*
 * Builds a Pager argument for controller methods from the request parameters pager.offset and
 * pager.size, falling back to offset 0 and size 10 when a parameter is absent or not an integer.
 */
package com.github.velmeren.web.mvc.data.bind;

import javax.servlet.ServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class PagerMethodArgumentResolver implements
		HandlerMethodArgumentResolver {
	private static int DEFAULT_PAGE_SIZE = 10;
	public static final String PAGE_OFFSET = "pager.offset";
	public static final String PAGE_PER_SIZE = "pager.size";

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		// Exact type match only, so a parameter declared as a subclass or supertype of Pager is
		// not resolved here.
		return Pager.class.equals(parameter.getParameterType());
	}

	@Override
	public Object resolveArgument(MethodParameter parameter,
			ModelAndViewContainer mavContainer, NativeWebRequest webRequest,
			WebDataBinderFactory binderFactory) throws Exception {
		ServletRequest request = (ServletRequest) webRequest.getNativeRequest();

		int first = 0;
		int max = DEFAULT_PAGE_SIZE;
		String value = request.getParameter(PAGE_OFFSET);
		try {
			// A missing parameter makes Integer.valueOf(null) throw, as does text like "abc"; the
			// catch keeps the default, while "-5" is accepted as is.
			first = Integer.valueOf(value);
		} catch (Exception e) {
			// NOP
		}
		value = request.getParameter(PAGE_PER_SIZE);
		try {
			max = Integer.valueOf(value);
		} catch (Exception e) {
			// NOP
		}
		return new Pager(first, max);
	}

}
