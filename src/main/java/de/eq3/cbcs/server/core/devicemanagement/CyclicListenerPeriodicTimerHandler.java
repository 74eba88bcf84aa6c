/*
 * Runs on each tick of a periodic timer and marks unreachable every device of the access point
 * that has been silent longer than its interval in the shared cyclic-timeout map. Devices without
 * an entry are skipped, and this handler never sets a device reachable again.
 */
package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.shareddata.LocalMap;

public class CyclicListenerPeriodicTimerHandler implements Handler<Long>
{
	private static final IEQ3Logger log = EQ3LoggerFactory.getLogger(CyclicListenerPeriodicTimerHandler.class);

	private final Vertx vertx;
	private final ShareableHMIPAccessPoint accessPoint;

	public CyclicListenerPeriodicTimerHandler(Vertx vertx, ShareableHMIPAccessPoint accessPoint)
	{
		this.vertx = vertx;
		this.accessPoint = accessPoint;
	}

	@Override
	public void handle(Long timerID)
	{
		LocalMap<String, Long> intervals = vertx.sharedData().getLocalMap(DirectCyclicTimeoutUpdate.CYCLIC_TIMEOUT_MAP);
		long now = System.currentTimeMillis();
		for (IDevice device : accessPoint.getDevices().values())
		{
			Long interval = intervals.get(device.getID());
			// Both sides are in milliseconds: an interval of 5 s is stored as 5000, so a device
			// last heard 10000 ms ago is marked unreachable.
			if (interval != null && now - device.getLastReceptionTimestamp() > interval)
			{
				device.setReachable(false);
				log.info("AP {}: Device {} not heard for more than {} ms, set unreachable", accessPoint.getID(), device.getID(), interval);
			}
		}
	}
}
