package com.syverix.navigation.pager;

/**
 * This tag jumps to the first page, based on a given pager.
 */
public final class FirstTag extends JumpTagSupport {
	private static final long serialVersionUID = 1L;

	/**
	 * @see JumpTagSupport#getJumpPage()
	 */
	protected int getJumpPage() {
		return 0;
	}
}
