/*
 * Replacement for the maker's shared framework (com.tellelor.wak.mgr), which no registry serves.
 * Written from what this project's code calls; only those members.
 */
package com.tellelor.wak.mgr;

import java.io.InputStream;
import java.util.Properties;

/**
 * The settings file uisp.properties on the classpath; a system property of the same name
 * overrides each value.
 */
class Settings {
	private static Properties properties;

	static synchronized String get(String name) throws Exception {
		if(properties == null) {
			Properties local = new Properties();
			try(InputStream is = Settings.class.getResourceAsStream("/uisp.properties")) {
				if(is != null) {
					local.load(is);
				}
			}
			properties = local;
		}
		return System.getProperty(name, properties.getProperty(name));
	}
}
