package com.syverix.navigation.pager;

import javax.servlet.jsp.JspException;

/**
 * This tag iterates over the items in a pager.
 */
public final class ItemTag extends PagerTagSupport {
	private static final long serialVersionUID = 1L;

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		super.doStartTag();

		return (pagerTag.nextItem()) ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}
}
