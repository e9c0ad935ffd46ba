package com.syverix.navigation.pager;

import static com.github.velmeren.web.mvc.data.bind.PagerMethodArgumentResolver.PAGE_OFFSET;
import static com.github.velmeren.web.mvc.data.bind.PagerMethodArgumentResolver.PAGE_PER_SIZE;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The pager: counts the items its item tags walk and knows which fall on the current page,
 * whose offset is read from the pager.offset request parameter.
 */
public class PagerTag extends TagSupport {
	private static final long serialVersionUID = 1L;

	private String url;
	private int maxPageItems = 10;
	private int items;

	private int offset;
	private int itemCount;

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		offset = 0;
		try {
			offset = Integer.parseInt(pageContext.getRequest().getParameter(PAGE_OFFSET));
		} catch (NumberFormatException e) {
			// NOP
		}
		itemCount = 0;
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Counts one more item and tells whether it falls on the current page.
	 */
	boolean nextItem() {
		int index = itemCount++;
		return index >= offset && index < offset + maxPageItems;
	}

	int getPageCount() {
		return (Math.max(items, itemCount) + maxPageItems - 1) / maxPageItems;
	}

	String getPageUrl(int page) {
		return url + (url.indexOf('?') < 0 ? '?' : '&') + PAGE_OFFSET + "=" + page * maxPageItems
				+ "&" + PAGE_PER_SIZE + "=" + maxPageItems;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMaxPageItems(int maxPageItems) {
		this.maxPageItems = maxPageItems;
	}

	public void setItems(int items) {
		this.items = items;
	}
}
