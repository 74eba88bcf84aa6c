/*
 * Tells smoke detectors apart by device type; a null type simply yields false.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.devicemanagement.IDevice;

public class CyclicSmokeDetectorAwakening
{
	public static final String SMOKE_DETECTOR = "SMOKE_DETECTOR";

	public static boolean isSmokeDetector(IDevice device)
	{
		return SMOKE_DETECTOR.equals(device.getDeviceType());
	}
}
