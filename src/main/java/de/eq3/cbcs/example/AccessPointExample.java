/*
 * Runs an access point once from end to end. It configures service properties, registers a backend
 * listener, and adds a switch and a smoke detector. It then drives one transaction through the
 * suspension checks, a restart and a live-update decline. Afterwards it prints a few status data
 * type lookups and waits so the reachability timer can run before disconnecting.
 */
package de.eq3.cbcs.example;

import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.devicemanagement.TransactionPriority;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.protocol.hmip.Frame;
import de.eq3.cbcs.protocol.hmip.FrameType;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.application.StatusDataType;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.CyclicSmokeDetectorAwakening;
import de.eq3.cbcs.util.core.ServiceProperties;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Properties;

// Puts an access point together as the server does; the first argument is the suspension mode.
public class AccessPointExample
{
	public static void main(String[] args) throws Exception
	{
		Properties properties = new Properties();
		properties.setProperty("CyclicTimeout.TimerCycleTime", "1");
		properties.setProperty("CyclicTimeout.TimerStartMaxDelay", "1");
		// Without an argument the mode is ACTIVE, which allows suspension.
		properties.setProperty("AccessPoint.Transaction.Suspension.Mode", args.length > 0 ? args[0] : "ACTIVE");
		ServiceProperties.init(properties);
		Vertx vertx = Vertx.vertx();
		vertx.eventBus().consumer("backend.notification.hmip", message -> System.out.println("Backend received " + message.body()));

		ShareableHMIPAccessPoint accessPoint = new ShareableHMIPAccessPoint(vertx, "example-ap");
		HMIPDevice lamp = new HMIPDevice("lamp", "SWITCH");
		HMIPDevice smokeDetector = new HMIPDevice("smoke", CyclicSmokeDetectorAwakening.SMOKE_DETECTOR);
		// addDevice gives the lamp the one-hour default; the smoke detector's configured 1 becomes
		// 1000 ms.
		accessPoint.addDevice(lamp);
		accessPoint.addExistingDevice(smokeDetector, new JsonObject().put("cyclicInterval", 1));
		accessPoint.setConnected(true);

		SendFrameCommand command = new SendFrameCommand(new Frame(new ApplicationHeader(new byte[] { 1 }, 1), FrameType.HMIP_APP_LEVEL_COMMAND));
		Transaction transaction = new Transaction("app", "request-1", TransactionPriority.NORMAL, List.of(lamp), List.of(command));
		System.out.println("Suspension allowed: " + accessPoint.isTransactionSuspensionAllowed());
		System.out.println("Task suspendable: " + accessPoint.isTransactionTaskSuspendable(transaction));
		// The send is not yet confirmed, so this prints false while marking the command for
		// suspension.
		System.out.println("Suspended: " + accessPoint.suspendTransactionTask(transaction) + ", requested: " + command.isSuspendRequested());
		accessPoint.restartSuspendedTransactionTask(transaction);
		// The restart also cleared both of the command's flags.
		System.out.println("State after restart: " + transaction.getState());

		accessPoint.getTransactionManager().setLiveUpdateInProgress(true);
		accessPoint.getTransactionManager().setLiveUpdateDeviceAddress(new byte[] { 9 });
		// The frame goes to address {1} while the update targets {9}, so the transaction is
		// declined.
		boolean declined = accessPoint.mustBeDeclinedDuringActiveLiveUpdate(transaction);
		System.out.println("Declined during live update: " + declined);
		if (declined)
		{
			accessPoint.notifyTransactionDeclinedDuringActiveLiveUpdate(transaction);
		}

		for (int code : new int[] { 0, 31, 255 })
		{
			StatusDataType type = StatusDataType.getByValue(code);
			System.out.println("Status data type " + code + ": " + type + ", " + type.getDataLength() + " bytes");
		}

		// 3.5 s is well past the smoke detector's 1000 ms interval, so by now it should read
		// unreachable, while the lamp stays reachable.
		Thread.sleep(3500);
		System.out.println("Reachable: lamp " + lamp.isReachable() + ", smoke detector " + smokeDetector.isReachable());
		// Disconnecting stops the periodic check.
		accessPoint.setConnected(false);
		vertx.close();
	}
}
