/*
 * An immutable pairing of a MAC header and a frame type; application frames use an
 * ApplicationHeader as the header.
 */
package de.eq3.cbcs.protocol.hmip;

import de.eq3.cbcs.protocol.hmip.mac.MACHeader;

public class Frame
{
   private final MACHeader header;
   private final FrameType frameType;

   public Frame(MACHeader header, FrameType frameType)
   {
      this.header = header;
      this.frameType = frameType;
   }

   public MACHeader getHeader()
   {
      return header;
   }

   public FrameType getFrameType()
   {
      return frameType;
   }
}
