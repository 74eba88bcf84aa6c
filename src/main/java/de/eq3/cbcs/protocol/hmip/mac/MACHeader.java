/*
 * Holds a frame's content type and destination address bytes. The array is stored and returned as
 * given, so later changes by the caller show through.
 */
package de.eq3.cbcs.protocol.hmip.mac;

public class MACHeader
{
   private final FrameContentType frameContentType;
   private final byte[] destination;

   public MACHeader(FrameContentType frameContentType, byte[] destination)
   {
      this.frameContentType = frameContentType;
      this.destination = destination;
   }

   public FrameContentType getFrameContentType()
   {
      return frameContentType;
   }

   public byte[] getDestination()
   {
      return destination;
   }
}
