/*
 * Tests TomcatBootstrap directly: a temporary folder is served as the webapp until stop ends the
 * server thread, and start fails and leaves the server stopped when the port is taken or a webapp
 * resource path is missing. Configuration is passed through system properties, which stay set in
 * the JVM for later tests except the one cleared here.
 */
package com.github.velmeren.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.catalina.LifecycleException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TomcatBootstrapTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void servesTheWebappFolderUntilStopped() throws Exception {
		File webapp = folder.newFolder();
		Files.write(new File(webapp, "hello.txt").toPath(), "hello".getBytes("UTF-8"));

		// The runner's constructor waits until the port accepts connections, so the request can
		// follow at once.
		TomcatRunner tomcat = new TomcatRunner(webapp.getPath());
		assertEquals("hello", tomcat.get("/hello.txt"));

		tomcat.stop();
		// stop must make the blocked start return, so the thread ends within the runner's join
		// timeout and the server reports not running.
		assertFalse(tomcat.thread.isAlive());
		assertFalse(tomcat.server.isRunning());
	}

	@Test
	public void startThrowsOnABusyPortOrAFailedWebapp() throws Exception {
		// An open ServerSocket keeps the port busy; start must throw an IOException and leave the
		// server not running.
		try (ServerSocket busy = new ServerSocket(0)) {
			System.setProperty(TomcatBootstrap.PARAM_WEBAPP_PORT, String.valueOf(busy.getLocalPort()));
			TomcatBootstrap server = new TomcatBootstrap();
			try {
				server.start();
				fail("started on a busy port");
			} catch (IOException expected) {
			}
			assertFalse(server.isRunning());
		}

		System.setProperty(TomcatBootstrap.PARAM_WEBAPP_LOCATION, folder.newFolder().getPath());
		// An extra resource path pointing at a folder that doesn't exist makes the webapp fail,
		// which start reports as a LifecycleException; the property is cleared afterwards so later
		// servers don't inherit it.
		System.setProperty(TomcatBootstrap.PARAM_WEB_EXTRA_RESOURCE_PATHS, "/x=" + new File(folder.getRoot(), "missing"));
		TomcatBootstrap server = new TomcatBootstrap();
		try {
			server.start();
			fail("started a webapp that failed");
		} catch (LifecycleException expected) {
		} finally {
			System.clearProperty(TomcatBootstrap.PARAM_WEB_EXTRA_RESOURCE_PATHS);
		}
		assertFalse(server.isRunning());
	}
}
