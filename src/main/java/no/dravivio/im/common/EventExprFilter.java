/*
 * ExprFilter subclass whose static block registers a value factory with the XML MBean parser, so
 * parsed strings become EventExprFilter instances.
 */
package no.dravivio.im.common;

import java.util.Map;

public class EventExprFilter extends ExprFilter {

  static{
    no.dravivio.il.db.XmlHelper.XmlMBeanParser.addValueFactory(EventExprFilter.class, new EventExprFilterValueFactory());
  }

   public EventExprFilter(){
      super();
   }

   public EventExprFilter(Map map){
      super(map);
   }

  /**
   * Unlike the alarm variant, an empty string still goes through initMap and yields an empty map
   * rather than a null one.
   */
  public static EventExprFilter create(String s) {
    Map map = ExprFilter.initMap(s);
    return new EventExprFilter(map);
  }
}
