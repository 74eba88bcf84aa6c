/*
 * An access point that can be placed in Vert.x shared data and registers itself as its own
 * transaction manager's helper, so the manager calls back into the suspension and live-update
 * hooks here. Connecting schedules a one-shot timer with a random delay, which then starts a
 * periodic CyclicListener watchdog; disconnecting cancels both timers through the two stored timer
 * IDs. Suspension policy comes from a service property, and the frame type decides which tasks may
 * be suspended. Suspended frame commands are reset for retry and their expected answers are
 * cleared from the duplication checker. While a live update runs, transactions are judged by their
 * first command, and declined ones are answered with a NAK on the event bus.
 */
package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicemanagement.HMIPAccessPoint;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.ITransactionManagerUtil;
import de.eq3.cbcs.devicemanagement.Transaction;
import de.eq3.cbcs.devicemanagement.TransactionPriority;
import de.eq3.cbcs.devicemanagement.TransactionState;
import de.eq3.cbcs.hmipcommand.ICommand;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.mac.FrameContentType;
import de.eq3.cbcs.server.core.framehandling.HMIPApplicationFrameDuplicationChecker;
import de.eq3.cbcs.server.core.vertx.CyclicSmokeDetectorAwakening;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.Shareable;

import java.util.Arrays;
import java.util.Random;

public class ShareableHMIPAccessPoint extends HMIPAccessPoint implements Shareable, ITransactionManagerUtil
{	
	/**
	 * Created once in the constructor and reused as the handler of every periodic watchdog timer
	 * this access point starts.
	 */
	private final CyclicListenerPeriodicTimerHandler timerHandler;
	/**
	 * One hour in milliseconds; wasFirstConnectAfterReset uses it as the window after
	 * blockingResetTimeStamp.
	 */
	private final static long BLOCKING_RESET_TIMEOUT = 60 * 60 * 1000;
	private static final IEQ3Logger log = EQ3LoggerFactory.getLogger(ShareableHMIPAccessPoint.class);
	
	private final Vertx vertx;
	/**
	 * Vert.x timer IDs, where -1 means nothing is scheduled; set when the timers start and put
	 * back to -1 by stopCyclicListenerTimeoutTimer.
	 */
	private long vertxTimerIDStartDelay;
	private long vertxTimerIDCyclicListenerWatchdog;
	/**
	 * Epoch milliseconds; the initial 0 puts the window far in the past, so a reset is reported
	 * normally until a timestamp is set.
	 */
	private long blockingResetTimeStamp;
	
	private static final String SUSPENSION_MODE_IDENTIFIER = "AccessPoint.Transaction.Suspension.Mode";
	private static final String ACTIVE = "ACTIVE";
	private static final String INACTIVE = "INACTIVE";
	private static final String LAN_ROUTING = "LAN_ROUTING";
	
	public ShareableHMIPAccessPoint(Vertx	vertx, String accessPointID)
	{
		super(accessPointID);
		this.vertxTimerIDStartDelay = -1;
		this.vertxTimerIDCyclicListenerWatchdog = -1;
		this.blockingResetTimeStamp = 0;
		this.vertx = vertx;
		this.timerHandler = new CyclicListenerPeriodicTimerHandler(vertx, this);
		this.getTransactionManager().setTransactionManagerUtil(this);
	}

	public long getBlockingResetTimeStamp()
	{
		return blockingResetTimeStamp;
	}

	public void setBlockingResetTimeStamp(long blockingResetTimeStamp)
	{
		this.blockingResetTimeStamp = blockingResetTimeStamp;
	}

	/**
	 * A reset reported by the superclass passes only once the hour after the timestamp has
	 * elapsed. Example: timestamp 1,000,000 and now 2,000,000 gives 4,600,000, which is not less
	 * than now, so it returns false and logs.
	 */
	@Override
	public boolean wasFirstConnectAfterReset()
	{
		if (super.wasFirstConnectAfterReset()) {
			boolean reset = (blockingResetTimeStamp + BLOCKING_RESET_TIMEOUT) < System.currentTimeMillis();
			if (!reset) {
				log.info("AP {}: Ignore Access Point first connect after a reset, blocking reset timestamp is {}", this.getID(), blockingResetTimeStamp);
			}
			return reset;
		} else {
			return false;
		}
	}

