/*
 * States a transaction can be put in; RETRY_LAST_TASK is set when a suspended task is restarted.
 */
package de.eq3.cbcs.devicemanagement;

public enum TransactionState
{
	RETRY_LAST_TASK
}
