/*
 * Abstract identifier whose subclasses supply a byte array; containment, layer and a cached
 * integer form are all derived from those bytes. Zero bytes act as wildcards, so trailing zeros
 * mark a higher-level container, and both contains and getLayer read where the zeros sit.
 */
package no.dravivio.im.common;

public abstract class ContainerId
  implements java.io.Serializable, Comparable<Object> {

  public static final int LAYER_TU12 = 1;
  public static final int LAYER_TU3 = 2;
  public static final int LAYER_AU4 = 3;
  public static final int LAYER_AU44c = 4;
  public static final int LAYER_AU42c = 5;
  public static final int LAYER_AU48c = 6;
  public static final int LAYER_AU416c = 7;

  private Integer intValue;

  abstract public byte[] byteValue();

  /**
   * Compares byte by byte and returns true as soon as this id has a zero byte, so a zero matches
   * the rest; bytes 2,3,0 contain 2,3,5 but not 2,4,5. Ids of different lengths are compared only
   * when this one has five bytes and the other starts with 1 (matched from the other's second
   * byte), or this one has six bytes starting with 1 (its bytes from the second on matched against
   * the other's from the first). Any other length mismatch gives false.
   */
  public boolean contains(ContainerId other) {
    boolean rc = false;
    byte[] myBytes = byteValue();
    byte[] otherBytes = other.byteValue();
    if (myBytes.length == otherBytes.length) {
      rc = true;
      for (int i = 0; (i < myBytes.length) && rc; i++) {
        if (0 == myBytes[i]) {
          return true;
        }
        else {
          rc = myBytes[i] == otherBytes[i];
        }
      }
    }
    else if (myBytes.length == 5) { // vc-12 in au4
      if (1 == otherBytes[0]) {
        rc = true;
        for (int i = 0; (i < myBytes.length) && rc; i++) {
          if (0 == myBytes[i]) {
            return true;
          }
          else {
            rc = myBytes[i] == otherBytes[i + 1];
          }
        }
      }
    }
    else if (myBytes.length == 6) {
      if (1 == myBytes[0]) { // au4 in something else
        rc = true;
        for (int i = 1; (i < myBytes.length) && rc; i++) {
          if (0 == myBytes[i]) {
            return true;
          }
          else {
            rc = myBytes[i] == otherBytes[i - 1];
          }
        }
      }
    }
    return rc;
  }

  /**
   * Counts trailing zero bytes: none gives TU12, two TU3, three AU4, four AU44c, and any other
   * count returns 0. For example bytes 1,2,3,0,0 give TU3.
   */
  public int getLayer() {
    byte[] bs = byteValue();
    int trailingZeros = 0;
    for (int i=bs.length-1; i >= 0; i--) {
      if (bs[i] == 0) {
        trailingZeros++;
      }
      else {
        break;
      }
    }
    switch(trailingZeros) {
      case 0:
        return LAYER_TU12;
      case 2:
        return LAYER_TU3;
      case 3:
        return LAYER_AU4;
      case 4:
        return LAYER_AU44c;

    }
    return 0;
  }

  /**
   * Computed on first call and reused afterwards. Each byte but the last is weighted by a power of
   * ten by its position, and 100000 is added for ids shorter than six bytes; bytes 1,2,3,0,0 give
   * 10000+2000+300 = 12300, plus 100000 = 112300.
   */
  Integer integerValue() {
    if (null == intValue) {
      byte[] v = byteValue();
      int n = 0;
      for (int i=0; i<v.length; i++) {
        if (i < (v.length - 1)) {
          n += (v[i] * (int)Math.pow(10, v.length - i - 1));
        }
        else {
          n += v[i];
        }
      }
      if (v.length < 6) {
        n += 100000;
      }

      intValue = new Integer(n);
    }
    return intValue;
  }
}
