/*
 * Stores a duration as a long count of milliseconds and formats it as days, hours, minutes,
 * seconds and milliseconds. The unit constants are multipliers into milliseconds, used when
 * constructing, adding or reading back values. Per-field visibility settings decide which parts
 * toString prints: a field left as shown-when-needed is forced on when the next larger unit is
 * non-zero, and a non-zero day count forces all of them on. equals and hashCode cover the value,
 * the pattern and every visibility setting.
 */
package no.dravivio.im.common;

/**
 * Tool for creating elapsed timedates
 * value has to be divided with value type to return right value
 */
public class ElapsedTime implements java.io.Serializable, Cloneable {
  /**
   * A count in one of these units times the constant gives milliseconds, so 5 in SECONDS becomes
   * 5000.
   */
  public static final double MICRO_SECONDS = 0.001;
  public static final double MILLI_SECONDS = 1;
  public static final double CENTI_SECONDS = 10;
  public static final double DECI_SECONDS  = 100;
  public static final double SECONDS       = 1000;

  private static final String PATTERN_MILLI  = "d:hh:mm:ss,zzz";
  private static final String PATTERN_SECOND = "d:hh:mm:ss";

  public static final int VISIBLE_NEVER       = 0;
  public static final int VISIBLE_WHEN_NEEDED = 1;
  public static final int VISIBLE_ALWAYS      = 2;

  /**
   * NEVER hides a part, WHEN_NEEDED prints it only when non-zero or when toString promotes it,
   * ALWAYS prints it. Only SHOW_MS has a setter, and SHOW_DAY is used by toString without
   * promotion.
   */
  private int SHOW_DAY  = VISIBLE_WHEN_NEEDED;
  private int SHOW_HOUR = VISIBLE_WHEN_NEEDED;
  private int SHOW_MIN  = VISIBLE_WHEN_NEEDED;
  private int SHOW_SEC  = VISIBLE_ALWAYS;
  private int SHOW_MS   = VISIBLE_ALWAYS;

  private long value = 0;
  /**
   * Switched to the seconds pattern by the SECONDS constructor and compared in equals and
   * hashCode; toString does not read it.
   */
  private String pattern = PATTERN_MILLI;

  public ElapsedTime() {
    this.value = 0;
  }

