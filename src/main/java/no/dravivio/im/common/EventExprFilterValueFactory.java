/*
 * Adapter that lets the XML MBean parser turn a string value into an EventExprFilter.
 */
package no.dravivio.im.common;

class EventExprFilterValueFactory implements no.dravivio.il.db.XmlHelper.XmlMBeanParser.ValueFactory{

  public Object createValue(String strval) {
    return EventExprFilter.create(strval);
  }
}
