/*
 * A static holder for service configuration; init replaces the whole set, and get reads the
 * current set on each call, returning the default for absent keys.
 */
package de.eq3.cbcs.util.core;

import java.util.Properties;

public class ServiceProperties
{
	private static volatile Properties properties;

	public static void init(Properties properties)
	{
		ServiceProperties.properties = properties;
	}

	// Throws NullPointerException before init.
	public static String get(String key, String defaultValue)
	{
		return properties.getProperty(key, defaultValue);
	}
}
