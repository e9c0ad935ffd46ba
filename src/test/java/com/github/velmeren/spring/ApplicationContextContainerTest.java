/*
 * Checks that ApplicationContextContainer publishes its context in SpringContextHolder on start
 * and closes it on stop, and that SpringBootstrap refuses to run without config locations.
 */
package com.github.velmeren.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import com.github.velmeren.launcher.SpringBootstrap;

public class ApplicationContextContainerTest {

	@Test
	public void startRegistersTheContextAndStopClosesIt() throws Exception {
		ApplicationContextContainer container = new ApplicationContextContainer(new String[] {"test-context.xml"});
		container.start();
		// The holder's static field is read right after start; it holds the context of the
		// container started last.
		ConfigurableApplicationContext context = (ConfigurableApplicationContext) SpringContextHolder.applicationContext;
		assertEquals("hello", context.getBean("greeting"));

		container.stop();
		assertFalse(context.isActive());
	}

	@Test(expected = IllegalArgumentException.class)
	public void springBootstrapNeedsConfigLocations() {
		// Clearing the property ensures no earlier test left a config location behind.
		System.clearProperty(SpringBootstrap.CONFIG_LOCATION_KEY);
		SpringBootstrap.main(new String[0]);
	}
}
