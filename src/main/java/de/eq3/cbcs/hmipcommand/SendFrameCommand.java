/*
 * A command that sends one protocol frame. It carries two volatile flags: whether the copro send
 * succeeded, and whether a suspension was requested.
 */
package de.eq3.cbcs.hmipcommand;

import de.eq3.cbcs.protocol.hmip.Frame;

public class SendFrameCommand implements ICommand
{
	private final Frame frame;
	private volatile boolean coproSendSucessfull;
	private volatile boolean suspendRequested;

	public SendFrameCommand(Frame frame)
	{
		this.frame = frame;
	}

	@Override
	public CommunicationAdapterCommandType getCommunicationAdapterCommandType()
	{
		// Always HM_SEND_PROTOCOL_FRAME, whatever the frame type.
		return CommunicationAdapterCommandType.HM_SEND_PROTOCOL_FRAME;
	}

	public Frame getFrame()
	{
		return frame;
	}

	public boolean isCoproSendSucessfull()
	{
		return coproSendSucessfull;
	}

	public void setCoproSendSucessfull(boolean coproSendSucessfull)
	{
		this.coproSendSucessfull = coproSendSucessfull;
	}

	public boolean isSuspendRequested()
	{
		return suspendRequested;
	}

	public void setSuspendRequested(boolean suspendRequested)
	{
		this.suspendRequested = suspendRequested;
	}

	// Clears both flags so that the frame is sent anew.
	public void resetCommand()
	{
		coproSendSucessfull = false;
		suspendRequested = false;
	}
}
