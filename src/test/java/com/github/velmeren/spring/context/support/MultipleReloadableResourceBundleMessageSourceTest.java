/*
 * Checks which bundle format the message source reads for base names that match folders on the
 * test classpath, by looking up one key whose value names the format it came from.
 */
package com.github.velmeren.spring.context.support;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class MultipleReloadableResourceBundleMessageSourceTest {

	private static String source(String basename) {
		MultipleReloadableResourceBundleMessageSource messages = new MultipleReloadableResourceBundleMessageSource();
		messages.setBasename(basename);
		return messages.getMessage("source", null, "none", Locale.ROOT);
	}

	@Test
	public void takesPropertiesBeforeXmlAndXmlWhenThereAreNoProperties() {
		// The wildcard matches folders with properties and with XML, and properties win; with only
		// XML the XML value is used, and with neither the default is returned.
		assertEquals("properties", source("classpath*:msgs/*/messages"));
		assertEquals("xml", source("classpath*:msgs/xml/messages"));
		assertEquals("none", source("classpath*:msgs/none/messages"));
	}
}
