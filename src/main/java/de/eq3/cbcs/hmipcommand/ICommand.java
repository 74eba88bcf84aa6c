/*
 * Anything the communication adapter executes, identified by its command type.
 */
package de.eq3.cbcs.hmipcommand;

public interface ICommand
{
	CommunicationAdapterCommandType getCommunicationAdapterCommandType();
}
