package no.dravivio.mgt.notification;

import java.io.Serializable;

import no.dravivio.common.Convertable;

/**
 * How an alarm's severity changed from the alarm it updates: no change, more severe or less
 * severe. Kept as an int code in the database.
 */
public class TrendIndication implements Comparable, Convertable, Serializable {
  static final long serialVersionUID = -2279406133517004932L;

  public static final int _NO_CHANGE = 0;
  /**
   * These three are the only instances the code makes, but deserialization creates new ones, so
   * compare with equals, not ==.
   */
  public static final TrendIndication NO_CHANGE = new TrendIndication(_NO_CHANGE);

  public static final int _MORE_SEVERE = 1;
  public static final TrendIndication MORE_SEVERE = new TrendIndication(_MORE_SEVERE);

  public static final int _LESS_SEVERE = 2;
  public static final TrendIndication LESS_SEVERE = new TrendIndication(_LESS_SEVERE);

  private int value;

  private TrendIndication(int value) {
    this.value = value;
  }

  /**
   * Returns one of the shared constants. Other values throw.
   */
  public static TrendIndication from_int(int value) {
    switch (value) {
    case _NO_CHANGE:
      return NO_CHANGE;
    case _MORE_SEVERE:
      return MORE_SEVERE;
    case _LESS_SEVERE:
      return LESS_SEVERE;
    default:
      throw new IllegalArgumentException("TrendIndication with value:" + value + " not defined");
    }
  }

  /**
   * The trend from the current severity to the new one, in the order of Severity.compareTo.
   */
  public static TrendIndication compareSeverity(Severity current, Severity next) {
    // The order matters: next is compared to current. If Severity ranks Major above Minor, then
    // current Minor and next Major give MORE_SEVERE.
    int c = next.compareTo(current);
    if (c > 0) {
      return MORE_SEVERE;
    }
    if (c < 0) {
      return LESS_SEVERE;
    }
    return NO_CHANGE;
  }

  public int value() {
    return value;
  }

  public String toString() {
    switch (value) {
    case _MORE_SEVERE:
      return "More Severe";
    case _LESS_SEVERE:
      return "Less Severe";
    // Only the three constants exist, so this branch is reached by 0 alone.
    default:
      return "No Change";
    }
  }

  public int compareTo(Object obj) {
    // The order follows the codes, 0 < 1 < 2, so MORE_SEVERE sorts before LESS_SEVERE. A
    // non-TrendIndication argument throws ClassCastException.
    int other = ((TrendIndication) obj).value;
    return (value < other) ? -1 : ((value == other) ? 0 : 1);
  }

  public boolean equals(Object obj) {
    return (obj instanceof TrendIndication) && value == ((TrendIndication) obj).value;
  }

  public int hashCode() {
    return value;
  }

  /**
   * A Number is converted with from_int; a String is matched against the names; any other type
   * gives null.
   */
  public Object createValue(Object value) {
    if (value instanceof Number) {
      // intValue truncates, so 1.9 gives MORE_SEVERE and 3 throws IllegalArgumentException.
      return from_int(((Number) value).intValue());
    } else if (value instanceof String) {
      String s = (String) value;
      // Names must match toString exactly, case included; anything else is tried as a number, so
      // "1" gives MORE_SEVERE.
      if (s.equals(MORE_SEVERE.toString())) return MORE_SEVERE;
      if (s.equals(LESS_SEVERE.toString())) return LESS_SEVERE;
      if (s.equals(NO_CHANGE.toString())) return NO_CHANGE;
      // Text that is neither a name nor a number throws NumberFormatException.
      return from_int(Integer.parseInt(s));
    }
    return null;
  }
}
