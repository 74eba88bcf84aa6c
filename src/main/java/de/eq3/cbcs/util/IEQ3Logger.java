package de.eq3.cbcs.util;

// slf4j's {} placeholders; a trailing Throwable is logged as such.
public interface IEQ3Logger
{
	void info(String message, Object... arguments);

	void debug(String message, Object... arguments);

	void trace(String message, Object... arguments);

	/**
	 * Check these before building costly arguments for debug or trace output.
	 */
	boolean isDebugEnabled();

	boolean isTraceEnabled();
}
