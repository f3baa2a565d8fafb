/*
 * Formats a Long receive level in dBm by subtracting 100, so 63 prints "-37 dBm".
 */
package no.dravivio.im.vines.shelf;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class LevelRxFormat extends Format {

  private static final long serialVersionUID = -8065039210160148948L;

  @Override
  public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
    StringBuffer bf = new StringBuffer();
    long input = ((Long) obj).longValue();
    // Inputs below 50 print "<-50 dBm", and 50 itself prints "-50 dBm".
    if(input < 50){
      bf.append("<-50").append(" dBm");
    }else{
      bf.append(input - 100).append(" dBm");
    }
    return bf;
  }

  @Override
  public Object parseObject(String source, ParsePosition pos) {
    return null;
  }

}
