/*
 * A MAC header whose content type is always HM_IP_APPLICATION, plus a counter; the duplication
 * checker keys frames by this counter, not by the destination.
 */
package de.eq3.cbcs.protocol.hmip.application;

import de.eq3.cbcs.protocol.hmip.mac.FrameContentType;
import de.eq3.cbcs.protocol.hmip.mac.MACHeader;

public class ApplicationHeader extends MACHeader
{
   private final int counter;

   public ApplicationHeader(byte[] destination, int counter)
   {
      super(FrameContentType.HM_IP_APPLICATION, destination);
      this.counter = counter;
   }

   public int getCounter()
   {
      return counter;
   }
}
