/*
 * Spring bean that, once its properties are injected, prints them and then the JVM system
 * properties to standard output as two-column key and value tables.
 */
package com.github.velmeren.spring.config;

import java.util.Properties;

import org.springframework.beans.factory.InitializingBean;

/**
 * PropertiesPrinter. 启动时打印配置的属性和系统属性.
 * 
 */
public class PropertiesPrinter implements InitializingBean {
	
	private Properties properties;

	@Override
	public void afterPropertiesSet() throws Exception {
		System.out.println("Configed Properties: ");
		// Needs setProperties to have been called first, since printProperties reads the key set
		// directly.
		printProperties(properties);
		
		System.out.println("System Properties: ");
		printProperties(System.getProperties());
	}

	private void printProperties(Properties properties) {
		// Keys are right-aligned in 32 characters and values left-aligned in at least 16.
		System.out.format("%32s %-16s\n", "-----key------", "--------value---------");  
		for (Object key: properties.keySet()) {
			System.out.format("%32s %-16s\n", key, properties.getProperty(key.toString()));  
		}
	}
	
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	
}
