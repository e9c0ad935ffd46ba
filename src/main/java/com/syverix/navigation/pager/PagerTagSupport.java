/*
 * Gives each tag nested in a pager tag a reference to its nearest enclosing PagerTag; subclasses
 * such as JumpTagSupport call this doStartTag first, then read the pager's page count and URLs.
 */
package com.syverix.navigation.pager;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base of the tags that work inside a pager tag.
 */
public abstract class PagerTagSupport extends TagSupport {
	private static final long serialVersionUID = 1L;

	protected PagerTag pagerTag;

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		// findAncestorWithClass walks up the parent chain, so the pager may sit several tags
		// above, and the lookup is repeated on every start.
		pagerTag = (PagerTag) findAncestorWithClass(this, PagerTag.class);
		if (pagerTag == null) {
			throw new JspTagException("not nested within a pager tag");
		}
		return EVAL_BODY_INCLUDE;
	}
}