	/**
	 * Both settings are read in seconds and converted to milliseconds. If parsing throws, or a
	 * NullPointerException is raised, the defaults of 600 s and 90 s stay, because the
	 * multiplication is skipped along with the assignment.
	 */
	private void startCyclicListenerTimeoutTimer()
	{
		int periodicTimerCycleTime = 10 * 60 * 1000;
		try {
			periodicTimerCycleTime = Integer.parseInt(ServiceProperties.get("CyclicTimeout.TimerCycleTime", "600"));
			periodicTimerCycleTime *= 1000;
		} catch (NumberFormatException nfe) {
			if (log.isTraceEnabled()) {
				log.trace("CyclicListener watchdog: Error parsing value of CyclicTimeout.TimerStartMaxDelay to integer.", nfe);
			}
		} catch (NullPointerException npe) {
			if (log.isTraceEnabled()) {
				log.trace("ServiceProperties not initialized." , npe);
			}
		}
		
		Random random = new Random(System.currentTimeMillis());
		int rndMax = 90 * 1000;
		try {
			rndMax = Integer.parseInt(ServiceProperties.get("CyclicTimeout.TimerStartMaxDelay", "90"));
			rndMax *= 1000;
		} catch (NumberFormatException nfe) {
			if (log.isTraceEnabled()) {
				log.trace("CyclicListener watchdog: Error parsing value of CyclicTimeout.TimerStartMaxDelay to integer.", nfe);
			}
		} catch (NullPointerException npe) {
			if (log.isTraceEnabled()) {
				log.trace("ServiceProperties not initialized." , npe);
			}
		}
		// Picks a delay in [0, rndMax], with a floor of 1000 ms; with the 90,000 ms default, a
		// draw of 400 becomes 1000.
		int delay = random.nextInt(rndMax + 1);
		if (delay < 1000) delay = 1000;
		if (log.isDebugEnabled()) {
			log.debug("AP {}: starting periodic CyclicListener watchdog in ~{} seconds", this.getID(), delay/1000);
		}
		// Only the start delay is random, so access points connecting at the same moment do not
		// all begin their watchdogs together. The first watchdog run comes roughly one delay plus
		// one cycle after connecting.
		vertxTimerIDStartDelay = vertx.setTimer(delay, new StartPeriodicTimerHandler(periodicTimerCycleTime));
	}
	
	/**
	 * Cancelling -1 or an already fired one-shot ID just makes Vert.x return false, so this is
	 * harmless when nothing is running.
	 */
	protected void stopCyclicListenerTimeoutTimer()
	{
		vertx.cancelTimer(vertxTimerIDStartDelay);
		vertxTimerIDStartDelay = -1;
		vertx.cancelTimer(vertxTimerIDCyclicListenerWatchdog);
		vertxTimerIDCyclicListenerWatchdog = -1;
		if (log.isDebugEnabled()) {
			log.debug("AP {}: CyclicListener watchdog was canceled", this.getID());
		}
	}

	/**
	 * Second stage of the watchdog start: it runs once when the random delay ends and starts the
	 * periodic timer.
	 */
	private class StartPeriodicTimerHandler implements Handler<Long>
	{
		private final long cycleTime;

		StartPeriodicTimerHandler(long cycleTime)
		{
			this.cycleTime = cycleTime;
		}

		@Override
		public void handle(Long event)
		{
			// Stores the ID so a later disconnect can cancel it; if stop runs before the delay
			// ends, the one-shot is cancelled and this never runs.
			vertxTimerIDCyclicListenerWatchdog = vertx.setPeriodic(cycleTime, timerHandler);
			if (log.isDebugEnabled()) {
				log.debug("CyclicListener watchdog: Started periodic timer with cycle time " + cycleTime / 1000 + "s for access point " + ShareableHMIPAccessPoint.this.getID());
			}
		}
	}

