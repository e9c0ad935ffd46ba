package com.github.velmeren.launcher;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.springframework.web.client.RestTemplate;

/**
 * Runs TomcatBootstrap in a thread on a free port, as its main does, for the tests.
 */
public class TomcatRunner {

	public final RestTemplate rest = new RestTemplate();
	public final TomcatBootstrap server;
	public final Thread thread;
	private final int port;

	public TomcatRunner(String webappLocation) throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty(TomcatBootstrap.PARAM_WEBAPP_PORT, String.valueOf(port));
		System.setProperty(TomcatBootstrap.PARAM_WEBAPP_LOCATION, webappLocation);
		server = new TomcatBootstrap();
		thread = new Thread(() -> {
			try {
				server.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.start();
		// Tomcat binds its port before the webapp starts; requests wait until it serves.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("localhost", port)) {
				break;
			} catch (IOException e) {
				if (i == 600) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	public String url(String path) {
		return "http://localhost:" + port + path;
	}

	public String get(String path) {
		return rest.getForObject(url(path), String.class);
	}

	public void stop() throws Exception {
		server.stop();
		thread.join(60000);
	}
}
