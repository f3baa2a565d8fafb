/*
 * Thin subclass that passes each constructor argument unchanged to the ByteArray value type of the
 * common package.
 */
package no.dravivio.im.common;

public class ByteArray extends no.dravivio.common.val.ByteArray {
  private static final long serialVersionUID = 1;

  public ByteArray() {
  }
  public ByteArray(byte[] v) {
    super(v);
  }
  public ByteArray(String s) {
    super(s);
  }
}
