/*
 * Holds the transaction-related state of one access point: the helper it calls back, whether a
 * live update is running and for which device address, and the ID of the running transaction
 * timer.
 */
package de.eq3.cbcs.devicemanagement;

public class TransactionManager
{
	/**
	 * Null until set; no default helper is created.
	 */
	private ITransactionManagerUtil transactionManagerUtil;
	private boolean liveUpdateInProgress;
	/**
	 * Compared with frame destinations to decide which transactions a live update lets through.
	 */
	private byte[] liveUpdateDeviceAddress;
	// -1 while no transaction timer runs.
	private long timerID = -1;

	public void setTransactionManagerUtil(ITransactionManagerUtil transactionManagerUtil)
	{
		this.transactionManagerUtil = transactionManagerUtil;
	}

	public boolean isLiveUpdateInProgress()
	{
		return liveUpdateInProgress;
	}

	public void setLiveUpdateInProgress(boolean liveUpdateInProgress)
	{
		this.liveUpdateInProgress = liveUpdateInProgress;
	}

	public byte[] getLiveUpdateDeviceAddress()
	{
		return liveUpdateDeviceAddress;
	}

	public void setLiveUpdateDeviceAddress(byte[] liveUpdateDeviceAddress)
	{
		this.liveUpdateDeviceAddress = liveUpdateDeviceAddress;
	}

	public long getTimerID()
	{
		return timerID;
	}

	public void setTimerID(long timerID)
	{
		this.timerID = timerID;
	}
}