	@Override
	public void addDevice(IDevice device)
	{
		super.addDevice(device);

		// Calculates and sets the cyclic timeout interval for a newly added device.
		new DirectCyclicTimeoutUpdate(this.vertx, device.getID()).calculateAndSetCyclicTimeoutInterval();
	}
	
	public void addExistingDevice(IDevice device, JsonObject deviceConfiguration)
	{
		super.addDevice(device);

		// For devices restored at startup, the interval is calculated from their stored
		// configuration instead.
		new DirectCyclicTimeoutUpdate(this.vertx, device.getID()).calculateAndSetCyclicTimeoutIntervalOnStartup(deviceConfiguration);
	}

	@Override
	public void setConnected(boolean connected)
	{
		super.setConnected(connected);
		
		// Even if we were in live update before, we now start in a clear state
		getTransactionManager().setLiveUpdateInProgress(false);
		
		// Start the cyclic timer watchdog if we are connected, stop it otherwise
		if (connected) {
			this.startCyclicListenerTimeoutTimer();
		} else {
			this.stopCyclicListenerTimeoutTimer();
		}
	}

	/**
	 * The property defaults to ACTIVE and is upper-cased, so "lan_routing" also matches; any other
	 * value returns false. LAN_ROUTING allows suspension only when at least one router ID exists.
	 */
	@Override
	public boolean isTransactionSuspensionAllowed()
	{
		String suspensionMode = ServiceProperties.get(SUSPENSION_MODE_IDENTIFIER, ACTIVE).toUpperCase();
		switch (suspensionMode) {
			case ACTIVE:
				return true;
			case INACTIVE:
				return false;
			case LAN_ROUTING:
				return getRouterIds() != null && getRouterIds().length > 0;
			default:
				return false;
		}
	}

