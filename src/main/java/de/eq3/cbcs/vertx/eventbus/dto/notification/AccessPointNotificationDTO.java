/*
 * A notification about one request of an access point, turned into JSON for the event bus.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import io.vertx.core.json.JsonObject;

public class AccessPointNotificationDTO
{
	private final String accessPointID;
	private final String callerID;
	private final String requestID;
	private final BackendNotificationType type;

	public AccessPointNotificationDTO(String accessPointID, String callerID, String requestID, BackendNotificationType type)
	{
		this.accessPointID = accessPointID;
		this.callerID = callerID;
		this.requestID = requestID;
		this.type = type;
	}

	public JsonObject toJson()
	{
		// The type goes out as its constant name, such as "RESPONSE_NAK"; a null type makes this
		// throw NullPointerException.
		return new JsonObject().put("accessPointID", accessPointID).put("callerID", callerID).put("requestID", requestID).put("type", type.name());
	}
}
