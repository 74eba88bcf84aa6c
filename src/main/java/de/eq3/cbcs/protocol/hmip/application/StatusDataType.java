/*
 * Maps a status data type code to an enum constant that also carries a fixed data length.
 * getByValue scans all constants for the code and throws InvalidEnumValueException when none
 * matches.
 */
package de.eq3.cbcs.protocol.hmip.application;

import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;

public enum StatusDataType
{
   TEMPERATURE(0, 2),
   TEMPERATURE_HUMIDITY(1, 3),
   LEVEL(2, 1),
   OPERATING_VOLTAGE(3, 1),
   HEATING_CONTROLLER_STATE(4, 3),
   VALVE_STATE(5, 1),
   ERROR_CODE(6, 1),
   LEVEL_WITH_PROFILE(7, 2),
   BINARY_WITH_PROFILE(8, 1),
   ENERGY_METER(9, 10),
   BINARY_GROUP(10, 4),
   SMOKE_DETECTOR_STATE(11, 1),
   TIME_OF_OPERATION(12, 2),
   BINARY(13, 1),
   PERIOD(14, 7),
   ILLUMINATION(15, 2),
   ILLUMINATION_WITH_MORE_DATA(16, 4),
   RAINFALL(17, 2),
   WIND(18, 3),
   COUNTER_VALUE(19, 1),
   SPEED(20, 2),
   TWO_LEVEL_WITH_PROFILE(21, 3),
   FLAG_REGISTER_24(22, 3),
   INPUT_STATUS_BINARY_GROUP(23, 1),
   ILLUMINATION_WITH_FILTER(24, 8),
   LEVEL_GROUP(25, 8),
   ENUMERATION_VALUE_8BIT(26, 1),
   ENUMERATION_GROUP_8BIT(27, 4),
   DOOR_STATUS_WITH_PROFILE(28, 1),
   CURRENT(29, 2),
   VOLTAGE(30, 2),
   FLOW(31, 2),
   TWO_16BIT_LEVEL_WITH_PROFILE(32, 5),
   BRIGHTNESS(33, 2),
   BRIGHTNESS_WITH_MORE_DATA(34, 4),
   /**
    * EXTENSION's code 255 is stored as the byte -1, which is why lookups compare masked values
    * rather than raw bytes; its length is zero.
    */
   EXTENSION(255, 0);
      
   private static final int DATA_TYPE_MASK = 255;
   
   /**
    * Narrowed to a byte in the constructor, so any code above 127 is held as a negative number.
    */
   private final byte value;
   private final int length;
   
   private StatusDataType(int value, int length)
   {
      this.value = (byte) value;
      this.length = length;
   }
   
   /**
    * Linear scan over values(); the first constant whose masked code equals the masked argument
    * wins. For example, 0x1FF masks to 255 and returns EXTENSION, while 35 matches no constant and
    * throws.
    */
   public static StatusDataType getByValue(int dataType) throws InvalidEnumValueException
   {
      // Keeps only the low eight bits, so a sign-extended byte such as -2 becomes 254 before
      // comparing with the stored code, masked the same way.
      dataType = dataType & DATA_TYPE_MASK;
      for (StatusDataType statusDataType : values())
      {
         if ((statusDataType.getValue() & DATA_TYPE_MASK) == dataType)
         {
            return statusDataType;
         }
      }
      throw new InvalidEnumValueException("Unknown Status Data Type");
   }
   
   public byte getValue()
   {
      return value;
   }
   
   /**
    * Returns the length given with the constant, for example 10 for ENERGY_METER and 0 for
    * EXTENSION.
    */
   public int getDataLength()
   {
      return length;
   }

}
