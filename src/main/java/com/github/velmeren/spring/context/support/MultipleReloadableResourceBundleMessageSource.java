/*
 * Treats each message basename as a resource pattern and merges every matching file into one
 * PropertiesHolder. Properties files are searched first and XML files only when none match. Each
 * file is read through the parent's single-file refresh, its entries are copied into one
 * Properties, and the holder's timestamp is the newest lastModified among the files.
 */
package com.github.velmeren.spring.context.support;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * 支持通配符的 ReloadableResourceBundleMessageSource.
 * 
 * <p>
 * 通过文件通配符直接查找所有匹配的 resources (先找 properties, 找不到再找 XML),
 * 把它们的内容合并到一个 PropertiesHolder 中, 这样更加容易维护多语言.
 *
 */
public class MultipleReloadableResourceBundleMessageSource extends ReloadableResourceBundleMessageSource {
	private static final Logger log = LoggerFactory.getLogger(MultipleReloadableResourceBundleMessageSource.class);
	
	private static final String PROPERTIES_SUFFIX = ".properties";
	private static final String XML_SUFFIX = ".xml";

	/**
	 * Resolves Ant-style wildcards and classpath*: prefixes in the basename.
	 */
	private ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();


	@Override
	protected PropertiesHolder refreshProperties(String filename, PropertiesHolder propHolder) {
		// Starts at -1 and rises to the newest lastModified seen across the matched files.
		long fileTimestamp = -1;

		Properties properties = new Properties();

		try {
			// Properties and XML are never mixed: XML is tried only when the properties pattern
			// matches nothing.
			Resource[] resources =  resolver.getResources(filename + PROPERTIES_SUFFIX);
			if ((resources == null) || (resources.length == 0)) {
				resources = resolver.getResources(filename + XML_SUFFIX);
			}
			
			if ((resources != null) && (resources.length > 0)) {
				for (Resource resource : resources) {
					// Example: file:/app/i18n/messages_en.properties becomes
					// file:/app/i18n/messages_en, since the parent appends the suffix itself;
					// every occurrence of .properties in the URI is removed.
					String sourcePath = resource.getURI().toString().replace(PROPERTIES_SUFFIX, "");
					// the parent appends the suffix itself, so an XML resource needs its suffix stripped too
					if (sourcePath.endsWith(XML_SUFFIX)) {
						sourcePath = sourcePath.substring(0, sourcePath.length() - XML_SUFFIX.length());
					}
					PropertiesHolder holder = super.refreshProperties(sourcePath, propHolder);
					// Later resources overwrite earlier ones on duplicate keys, so the resolver's
					// order decides which value wins.
					properties.putAll(holder.getProperties());
					if (fileTimestamp < resource.lastModified())
						fileTimestamp = resource.lastModified();
					
					if (log.isDebugEnabled())
						log.debug("Loading properties [{}]", sourcePath);
				}
				// The merged holder replaces the one passed in.
				propHolder = new PropertiesHolder(properties, fileTimestamp);
			}
			else {
				if (logger.isDebugEnabled()) {
					logger.debug("No properties files found for [" + filename + "] - neither plain properties nor XML");
				}
				// With no files found, an empty holder is returned, so the basename yields no
				// messages.
				propHolder = new PropertiesHolder();
			}
		}
		catch (IOException ex) {
			if (logger.isWarnEnabled()) {
				logger.warn("Could not match pattern [" + filename + "]", ex);
			}
			// A pattern that cannot be resolved also yields an empty holder rather than an
			// exception.
			propHolder = new PropertiesHolder();
		}
		return propHolder;
	}
	
}
