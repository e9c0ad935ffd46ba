package com.github.velmeren.spring;

import org.springframework.context.ApplicationContext;

/**
 * Holds the ApplicationContext that ApplicationContextContainer started.
 */
public abstract class SpringContextHolder {

	public static ApplicationContext applicationContext;
}
