/*
 * Kinds of backend notification; RESPONSE_NAK reports a declined transaction.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

public enum BackendNotificationType
{
	RESPONSE_NAK
}
