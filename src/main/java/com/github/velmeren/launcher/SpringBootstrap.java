/*
 * Starts a Spring application context from configuration locations and keeps the JVM alive until
 * shutdown. main reads the locations from the spring-config-locations system property and
 * registers a shutdown hook before calling start; the doStart hook creates and starts an
 * ApplicationContextContainer. The main thread then waits on the class monitor while isRunning
 * holds, and the hook stops the server and notifies that monitor.
 */
package com.github.velmeren.launcher;

import com.github.velmeren.spring.ApplicationContextContainer;
import com.github.velmeren.util.component.AbstractLifeCycle;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 程序入口
 */
public class SpringBootstrap extends AbstractLifeCycle {

    private static final Logger log = LoggerFactory.getLogger(SpringBootstrap.class);

    public static final String CONFIG_LOCATION_KEY = "spring-config-locations";
    private String[] configLocations;
    private ApplicationContextContainer springContainer;

    /**
     * A null argument means the system property is read, and main always passes null; a missing or
     * empty property fails with IllegalArgumentException.
     */
    private SpringBootstrap(String[] configLocations) {
        if (configLocations == null) {
            String locations = System.getProperty(CONFIG_LOCATION_KEY);
            if (StringUtils.isEmpty(locations)) {
                throw new IllegalArgumentException("请配置 " + CONFIG_LOCATION_KEY + " 参数.");
            }
            // Entries are not trimmed, so "a.xml, b.xml" yields "a.xml" and " b.xml".
            this.configLocations = locations.split(",");
        } else {
            this.configLocations = configLocations;
        }
    }

    @Override
    public void doStart() throws Exception {
        springContainer = new ApplicationContextContainer(this.configLocations);
        springContainer.start();
    }

    @Override
    public void doStop() throws Exception {
        // Stop failures are logged and never rethrown. Clearing the field after a stop makes a
        // later doStop skip the container.
        try {
            if (springContainer != null) {
                springContainer.stop();
                springContainer = null;
            }
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
        }
    }

    public static void main(String[] args) {
        final SpringBootstrap server = new SpringBootstrap(null);

        try {
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    try {
                        server.stop();
                        log.info("Server stopped!");
                    } catch (Throwable t) {
                        log.error(t.getMessage(), t);
                    }
                    // Wakes the main thread blocked in the wait loop so it can recheck isRunning.
                    synchronized (SpringBootstrap.class) {
                        SpringBootstrap.class.notify();
                    }
                }
            });

            server.start();
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage(), e);
            System.exit(1);
        }
        // Loops rather than waiting once, so a wakeup while isRunning is still true just waits
        // again.
        synchronized (SpringBootstrap.class) {
            while (server.isRunning()) {
                try {
                    SpringBootstrap.class.wait();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append(this.configLocations).toString();
    }
}
