package no.dravivio.mgt.notification;

import java.io.Serializable;

import no.dravivio.common.Convertable;

/**
 * Severity is a class that gives severity values in the SNMP like way : Critical, Major, Minor, Warning, Cleared,
 * Indeterminate.
 */
public class Severity implements Comparable, Convertable, Serializable {
  static final long serialVersionUID = 2839726776641469489L;

  private int value;

  /**
   * Clear severity value.
   */
  public static final int _SEVERITY_CLEARED = 5;

  /**
   * Clear severity value.
   */
  public static final Severity SEVERITY_CLEARED = new Severity(_SEVERITY_CLEARED);

  /**
   * Warning severity value.
   */
  public static final int _SEVERITY_WARNING = 4;

  /**
   * Warning severity value.
   */
  public static final Severity SEVERITY_WARNING = new Severity(_SEVERITY_WARNING);

  /**
   * Minor severity value.
   */
  public static final int _SEVERITY_MINOR = 3;

  /**
   * Minor severity value.
   */
  public static final Severity SEVERITY_MINOR = new Severity(_SEVERITY_MINOR);

  /**
   * Major severity value.
   */
  public static final int _SEVERITY_MAJOR = 2;

  /**
   * Major severity value.
   */
  public static final Severity SEVERITY_MAJOR = new Severity(_SEVERITY_MAJOR);

  /**
   * Critical severity value.
   */
  public static final int _SEVERITY_CRITICAL = 1;

  /**
   * Critical severity value.
   */
  public static final Severity SEVERITY_CRITICAL = new Severity(_SEVERITY_CRITICAL);

  /**
   * Indeterminate severity value.
   */
  public static final int _SEVERITY_INDETERMINATE = 0;

  /**
   * Indeterminate severity value.
   */
  public static final Severity SEVERITY_INDETERMINATE = new Severity(_SEVERITY_INDETERMINATE);

  /**
   * Unknown severity value.
   */
  public static final int _SEVERITY_UKNOWN = -1;

  /**
   * Unknown severity value.
   */
  public static final Severity SEVERITY_UNKNOWN = new Severity(_SEVERITY_UKNOWN);

  /**
   * Creates String containing Severity value.
   */
  public String toString(){
    // The default case covers -1 and any other value with no case of its own.
    switch(value){
    case _SEVERITY_INDETERMINATE:
      return "Indeterminate";
    case _SEVERITY_CRITICAL:
      return "Critical";
    case _SEVERITY_MAJOR:
      return "Major";
    case _SEVERITY_MINOR:
      return "Minor";
    case _SEVERITY_WARNING:
      return "Warning";
    case _SEVERITY_CLEARED:
      return "Cleared";
    default:
      return "Unknown";
    }
  }

  public int hashCode(){
    // Matches equals, which also compares only value.
    return value;
  }

  /**
   * Compares current Severity object with specified Object.
   *
   * @param obj object to be compared
   * @return <code>-1</code> if current Severity has a higher value (is less severe), <code>0</code> if both are
   * equal and <code>1</code> if current Severity has a lower value (is more severe) than specified Object. If
   * specified Object is not an instance of Severity then the return value is unspecified.
   */
  public int compareTo(Object obj) {
    // The order is reversed: lower values are more severe and sort higher, except INDETERMINATE
    // (0) and UNKNOWN (-1), which sort above CRITICAL.
    Severity sev = (Severity) obj;
    // Example: comparing CRITICAL (1) with MINOR (3) returns 1.
    if(value > sev.value()) return -1;
    if(value < sev.value()) return 1;
    return 0;
  }


  /**
   * Always returns one of the shared constants. Values other than -1 to 5 throw.
   */
  public static Severity from_int(int value) {
    switch(value){
    case _SEVERITY_INDETERMINATE:
      return SEVERITY_INDETERMINATE;
    case _SEVERITY_CRITICAL:
      return SEVERITY_CRITICAL;
    case _SEVERITY_MAJOR:
      return SEVERITY_MAJOR;
    case _SEVERITY_MINOR:
      return SEVERITY_MINOR;
    case _SEVERITY_WARNING:
      return SEVERITY_WARNING;
    case _SEVERITY_CLEARED:
      return SEVERITY_CLEARED;
    case _SEVERITY_UKNOWN:
      return SEVERITY_UNKNOWN;
    default:
      throw new IllegalArgumentException("Severity with value:" + value + " not defined");
    }
  }


  public int value() {
    return (this.value);
  }

  public boolean equals(Object obj) {
    if(obj instanceof Severity){
      return value == ((Severity) obj).value;
    }
    return false;
  }

  /**
   * The constructor is private, so the only instances are the seven constants and deserialized
   * copies; equals compares values instead of references for that reason.
   */
  private Severity(int value) {
    this.value = value;
  }

  public Object createValue(Object value) {
    // A Number is converted with from_int and throws if its value is undefined; a String that does
    // not match gives UNKNOWN; any other type gives null.
    if(value instanceof Number){
      int sev = ((Number) value).intValue();
      return Severity.from_int(sev);
    } else if(value instanceof String){
      String s = (String) value;
      if(s.equals("Cleared")) return SEVERITY_CLEARED;
      if(s.equals("Warning")) return SEVERITY_WARNING;
      if(s.equals("Minor")) return SEVERITY_MINOR;
      if(s.equals("Major")) return SEVERITY_MAJOR;
      if(s.equals("Critical")) return SEVERITY_CRITICAL;
      if(s.equals("Indeterminate")) return SEVERITY_INDETERMINATE;
      return SEVERITY_UNKNOWN;
    } else{
      return null;
    }
  }

}
