/*
 * Holds a filter as a map from attribute name to a list of operands and operator strings, and
 * converts it three ways: to a condition expression, to a serialized string, and back from that
 * string. toString writes each entry as the name followed by FILTER[...] with typed items such as
 * Integer[5] or OP[>], with ## between entries. initMap and createFilterArray parse that form back
 * into a map, with createObject building each typed value. createExpression walks the same lists,
 * treating operator strings as modifiers for the value that follows.
 */
package no.dravivio.im.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import no.dravivio.common.OrderedMap;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.Duration;

public class ExprFilter implements java.io.Serializable {
  static final long serialVersionUID = 7341133015551329664L;

  /**
   * Values are cast to ArrayList by both createExpression and toString, so every value must be
   * one. A null map gives an empty expression and an empty toString.
   */
  private Map           map              = null;
  public static final String NO_FILTER_ITEM   = "No filter";
  public static final String FILTER_BRACKET    = "FILTER[";
  /**
   * initMap passes this to StringTokenizer, which treats each # on its own as a delimiter, so a
   * single # also splits entries.
   */
  public static final String ITEM_DELIM        = "##";



   public ExprFilter(){}

   public ExprFilter(Map map){
      this.map = map;
   }

   public void setFilter(Map map){
    this.map = map;
   }

   public Map getFilter() {
     return map;
   }

  public String getExprString() {
    if (map == null)
      return "";

    return createExpression(map);
  }

  /**
   * Builds one parenthesized group per non-empty list, joined by AND. Inside a group, >, <, >=, <=
   * and ! set the operator for the next value, OR and AND are copied as connectors, and any other
   * String becomes a quoted value. For example severity with [3, OR, >, 5] gives (severity = 3 OR
   * severity > 5).
   */
  private String createExpression(Map values) {
    String op, val;
    StringBuffer expression=new StringBuffer();
    Iterator i = values.keySet().iterator();

    while(i.hasNext()){
      String key = (String) i.next();
      // These keys are still written by toString; only the expression leaves them out.
      if(!"filterType".equals(key) && !"expression".equals(key)){//Skip meta data
        ArrayList v = (ArrayList)values.get(key);
        if(v != null && v.size() > 0){
          if(expression.length() > 0)
            expression.append(" AND ");

          expression.append("(");
          op = "=";
          val = null;
          Iterator j = v.iterator();
          while(j.hasNext()){
            Object element = j.next();
            if(element instanceof String){
              String s = (String) element;
              if(">".equals(s) || "<".equals(s) || ">=".equals(s) || "<=".equals(s)){
                op = s;
              }else if("!".equals(s)){
                op = "!=";
              }else if("OR".equals(s)){
                expression.append(" OR ");
              }else if("AND".equals(s)){
                expression.append(" AND ");
              }else{
                // Single quotes inside the value are doubled so the literal stays intact, e.g.
                // it's becomes 'it''s'.
                val = "'"+s.replace("'", "''")+"'";
              }
            }else if(element instanceof java.util.Date){
              val = ""+((java.util.Date)element).getTime();
            }else if(element instanceof Duration){
              val = ""+((Duration)element).longValue();
            }else if(element instanceof no.dravivio.common.val.AxxEnum){
              val = ""+((no.dravivio.common.val.AxxEnum)element).value();
            }else if(element instanceof no.dravivio.common.val.AxxStringEnum){
              val = "'"+((no.dravivio.common.val.AxxStringEnum)element).value()+"'";
            }else if(element instanceof MOID){
              val = "'"+((MOID)element).toString()+"'";
            }else if(element instanceof Integer || element instanceof Long){
              val = ""+element;
            }
            // Elements of any other type leave val null and are dropped; op is reset after each
            // written value, so an operator applies to one value only.
            if(val != null){
              expression.append(key);
              expression.append(" ");
              expression.append(op);
              expression.append(" ");
              expression.append(val);
              val = null;
              op = "=";
            }
          }
          expression.append(")");
        }
      }
    }
    return expression.toString();
  }

  /**
   * Writes each entry as the key followed by FILTER[items], so severity with [3, >] gives
   * severityFILTER[Integer[3],OP[>]]. A null list value throws NullPointerException in
   * createFilterString.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    if (map != null) {
      Iterator iter = map.keySet().iterator();
      while (iter.hasNext()) {
        Object key = iter.next();
        // Key has to be a String
        ArrayList value = (ArrayList) map.get(key);
        buffer.append(key.toString());
        buffer.append(createFilterString(value));
        if (iter.hasNext())
          buffer.append(ITEM_DELIM);
      }
    }
    return buffer.toString();
  }

  /**
   * Parses the toString form back into an OrderedMap. Tokens without FILTER[ are skipped, and the
   * text before FILTER[ becomes the key.
   */
  public static Map initMap(String str) {
    OrderedMap map = new OrderedMap();
    StringTokenizer tokenizer = new StringTokenizer(str, ITEM_DELIM);
    while (tokenizer.hasMoreTokens()) {
      String keyValue;
      String token = tokenizer.nextToken();
      int pos = token.indexOf(FILTER_BRACKET);
      if (pos != -1) {
        keyValue = token.substring(0, pos);
        ArrayList filterArray = createFilterArray(token.substring(pos));
        map.put(keyValue, filterArray);
      }
    }
    return map;
  }

