/*
 * How urgent a transaction is; AS_SOON_AS_POSSIBLE transactions are expected never to be
 * suspended.
 */
package de.eq3.cbcs.devicemanagement;

public enum TransactionPriority
{
	AS_SOON_AS_POSSIBLE,
	NORMAL
}
