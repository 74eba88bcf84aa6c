/*
 * Remembers the application frames seen per access point and device in one JVM-wide set, keyed by
 * the header counter. A repeated counter is reported as a duplicate until its key is removed.
 */
package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HMIPApplicationFrameDuplicationChecker
{
	private static final HMIPApplicationFrameDuplicationChecker INSTANCE = new HMIPApplicationFrameDuplicationChecker();

	private final Set<String> history = ConcurrentHashMap.newKeySet();

	public static HMIPApplicationFrameDuplicationChecker getInstance()
	{
		return INSTANCE;
	}

	public boolean isDuplicate(String accessPointID, String deviceID, ApplicationHeader header)
	{
		// Set.add returns false for a key already present, so the first call for "ap/device/7"
		// records it and returns false, and the next call returns true.
		return !history.add(key(accessPointID, deviceID, header));
	}

	public void removePossibleAnswerFromHistory(String accessPointID, String deviceID, ApplicationHeader header)
	{
		history.remove(key(accessPointID, deviceID, header));
	}

	private static String key(String accessPointID, String deviceID, ApplicationHeader header)
	{
		return accessPointID + "/" + deviceID + "/" + header.getCounter();
	}
}
