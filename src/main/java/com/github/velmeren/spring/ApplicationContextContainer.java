/*
 * Starts a Spring XML application context from the given classpath locations as a lifecycle
 * component and publishes it through SpringContextHolder. The constructor rejects a null or empty
 * location array, doStart builds, starts and registers the context, and doStop stops and closes
 * it. The context is kept in a static field, so every instance shares one reference.
 */
package com.github.velmeren.spring;

import com.github.velmeren.util.component.AbstractLifeCycle;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * ApplicationContextContainer. 按给定的配置位置启动 Spring, 并登记到 SpringContextHolder.
 *
 */
public class ApplicationContextContainer extends AbstractLifeCycle {
	
	private final static Logger log = LoggerFactory.getLogger(ApplicationContextContainer.class);
	
	/**
	 * Static, so a later doStart on any instance replaces the reference that doStop will close.
	 */
	private static ClassPathXmlApplicationContext context = null;
	
	private final String[] configLocations;
	
	/**
	 * @param configLocations Spring 配置文件位置, 不能为空
	 */
	public ApplicationContextContainer(String[] configLocations) {
		if ((configLocations == null) || (configLocations.length == 0))
			throw new IllegalArgumentException("Spring config location is null or empty.");
		
		this.configLocations = configLocations;
	}
	
	@Override
	public void doStart() throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("Initialized ApplicationContext with : {}", StringUtils.join(configLocations, ","));
		}
		// The array constructor loads the XML definitions and refreshes the context before start
		// is called.
		context = new ClassPathXmlApplicationContext(configLocations);
		context.start();
		
		// Registered only after a successful start, so the holder never sees a context whose
		// construction failed.
		SpringContextHolder.applicationContext = context;
	}
	
	@Override
	public void doStop() throws Exception {
		try {
			if (context != null) {
				context.stop();
				context.close();
				// Cleared so that a repeated doStop does nothing.
				context = null;
			}
		} catch (Throwable e) {
			// Shutdown failures are logged and not rethrown.
			log.error(e.getMessage(), e);
		}
	}

}
