package codec;

import java.util.Arrays;

public final class HexDigits {

  /**
   * Array indexed by char values 0-127 containing the digit value of the character
   * (letters count on from 10), or -1 if the character is no digit or letter.
   */
  private static final byte[] DIGIT_VALUES = new byte[128];
  static {
    // Every index not set below keeps -1, meaning not a digit or letter.
    Arrays.fill(DIGIT_VALUES, (byte) -1);
    for (int i = 0; i <= 9; i++) {
      // For example '7' maps to 7.
      DIGIT_VALUES['0' + i] = (byte) i;
    }
    for (int i = 0; i < 26; i++) {
      DIGIT_VALUES['A' + i] = (byte) (i + 10);
      DIGIT_VALUES['a' + i] = (byte) (i + 10);
    }
  }

  /**
   * Converts a long to an integer, saturating on value. If the given value is larger than the max
   * value of an int, returns Integer.MAX_VALUE. If the given value is smaller than the min
   * value of an int, returns Integer.MIN_VALUE.
   *
   * @param value the long value to saturate
   * @return the saturated integer.
   */
  public static int toIntSaturated(long value) {
    // For example 3_000_000_000L gives Integer.MAX_VALUE, and in-range values pass through
    // unchanged.
    if (value > Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    } else if (value < Integer.MIN_VALUE) {
      return Integer.MIN_VALUE;
    }
    return (int) value;
  }
}
