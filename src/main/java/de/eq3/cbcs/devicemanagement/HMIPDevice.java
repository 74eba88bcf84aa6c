/*
 * A device record whose reception time and reachability may be read and changed from other
 * threads, such as the timer handler that marks silent devices unreachable.
 */
package de.eq3.cbcs.devicemanagement;

public class HMIPDevice implements IDevice
{
	private final String id;
	private final String deviceType;
	/**
	 * Starts at construction time, so a new device counts as just heard.
	 */
	private volatile long lastReceptionTimestamp = System.currentTimeMillis();
	/**
	 * A new device is reachable until something sets it otherwise.
	 */
	private volatile boolean reachable = true;

	public HMIPDevice(String id, String deviceType)
	{
		this.id = id;
		this.deviceType = deviceType;
	}

	@Override
	public String getID()
	{
		return id;
	}

	@Override
	public String getDeviceType()
	{
		return deviceType;
	}

	@Override
	public long getLastReceptionTimestamp()
	{
		return lastReceptionTimestamp;
	}

	public void setLastReceptionTimestamp(long lastReceptionTimestamp)
	{
		this.lastReceptionTimestamp = lastReceptionTimestamp;
	}

	public boolean isReachable()
	{
		return reachable;
	}

	@Override
	public void setReachable(boolean reachable)
	{
		this.reachable = reachable;
	}
}
