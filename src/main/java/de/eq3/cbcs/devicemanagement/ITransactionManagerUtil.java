/*
 * Callbacks a transaction manager uses to decide whether a transaction's current task may be
 * suspended, to suspend and restart that task, to cancel its timer, and to decline and report
 * transactions during a live update.
 */
package de.eq3.cbcs.devicemanagement;

public interface ITransactionManagerUtil
{
	boolean isTransactionSuspensionAllowed();

	boolean isTransactionTaskSuspendable(Transaction transaction);

	boolean suspendTransactionTask(Transaction transaction);

	void restartSuspendedTransactionTask(Transaction transaction);

	void cancelTransactionTimer();

	boolean mustBeDeclinedDuringActiveLiveUpdate(Transaction transaction);

	void notifyTransactionDeclinedDuringActiveLiveUpdate(Transaction transaction);
}
