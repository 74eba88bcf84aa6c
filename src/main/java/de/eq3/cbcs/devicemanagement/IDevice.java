/*
 * The device view the watchdog uses: ID, type, last reception time and a reachability setter.
 */
package de.eq3.cbcs.devicemanagement;

public interface IDevice
{
	String getID();

	String getDeviceType();

	long getLastReceptionTimestamp();

	void setReachable(boolean reachable);
}
