/*
 * Subclass of ExprFilter whose static block registers a value factory with the XML MBean parser,
 * so string values read there become AlarmExprFilter instances through create.
 */
package no.dravivio.im.common;

import java.util.Map;

public class AlarmExprFilter extends ExprFilter {

  static{
    no.dravivio.il.db.XmlHelper.XmlMBeanParser.addValueFactory(AlarmExprFilter.class, new AlarmExprFilterValueFactory());
  }

   public AlarmExprFilter(){
      super();
   }

   public AlarmExprFilter(Map map){
      super(map);
   }

   public static AlarmExprFilter create(String s) {
    // An empty string gives a filter with a null map, whose getExprString returns an empty string.
    if(s.length() == 0) return new AlarmExprFilter();
    Map map = ExprFilter.initMap(s);
    return new AlarmExprFilter(map);
  }
}
