/*
 * Adapter that lets the XML MBean parser turn a string value into an AlarmExprFilter.
 */
package no.dravivio.im.common;

class AlarmExprFilterValueFactory implements no.dravivio.il.db.XmlHelper.XmlMBeanParser.ValueFactory{

  public Object createValue(String strval) {
    return AlarmExprFilter.create(strval);
  }
}
