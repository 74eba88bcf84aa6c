/*
 * Describes one request's transaction: who asked, its priority, the devices it touches, and an
 * ordered task list whose head is the task in progress. It also counts suspensions against a fixed
 * limit and carries a state that a restart sets.
 */
package de.eq3.cbcs.devicemanagement;

import java.util.List;

public class Transaction
{
	/**
	 * Because the check uses >=, the third call to incTransactionSuspendCount makes
	 * isMaxTransactionSuspendCount return true.
	 */
	private static final int MAX_TRANSACTION_SUSPEND_COUNT = 3;

	private final String callerID;
	private final String requestID;
	private final TransactionPriority priority;
	private final List<IDevice> devices;
	private final List<Object> transactionTaskList;
	private int transactionSuspendCount;
	/**
	 * Null until something sets it.
	 */
	private TransactionState state;

	public Transaction(String callerID, String requestID, TransactionPriority priority, List<IDevice> devices, List<Object> transactionTaskList)
	{
		this.callerID = callerID;
		this.requestID = requestID;
		this.priority = priority;
		this.devices = devices;
		this.transactionTaskList = transactionTaskList;
	}

	public String getCallerID()
	{
		return callerID;
	}

	public String getRequestID()
	{
		return requestID;
	}

	public TransactionPriority getPriority()
	{
		return priority;
	}

	public List<IDevice> getDevices()
	{
		return devices;
	}

	public List<Object> getTransactionTaskList()
	{
		return transactionTaskList;
	}

	public Object getCurrentTransactionTask()
	{
		// The head of the list is the current task; an empty list makes this throw
		// IndexOutOfBoundsException.
		return transactionTaskList.get(0);
	}

	public void incTransactionSuspendCount()
	{
		transactionSuspendCount++;
	}

	public boolean isMaxTransactionSuspendCount()
	{
		return transactionSuspendCount >= MAX_TRANSACTION_SUSPEND_COUNT;
	}

	public TransactionState getState()
	{
		return state;
	}

	public void setState(TransactionState state)
	{
		this.state = state;
	}
}
