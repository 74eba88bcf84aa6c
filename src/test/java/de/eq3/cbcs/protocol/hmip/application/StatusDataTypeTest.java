/*
 * Checks that StatusDataType.getByValue maps codes to types and data lengths, and that it rejects
 * an unknown code.
 */
package de.eq3.cbcs.protocol.hmip.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;

import org.junit.Test;

public class StatusDataTypeTest
{
   @Test
   public void codeGivesTypeAndLength() throws InvalidEnumValueException
   {
      assertEquals(StatusDataType.VOLTAGE, StatusDataType.getByValue(30));
      assertEquals(StatusDataType.FLOW, StatusDataType.getByValue(31));
      assertEquals(5, StatusDataType.getByValue(32).getDataLength());
      assertEquals(StatusDataType.EXTENSION, StatusDataType.getByValue(255));
      // (byte) 255 is -1 as a signed byte, so this passes only if the lookup reads the code as
      // unsigned.
      assertEquals(StatusDataType.EXTENSION, StatusDataType.getByValue((byte) 255));
      assertThrows(InvalidEnumValueException.class, () -> StatusDataType.getByValue(35));
   }
}