	/**
	 * Suspendable only when the transaction is non-null, its priority is not AS_SOON_AS_POSSIBLE,
	 * its suspend count is below the maximum and its current task is a SendFrameCommand. The frame
	 * type then decides.
	 */
	@Override
	public boolean isTransactionTaskSuspendable(Transaction transaction)
	{
		if (transaction != null && transaction.getPriority() != TransactionPriority.AS_SOON_AS_POSSIBLE && !transaction.isMaxTransactionSuspendCount()
				&& transaction.getCurrentTransactionTask() instanceof SendFrameCommand) {
			SendFrameCommand command = (SendFrameCommand) transaction.getCurrentTransactionTask();
			switch (command.getFrame().getFrameType()) {
			case HMIP_APP_DIRECT_EXECUTION_COMMAND:
				// Direct execution commands stay unsuspendable if any device in the transaction is
				// a smoke detector.
				for (IDevice device : transaction.getDevices()) {
					if (CyclicSmokeDetectorAwakening.isSmokeDetector(device)) {
						return false;
					}
				}
				return true;
			case HMIP_APP_LEVEL_COMMAND:
			case HMIP_APP_UNCONDITIONAL_SWITCH_COMMAND:
			case HMIP_APP_CONDITIONAL_SWITCH_COMMAND:
			case HMIP_APP_CONFIGURATION_START_PARAMETER_SETTING:
			case HMIP_APP_CONFIGURATION_CREATE_LINK:
			case HMIP_APP_CONFIGURATION_REMOVE_LINK:
			case HMIP_APP_STATUS_REQUEST:
				return true;
			default:
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * The suspend count rises on every call, even when false is returned. True means the
	 * coprocessor already confirmed the send; tasks that are not frame commands return false.
	 */
	@Override
	public boolean suspendTransactionTask(Transaction transaction)
	{
		transaction.incTransactionSuspendCount();
		if (transaction.getCurrentTransactionTask() instanceof SendFrameCommand) {
			if (((SendFrameCommand) transaction.getCurrentTransactionTask()).isCoproSendSucessfull()) {
				return true;
			} else {
				// the coprocessor has not confirmed the sending yet, so only request the suspension
				((SendFrameCommand) transaction.getCurrentTransactionTask()).setSuspendRequested(true);
			}
		}
		return false;
	}

	@Override
	public void restartSuspendedTransactionTask(Transaction transaction)
	{
		// Marks the current task for retry, then resets the command so it can be sent again.
		transaction.setState(TransactionState.RETRY_LAST_TASK);
		if (transaction.getCurrentTransactionTask() instanceof SendFrameCommand) {
			SendFrameCommand command = (SendFrameCommand) transaction.getCurrentTransactionTask();
			command.resetCommand();

			// remove the possible answer from the duplication filter.
			if (command.getFrame().getHeader().getFrameContentType() == FrameContentType.HM_IP_APPLICATION) {
				HMIPApplicationFrameDuplicationChecker duplicationChecker = HMIPApplicationFrameDuplicationChecker.getInstance();
				for (IDevice device : transaction.getDevices()) {
					duplicationChecker.removePossibleAnswerFromHistory(this.getID(), device.getID(), (ApplicationHeader) command.getFrame().getHeader());
				}
			}
		}
	}

	@Override
	public void cancelTransactionTimer()
	{
		// Cancels whatever timer ID the transaction manager currently holds.
		vertx.cancelTimer(getTransactionManager().getTimerID());
	}

	/**
	 * Decides by the first command in the transaction task list whether the transaction may run during a live update.
	 * @return true if the transaction must be declined otherwise false if it can be executed
	 */
	@Override
	public boolean mustBeDeclinedDuringActiveLiveUpdate(Transaction transaction)
	{
		// Non-command tasks are skipped, and the first ICommand decides; a task list with no
		// command is never declined.
		for (Object task : transaction.getTransactionTaskList()) {
			if (task instanceof ICommand) {
				ICommand command = (ICommand) task;
				switch (command.getCommunicationAdapterCommandType()) {
				case HM_ACESSPOINT_COPROCESSOR_GET_CARRIER_SENSE:
				case HM_ACESSPOINT_COPROCESSOR_GET_DUTY_CYCLE:
				case HM_ADD_LINK_PARTNER:
				case HM_CANCEL_OTAU_INTERVAL:
				case HM_GET_DEFAULT_IP:
				case HM_GET_INCLUSION_DATA:
				case HM_REMOVE_LINK_PARTNER:
				case HM_SEND_INCLUSION_ACCEPT_WITH_LOCAL_KEY:
				case HM_SEND_PROTOCOL_FRAME_ON_OTAU_INTERVAL:
				case HM_SET_DEFAULT_IP:
					log.debug("AP {}: Transaction will be declined because a live update is in progress - {}", this.getID(), transaction.toString());
					return true;
				case HM_SEND_PROTOCOL_FRAME:
					// The cast assumes HM_SEND_PROTOCOL_FRAME commands are SendFrameCommand
					// instances.
					SendFrameCommand sendFrameCommand = (SendFrameCommand) command;
					// Destination and live-update address are compared by content with
					// Arrays.equals, so only frames to the device being updated pass.
					if (Arrays.equals(sendFrameCommand.getFrame().getHeader().getDestination(), this.getTransactionManager().getLiveUpdateDeviceAddress())) {
						log.debug("AP {}: Transaction will be executed during live update - same device - {}", this.getID(), transaction.toString());
						return false; // everything is ok / no real handling needed
					} else {
						log.debug("AP {}: Transaction will be declined because a live update is in progress - {}", this.getID(), transaction.toString());
						return true;
					}
				default:
					return false;
				}
			}
		}
		// if there is no command task return false
		return false; // everything is ok / no real handling needed
	}

	@Override
	public void notifyTransactionDeclinedDuringActiveLiveUpdate(Transaction transaction)
	{
		// Published to every consumer of the address, carrying the caller and request IDs so the
		// requester can match the NAK to its request.
		vertx.eventBus().publish("backend.notification.hmip", new AccessPointNotificationDTO(this.getID(), transaction.getCallerID(), transaction.getRequestID(), BackendNotificationType.RESPONSE_NAK).toJson());
	}
}
