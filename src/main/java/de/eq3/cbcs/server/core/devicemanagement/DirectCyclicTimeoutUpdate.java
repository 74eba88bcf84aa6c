/*
 * Writes one device's timeout interval, converted from seconds to milliseconds, into the Vert.x
 * local map that the periodic reachability check reads.
 */
package de.eq3.cbcs.server.core.devicemanagement;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

public class DirectCyclicTimeoutUpdate
{
	public static final String CYCLIC_TIMEOUT_MAP = "CyclicTimeout.Intervals";
	// One hour, in seconds.
	private static final long DEFAULT_CYCLIC_INTERVAL = 60 * 60;

	private final Vertx vertx;
	private final String deviceID;

	public DirectCyclicTimeoutUpdate(Vertx vertx, String deviceID)
	{
		this.vertx = vertx;
		this.deviceID = deviceID;
	}

	public void calculateAndSetCyclicTimeoutInterval()
	{
		setCyclicTimeoutInterval(DEFAULT_CYCLIC_INTERVAL);
	}

	public void calculateAndSetCyclicTimeoutIntervalOnStartup(JsonObject deviceConfiguration)
	{
		// A missing cyclicInterval falls back to one hour; a value of 120 is stored as 120000.
		setCyclicTimeoutInterval(deviceConfiguration.getLong("cyclicInterval", DEFAULT_CYCLIC_INTERVAL));
	}

	private void setCyclicTimeoutInterval(long seconds)
	{
		vertx.sharedData().getLocalMap(CYCLIC_TIMEOUT_MAP).put(deviceID, seconds * 1000);
	}
}