  /**
   * Strips the FILTER[ prefix and the last character, then tokenizes on commas, quotes and
   * brackets with the delimiters returned as tokens. The first token of an item is its type tag
   * and the tokens up to the next top-level comma form its data, so FILTER[Integer[3],OP[>]] gives
   * [3, >]. Quote tokens are dropped but toggle a mode in which brackets and commas are kept as
   * data. A string without the prefix returns null.
   */
  private static ArrayList createFilterArray(String filterString) {
    ArrayList filter = null;
    if (filterString.startsWith(FILTER_BRACKET)) {
      filter = new ArrayList();
      filterString = filterString.substring(FILTER_BRACKET.length(),
                                            filterString.length() - 1);
      StringTokenizer st = new StringTokenizer(filterString, ",'[]", true);
      boolean insideFnutt     = false;
      boolean insideBracket   = false;
      StringBuffer data       = new StringBuffer();
      String type = null;
      Object o;
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        if ("'".equals(token)) {
          insideFnutt = !insideFnutt;
          continue;
        }

        if ("[".equals(token) && !insideFnutt) {
          insideBracket = true;
          continue;
        }

        if ("]".equals(token) && !insideFnutt) {
          insideBracket = false;
          continue;
        }
        // Commas inside brackets stay in the data, which lets AxxEnum[id,value] carry two fields;
        // a top-level comma closes the item, and items whose tag createObject does not know are
        // dropped.
        if (",".equals(token) && !insideFnutt && !insideBracket) {
          if (type != null) {
            if ( (o = createObject(type, data.toString())) != null)
              filter.add(o);
          }
          type = null;
          data = new StringBuffer();
          continue;
        }

        if (type == null) {
          type = token;
          continue;
        }

        data.append(token);
      }
      // The last item has no trailing comma, so it is built after the loop. With an empty body
      // type is still null, createObject returns null and nothing is added.
      if ( (o = createObject(type, data.toString())) != null)
        filter.add(o);
    }

    return filter;
  }

  /**
   * Numeric tags parse the data and throw NumberFormatException on bad text; an unknown or null
   * tag returns null.
   */
  private static Object createObject(String type, String data) {
    if ("MOID".equals(type))
      return MOID.createMOID("MOID[" + data + "]");

    if ("Date".equals(type)){
      long l = Long.parseLong(data);
      return new java.util.Date(l);
    }

    if ("Duration".equals(type)) {
      long l = Long.parseLong(data);
      return new no.dravivio.mgt.notification.Duration(l);
    }

    if ("OP".equals(type))
      return data;

    if ("Integer".equals(type))
      return new Integer(data);

    if ("Long".equals(type))
      return new Long(data);

    // The data is the constraint id and value split at the first comma, as createFilterString
    // writes them; data without a comma makes substring throw StringIndexOutOfBoundsException.
    if ("AxxEnum".equals(type)) {
      int idx=data.indexOf(",");
      String consId=data.substring(0, idx);
      data=data.substring(idx+1);
      return new no.dravivio.common.val.AxxEnum(Integer.parseInt(data), consId);
    }

    if ("AxxStringEnum".equals(type)) {
      int idx=data.indexOf(",");
      String consId=data.substring(0, idx);
      data=data.substring(idx+1);
      return new no.dravivio.common.val.AxxStringEnum(data, consId);
    }

    return null;
  }

  /**
   * Writes each element as Tag[value], using the tags createObject reads. Strings go under OP, and
   * createObject returns OP data as a plain String, so strings come back unchanged.
   */
  private String createFilterString(ArrayList filterData) {
    StringBuffer filterString = new StringBuffer(FILTER_BRACKET);
    String val = "";
    Iterator i = filterData.iterator();
    while(i.hasNext()){
      Object element = i.next();
      if(element instanceof String){
        val = "OP["+element.toString()+"]";
      }else if(element instanceof Date){
        val = "Date["+((Date)element).getTime()+"]";
      }else if(element instanceof Duration){
        val = "Duration["+((Duration)element).longValue()+"]";
      }else if(element instanceof no.dravivio.common.val.AxxEnum){
        val = "AxxEnum[" + ((no.dravivio.common.val.AxxEnum) element).getConstraintId()
              + "," +((no.dravivio.common.val.AxxEnum)element).value()+"]";
      }else if(element instanceof no.dravivio.common.val.AxxStringEnum){
        val = "AxxStringEnum[" + ((no.dravivio.common.val.AxxStringEnum) element).getConstraintId()
              + "," +((no.dravivio.common.val.AxxStringEnum)element).value()+"]";
      }else if(element instanceof MOID){
        val = ((MOID)element).toString();
      }else if(element instanceof Integer || element instanceof Long){
        // getSimpleName yields Integer or Long, the same tags createObject parses.
        val = element.getClass().getSimpleName()+"["+element+"]";
      }

      filterString.append(val);
      if(i.hasNext()){
        filterString.append(",");
      }
    }
    filterString.append("]");

    return filterString.toString();
  }
}