  /**
   * Object.clone gives a field-by-field copy; every field is a primitive or a String, so the copy
   * shares nothing mutable.
   */
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException cnse) {
      throw new UnsupportedOperationException("The ElapsedTime should be clonable!");
    }
  }

  public ElapsedTime(Long lo) {
    this.value=lo.longValue();
  }

  /**
   * Converts lo from the given unit to milliseconds, truncating toward zero: 3 in DECI_SECONDS
   * gives 300, and 1500 in MICRO_SECONDS gives 1. With SECONDS the millisecond part is hidden in
   * toString.
   */
  public ElapsedTime(Long lo, double valueType) {
    value=lo.longValue();
    if(valueType!=MILLI_SECONDS){
      value=(long)(value*valueType);
    }
    if(valueType==SECONDS){
      pattern=PATTERN_SECOND;
      SHOW_MS=VISIBLE_NEVER;
    }
  }

  public long getValue(){
    return value;
  }

  public void setShowMs(int visibility) {
    SHOW_MS = visibility;
  }

  /**
   * Integer division of the stored milliseconds, so getValue(1000) on 2500 returns 2; a valueType
   * of 0 throws ArithmeticException.
   */
  public long getValue(long valueType){
    return value/valueType;
  }

  /**
   * The increment is converted to milliseconds and truncated, so add(SECONDS, 2) adds 2000.
   */
  public void add(double valueType, long incValue){
    long toInc=(long)(valueType*incValue);
    value=value+toInc;
  }

  /**
   * Splits the value into days, hours, minutes, seconds and leftover milliseconds by successive
   * division. For example 90061001 gives one of each unit and prints as 1 days 01h:01m:01,001s,
   * while 5000 prints as 05,000s.
   */
  public String toString() {
    int showHour = SHOW_HOUR;
    int showMin = SHOW_MIN;
    int showSec = SHOW_SEC;
    int showMs = SHOW_MS;

    long milli = value;
    long day = milli / (3600 * 24 * 1000);
    milli -= (day * 3600 * 24 * 1000);
    long hour = milli / (3600 * 1000);
    milli -= (hour * 3600 * 1000);
    long minute = milli / (60 * 1000);
    milli -= (minute * 60 * 1000);
    long second = milli / 1000;
    milli -= (second * 1000);

    // Force the changes according to the priority
    if( showHour==VISIBLE_WHEN_NEEDED ){
      showHour = (day > 0) ? VISIBLE_ALWAYS : VISIBLE_WHEN_NEEDED;

      if( showHour==VISIBLE_ALWAYS ){
        showMin = (showMin==VISIBLE_WHEN_NEEDED) ? VISIBLE_ALWAYS : showMin;
        showSec = (showSec==VISIBLE_WHEN_NEEDED) ? VISIBLE_ALWAYS : showSec;
        showMs  = (showMs ==VISIBLE_WHEN_NEEDED) ? VISIBLE_ALWAYS : showMs ;
      }
    }

    // Minutes are forced on when hours are non-zero even if the minute count is 0, so 3600000
    // prints as 01h:00m:00,000s.
    if( showMin==VISIBLE_WHEN_NEEDED ){
      showMin = (hour > 0) ? VISIBLE_ALWAYS : VISIBLE_WHEN_NEEDED;

      if( showHour==VISIBLE_ALWAYS ){
        showSec = (showSec==VISIBLE_WHEN_NEEDED) ? VISIBLE_ALWAYS : showSec;
        showMs  = (showMs ==VISIBLE_WHEN_NEEDED) ? VISIBLE_ALWAYS : showMs ;
      }
    }

    if( showSec==VISIBLE_WHEN_NEEDED ){
      showSec = (minute > 0) ? VISIBLE_ALWAYS : VISIBLE_WHEN_NEEDED;

      if( showHour==VISIBLE_ALWAYS ){
        showMs  = (showMs ==VISIBLE_WHEN_NEEDED) ? VISIBLE_ALWAYS : showMs ;
      }
    }

    if( showMs==VISIBLE_WHEN_NEEDED ){
      showMs = (second > 0) ? VISIBLE_ALWAYS : VISIBLE_WHEN_NEEDED;
    }

    StringBuffer buffer = new StringBuffer();

    // Days are printed without padding and with their own separator, while hours and minutes are
    // padded to two digits.
    buffer.append( defaultOutput(SHOW_DAY,  day,    " days ", false) );
    buffer.append( defaultOutput(showHour,  hour,   "h:",     true)  );
    buffer.append( defaultOutput(showMin,   minute, "m:",     true)  );
    buffer.append( millisOutput (showSec, showMs,   second, milli)   );

    return buffer.toString();
  }

  /**
   * WHEN_NEEDED prints nothing for 0 and otherwise falls through to the ALWAYS case. With prepend,
   * values below 10 get one leading zero, so 7 with unit h: gives 07h:, and an unknown rule prints
   * nothing.
   */
  public String defaultOutput(int rule, long value, String unit, boolean prepend) {
    switch(rule){
      case VISIBLE_NEVER:
        return "";
      case VISIBLE_WHEN_NEEDED:
        if(value==0) return "";
        // falls through
      case VISIBLE_ALWAYS:
        return (prepend && value<10) ? ("0"+value+unit) : (""+value+unit);
    }
    return "";
  }

  /**
   * Seconds are padded to two digits and milliseconds to three after a comma, so 5 and 42 give
   * 05,042s. The trailing s is added even when both rules hide their parts, giving just s.
   */
  public String millisOutput(int sRule, int msRule, long s, long ms) {
    String retval = "";

    if( sRule==VISIBLE_ALWAYS ||
      (sRule==VISIBLE_WHEN_NEEDED && s !=0) ){
      if(s<10){
        retval="0";
      }

      retval = retval +s;
     }

    if( msRule==VISIBLE_ALWAYS ||
      (msRule==VISIBLE_WHEN_NEEDED && ms!=0) ){
      retval = retval + ",";

      if(ms<100){
        retval = retval + "0";
      }

      if(ms<10){
        retval = retval + "0";
      }

      retval = retval + ms;
    }

    return retval + "s";
  }

  /**
   * Two instances with the same duration but different visibility settings or pattern are not
   * equal; hashCode mixes the same fields so the two stay consistent.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ElapsedTime)) return false;

    final ElapsedTime that = (ElapsedTime) o;

    if (SHOW_DAY != that.SHOW_DAY) return false;
    if (SHOW_HOUR != that.SHOW_HOUR) return false;
    if (SHOW_MIN != that.SHOW_MIN) return false;
    if (SHOW_MS != that.SHOW_MS) return false;
    if (SHOW_SEC != that.SHOW_SEC) return false;
    if (value != that.value) return false;
    if (!pattern.equals(that.pattern)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result;
    result = SHOW_DAY;
    result = 31 * result + SHOW_HOUR;
    result = 31 * result + SHOW_MIN;
    result = 31 * result + SHOW_SEC;
    result = 31 * result + SHOW_MS;
    result = 31 * result + (int) (value ^ (value >>> 32));
    result = 31 * result + pattern.hashCode();
    return result;
  }
}
