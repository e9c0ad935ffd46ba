package com.syverix.navigation.pager;

import javax.servlet.jsp.JspException;

/**
 * Base of the tags that jump to one page: the body shows only when that page exists, with
 * pageUrl and pageNumber (1-based) in page scope.
 */
public abstract class JumpTagSupport extends PagerTagSupport {
	private static final long serialVersionUID = 1L;

	/**
	 * @return the 0-based page to jump to
	 */
	protected abstract int getJumpPage();

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		super.doStartTag();

		int page = getJumpPage();
		if (page < 0 || page >= pagerTag.getPageCount()) {
			return SKIP_BODY;
		}
		pageContext.setAttribute("pageUrl", pagerTag.getPageUrl(page));
		pageContext.setAttribute("pageNumber", page + 1);
		return EVAL_BODY_INCLUDE;
	}
}
