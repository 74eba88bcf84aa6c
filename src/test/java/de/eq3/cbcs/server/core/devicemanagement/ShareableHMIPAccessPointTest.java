/*
 * Exercises the access point on a fresh Vert.x instance per test. It covers the reset window, the
 * reachability watchdog across connect and disconnect, the cyclic intervals given to new devices,
 * and each transaction callback. Service properties are reset to ACTIVE mode for every test, and
 * tests that need another mode replace them midway. The duplication checker is a JVM-wide
 * singleton, so its entries outlive a single test.
 */
package de.eq3.cbcs.server.core.devicemanagement;

import static de.eq3.cbcs.devicemanagement.TransactionPriority.AS_SOON_AS_POSSIBLE;
import static de.eq3.cbcs.devicemanagement.TransactionPriority.NORMAL;
import static de.eq3.cbcs.protocol.hmip.FrameType.HMIP_APP_DIRECT_EXECUTION_COMMAND;
import static de.eq3.cbcs.protocol.hmip.FrameType.HMIP_APP_LEVEL_COMMAND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.devicemanagement.TransactionPriority;
import de.eq3.cbcs.devicemanagement.TransactionState;
import de.eq3.cbcs.hmipcommand.CommunicationAdapterCommandType;
import de.eq3.cbcs.hmipcommand.ICommand;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.protocol.hmip.Frame;
import de.eq3.cbcs.protocol.hmip.FrameType;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.server.core.framehandling.HMIPApplicationFrameDuplicationChecker;
import de.eq3.cbcs.server.core.vertx.CyclicSmokeDetectorAwakening;
import de.eq3.cbcs.util.core.ServiceProperties;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class ShareableHMIPAccessPointTest
{
	private static final byte[] ADDRESS = { 1, 2, 3 };
	/**
	 * A command that is not a SendFrameCommand, used to check how non-frame tasks are treated.
	 */
	private static final ICommand OTHER_COMMAND = () -> CommunicationAdapterCommandType.HM_GET_DEFAULT_IP;

	private final Vertx vertx = Vertx.vertx();
	private final ShareableHMIPAccessPoint accessPoint = new ShareableHMIPAccessPoint(vertx, "ap");
	private final HMIPDevice device = new HMIPDevice("device", "SWITCH");

	{
		// JUnit creates a new instance for each test, so this runs before each test and restores
		// ACTIVE mode.
		properties("ACTIVE");
	}

	@After
	public void tearDown()
	{
		// Each test has its own Vertx; closing it also stops its timers.
		vertx.close();
	}

	private static void properties(String suspensionMode)
	{
		Properties properties = new Properties();
		properties.setProperty("CyclicTimeout.TimerCycleTime", "1");
		properties.setProperty("CyclicTimeout.TimerStartMaxDelay", "1");
		properties.setProperty("AccessPoint.Transaction.Suspension.Mode", suspensionMode);
		ServiceProperties.init(properties);
	}

	private static SendFrameCommand command(FrameType frameType, byte[] destination)
	{
		// Every test frame uses counter 7, which the duplication checker's key depends on.
		return new SendFrameCommand(new Frame(new ApplicationHeader(destination, 7), frameType));
	}

	private static Transaction transaction(TransactionPriority priority, Object task, IDevice... devices)
	{
		return new Transaction("caller", "request", priority, List.of(devices), List.of(task));
	}

	private long interval(String deviceID)
	{
		// Reads back milliseconds; unboxing throws NullPointerException for a device with no
		// entry.
		return (Long) vertx.sharedData().getLocalMap(DirectCyclicTimeoutUpdate.CYCLIC_TIMEOUT_MAP).get(deviceID);
	}

	@Test
	public void firstConnectAfterResetCountsOnlyAnHourAfterTheBlockingReset()
	{
		accessPoint.setFirstConnectAfterReset(true);
		// At 59 minutes after the blocking reset the hour has not passed, so the flag alone is not
		// enough; at 61 minutes it has.
		accessPoint.setBlockingResetTimeStamp(System.currentTimeMillis() - 59 * 60 * 1000);
		assertFalse(accessPoint.wasFirstConnectAfterReset());
		accessPoint.setBlockingResetTimeStamp(System.currentTimeMillis() - 61 * 60 * 1000);
		assertTrue(accessPoint.wasFirstConnectAfterReset());
		accessPoint.setFirstConnectAfterReset(false);
		assertFalse(accessPoint.wasFirstConnectAfterReset());
	}

	@Test
	public void watchdogSetsSilentDevicesUnreachableUntilDisconnect() throws InterruptedException
	{
		HMIPDevice silent = new HMIPDevice("silent", "SWITCH");
		// Silent for 10 s against a 5 s interval (5000 ms), so the first watchdog tick should mark
		// it.
		silent.setLastReceptionTimestamp(System.currentTimeMillis() - 10_000);
		accessPoint.addExistingDevice(silent, new JsonObject().put("cyclicInterval", 5));
		accessPoint.addDevice(device);
		// Set just before connecting, to show that connecting clears it.
		accessPoint.getTransactionManager().setLiveUpdateInProgress(true);
		accessPoint.setConnected(true);
		assertFalse(accessPoint.getTransactionManager().isLiveUpdateInProgress());
		// Polls up to 50 times 100 ms, or 5 s, for the watchdog to fire.
		for (int i = 0; i < 50 && silent.isReachable(); i++)
		{
			Thread.sleep(100);
		}
		assertFalse(silent.isReachable());
		// Added with addDevice, this device has an hour's interval and was just heard.
		assertTrue(device.isReachable());

		accessPoint.getTransactionManager().setLiveUpdateInProgress(true);
		accessPoint.setConnected(false);
		assertFalse(accessPoint.getTransactionManager().isLiveUpdateInProgress());
		silent.setReachable(true);
		// Had the watchdog kept running after the disconnect, it would have marked the
		// still-silent device unreachable again within this wait.
		Thread.sleep(2500);
		assertTrue(silent.isReachable());
	}

	@Test
	public void addingDevicesSetsTheirCyclicTimeout()
	{
		accessPoint.addDevice(device);
		// addDevice uses the default of 3600 s, stored as 3,600,000 ms.
		assertEquals(3_600_000, interval("device"));
		accessPoint.addExistingDevice(new HMIPDevice("stored", "SWITCH"), new JsonObject().put("cyclicInterval", 120));
		assertEquals(120_000, interval("stored"));
		// An empty configuration falls back to the default, just as addDevice does.
		accessPoint.addExistingDevice(new HMIPDevice("unset", "SWITCH"), new JsonObject());
		assertEquals(3_600_000, interval("unset"));
	}

	@Test
	public void suspensionIsAllowedByMode()
	{
		assertTrue(accessPoint.isTransactionSuspensionAllowed());
		// The mode is read on every call, so swapping the properties changes the answer at once.
		properties("INACTIVE");
		assertFalse(accessPoint.isTransactionSuspensionAllowed());
		properties("lan_routing");
		assertFalse(accessPoint.isTransactionSuspensionAllowed());
		// lan_routing allows suspension only once router IDs are known.
		accessPoint.setRouterIds(new String[] { "router" });
		assertTrue(accessPoint.isTransactionSuspensionAllowed());
		properties("OTHER");
		assertFalse(accessPoint.isTransactionSuspensionAllowed());
	}

	@Test
	public void onlyNonUrgentFrameTasksBelowTheSuspendLimitAreSuspendable()
	{
		Transaction transaction = transaction(NORMAL, command(HMIP_APP_LEVEL_COMMAND, ADDRESS));
		assertTrue(accessPoint.isTransactionTaskSuspendable(transaction));
		// After three suspensions the task may no longer be suspended.
		transaction.incTransactionSuspendCount();
		transaction.incTransactionSuspendCount();
		transaction.incTransactionSuspendCount();
		assertFalse(accessPoint.isTransactionTaskSuspendable(transaction));
		// Urgent transactions and tasks that are not frame commands are never suspendable.
		assertFalse(accessPoint.isTransactionTaskSuspendable(transaction(AS_SOON_AS_POSSIBLE, command(HMIP_APP_LEVEL_COMMAND, ADDRESS))));
		assertFalse(accessPoint.isTransactionTaskSuspendable(transaction(NORMAL, OTHER_COMMAND)));

		SendFrameCommand direct = command(HMIP_APP_DIRECT_EXECUTION_COMMAND, ADDRESS);
		// A direct execution frame is suspendable only while no smoke detector is among the
		// transaction's devices.
		assertTrue(accessPoint.isTransactionTaskSuspendable(transaction(NORMAL, direct, device)));
		HMIPDevice smokeDetector = new HMIPDevice("smoke", CyclicSmokeDetectorAwakening.SMOKE_DETECTOR);
		assertFalse(accessPoint.isTransactionTaskSuspendable(transaction(NORMAL, direct, device, smokeDetector)));
	}

	@Test
	public void suspendingMarksTheCommandUnlessTheSendIsConfirmed()
	{
		SendFrameCommand command = command(HMIP_APP_LEVEL_COMMAND, ADDRESS);
		Transaction transaction = transaction(NORMAL, command);
		// An unconfirmed send is not suspended at once: the call returns false and only marks the
		// command.
		assertFalse(accessPoint.suspendTransactionTask(transaction));
		assertTrue(command.isSuspendRequested());
		command.setCoproSendSucessfull(true);
		assertTrue(accessPoint.suspendTransactionTask(transaction));
		// Three calls in all, including the one that returned false, reach the limit, which fits
		// each call counting once.
		assertFalse(transaction.isMaxTransactionSuspendCount());
		accessPoint.suspendTransactionTask(transaction);
		assertTrue(transaction.isMaxTransactionSuspendCount());
	}

	@Test
	public void restartingRetriesTheTaskAndForgetsItsAnswer()
	{
		SendFrameCommand command = command(HMIP_APP_LEVEL_COMMAND, ADDRESS);
		command.setCoproSendSucessfull(true);
		command.setSuspendRequested(true);
		Transaction transaction = transaction(NORMAL, command, device);
		HMIPApplicationFrameDuplicationChecker checker = HMIPApplicationFrameDuplicationChecker.getInstance();
		ApplicationHeader answer = new ApplicationHeader(ADDRESS, 7);
		// Records ap/device/7, the key the restart should remove.
		checker.isDuplicate("ap", "device", answer);

		accessPoint.restartSuspendedTransactionTask(transaction);
		assertEquals(TransactionState.RETRY_LAST_TASK, transaction.getState());
		// Both flags were set above, so this shows they were reset.
		assertFalse(command.isCoproSendSucessfull() || command.isSuspendRequested());
		// Returns false only because the restart removed the key; this call adds it back.
		assertFalse(checker.isDuplicate("ap", "device", answer));
	}

	@Test
	public void cancelsTheTransactionTimer()
	{
		long timerID = vertx.setTimer(60_000, id -> {});
		accessPoint.getTransactionManager().setTimerID(timerID);
		accessPoint.cancelTransactionTimer();
		// cancelTimer returns false for a timer that is no longer pending, which shows the access
		// point cancelled it.
		assertFalse(vertx.cancelTimer(timerID));
	}

	@Test
	public void liveUpdateDeclinesAllButFramesToTheUpdatedDevice()
	{
		// The live-update flag is left unset; only the address matters to these assertions.
		accessPoint.getTransactionManager().setLiveUpdateDeviceAddress(ADDRESS);
		assertFalse(accessPoint.mustBeDeclinedDuringActiveLiveUpdate(transaction(NORMAL, command(HMIP_APP_LEVEL_COMMAND, ADDRESS))));
		assertTrue(accessPoint.mustBeDeclinedDuringActiveLiveUpdate(transaction(NORMAL, command(HMIP_APP_LEVEL_COMMAND, new byte[] { 4 }))));
		// A list that mixes a plain string, a non-frame command and a matching frame is declined,
		// while a lone non-command task is not.
		List<Object> tasks = List.of("no command", OTHER_COMMAND, command(HMIP_APP_LEVEL_COMMAND, ADDRESS));
		assertTrue(accessPoint.mustBeDeclinedDuringActiveLiveUpdate(new Transaction("caller", "request", NORMAL, List.of(), tasks)));
		assertFalse(accessPoint.mustBeDeclinedDuringActiveLiveUpdate(transaction(NORMAL, "no command")));
	}

	@Test
	public void declinedTransactionIsReportedAsNak() throws Exception
	{
		CompletableFuture<JsonObject> received = new CompletableFuture<>();
		// Registered before the call, so the notification is not missed.
		vertx.eventBus().<JsonObject>consumer("backend.notification.hmip", message -> received.complete(message.body()));
		accessPoint.notifyTransactionDeclinedDuringActiveLiveUpdate(transaction(NORMAL, "task"));
		JsonObject expected = new JsonObject().put("accessPointID", "ap").put("callerID", "caller").put("requestID", "request").put("type", "RESPONSE_NAK");
		// Waits at most 5 s for delivery, then compares the whole JSON body.
		assertEquals(expected, received.get(5, TimeUnit.SECONDS));
	}
}
