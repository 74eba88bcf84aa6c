/*
 * Checked exception for a code that matches no enum constant, as StatusDataType.getByValue throws
 * for 35.
 */
package de.eq3.cbcs.protocol.hmip;

public class InvalidEnumValueException extends Exception
{
   public InvalidEnumValueException(String message)
   {
      super(message);
   }
}
