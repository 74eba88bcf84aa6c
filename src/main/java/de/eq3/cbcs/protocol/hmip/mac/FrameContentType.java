/*
 * Kinds of frame content a MAC header can announce; only application content exists here.
 */
package de.eq3.cbcs.protocol.hmip.mac;

public enum FrameContentType
{
   HM_IP_APPLICATION
}
