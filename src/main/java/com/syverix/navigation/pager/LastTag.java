package com.syverix.navigation.pager;

/**
 * This tag jumps to the last page, based on a given pager.
 */
public final class LastTag extends JumpTagSupport {
	private static final long serialVersionUID = 1L;

	/**
	 * @see JumpTagSupport#getJumpPage()
	 */
	protected int getJumpPage() {
		return pagerTag.getPageCount() - 1;
	}
}
