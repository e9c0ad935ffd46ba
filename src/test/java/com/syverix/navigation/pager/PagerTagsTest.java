/*
 * Tests the pager tags against a mock page context: a last tag under a pager that has counted no
 * items shows nothing, and an item tag with no enclosing pager throws.
 */
package com.syverix.navigation.pager;

import static org.junit.Assert.assertEquals;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockPageContext;

public class PagerTagsTest {

	@Test
	public void lastTagShowsNothingWithNoItems() throws Exception {
		MockPageContext pageContext = new MockPageContext();
		PagerTag pager = new PagerTag();
		pager.setPageContext(pageContext);
		pager.setUrl("list");
		// No items were counted and none were set, so the page count is (0+10-1)/10 = 0 and
		// JumpTagSupport skips the body for any page.
		pager.doStartTag();

		LastTag last = new LastTag();
		last.setPageContext(pageContext);
		last.setParent(pager);
		assertEquals(Tag.SKIP_BODY, last.doStartTag());
	}

	@Test(expected = JspTagException.class)
	public void itemTagOutsideAPagerThrows() throws Exception {
		ItemTag item = new ItemTag();
		item.setPageContext(new MockPageContext());
		// No parent is set, so there is no pager tag to find and the start must throw.
		item.doStartTag();
	}
}
