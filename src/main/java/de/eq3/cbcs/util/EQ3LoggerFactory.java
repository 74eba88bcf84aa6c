/*
 * Wraps an SLF4J logger for the given class in an IEQ3Logger, passing each call and its arguments
 * straight through.
 */
package de.eq3.cbcs.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EQ3LoggerFactory
{
	public static IEQ3Logger getLogger(Class<?> clazz)
	{
		Logger logger = LoggerFactory.getLogger(clazz);
		// Each call builds a new wrapper around the logger it looked up by class.
		return new IEQ3Logger()
		{
			@Override
			public void info(String message, Object... arguments)
			{
				logger.info(message, arguments);
			}

			@Override
			public void debug(String message, Object... arguments)
			{
				logger.debug(message, arguments);
			}

			@Override
			public void trace(String message, Object... arguments)
			{
				logger.trace(message, arguments);
			}

			@Override
			public boolean isDebugEnabled()
			{
				return logger.isDebugEnabled();
			}

			@Override
			public boolean isTraceEnabled()
			{
				return logger.isTraceEnabled();
			}
		};
	}
}
