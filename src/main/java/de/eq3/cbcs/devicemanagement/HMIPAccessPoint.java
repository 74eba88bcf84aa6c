/*
 * Holds the state of one access point: its ID, its own transaction manager, the devices it serves
 * keyed by device ID, the connection and reset flags, and the router IDs. The accessors read and
 * write the fields directly, with no checks.
 */
package de.eq3.cbcs.devicemanagement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HMIPAccessPoint
{
	private final String id;
	private final TransactionManager transactionManager = new TransactionManager();
	// The watchdog reads it on a timer.
	private final Map<String, IDevice> devices = new ConcurrentHashMap<>();
	private boolean connected;
	private boolean firstConnectAfterReset;
	private String[] routerIds;

	public HMIPAccessPoint(String id)
	{
		this.id = id;
	}

	public String getID()
	{
		return id;
	}

	public TransactionManager getTransactionManager()
	{
		return transactionManager;
	}

	public void addDevice(IDevice device)
	{
		// A device whose ID is already present replaces the earlier entry.
		devices.put(device.getID(), device);
	}

	public Map<String, IDevice> getDevices()
	{
		// Returns the live map, not a copy, so callers see and can change its current contents.
		return devices;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}

	public boolean wasFirstConnectAfterReset()
	{
		return firstConnectAfterReset;
	}

	public void setFirstConnectAfterReset(boolean firstConnectAfterReset)
	{
		this.firstConnectAfterReset = firstConnectAfterReset;
	}

	public String[] getRouterIds()
	{
		return routerIds;
	}

	public void setRouterIds(String[] routerIds)
	{
		this.routerIds = routerIds;
	}
}
