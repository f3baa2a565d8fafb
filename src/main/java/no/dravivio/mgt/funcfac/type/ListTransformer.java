package no.dravivio.mgt.funcfac.type;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.funcfac.AbstractMapperFunction;
import no.dravivio.mgt.funcfac.Function;
import no.dravivio.mgt.funcfac.FunctionFactory;
import no.dravivio.mgt.funcfac.FunctionType;

/**
 * Performs transformations from a single value to a list of values.
 */
public class ListTransformer implements FunctionType {
   // Members ---------------------------------------------------------------
   private static final String TYPE_NAME = "ListTransformer";


   /**
    * @see no.dravivio.mgt.funcfac.FunctionType#createFunction(java.lang.String,
    *      java.lang.String)
    */
   public Function createFunction(String name, String group) {
      // Each call builds a new, empty function; pairs and default must be added to it afterwards.
      return new ListTransformerFunction(name, group);
   }


   /**
    * @see no.dravivio.mgt.funcfac.FunctionType#getTypeName()
    */
   public String getTypeName() {
      return TYPE_NAME;
   }

   // ---------------------------------------------------
   private static class ListTransformerFunction extends AbstractMapperFunction {
      // Members ------------------------------------------------------------
      private static final long serialVersionUID = -2469920290412516615L;
      /**
       * Kept as the raw comma-separated string and split on each use, so every call returns a new
       * array.
       */
      private String defaultString = null;


      /**
       * Create a new function object
       * 
       * @param name The name of this object
       * @param groupName The name of the groupName this function belongs to
       */
      public ListTransformerFunction(String name, String groupName) {
         super(name, groupName);
      }


      /**
       * Add a single map
       * 
       * @param inValueStr The value object which will identify this value pair
       * @param outValueStr The value set to transform to
       * @see no.dravivio.mgt.funcfac.Function#addFunctionMap(java.lang.String,
       *      java.lang.String)
       */
      @Override
      public void addFunctionMap(String inValueStr, String outValueStr) {
         if (inValueStr != null && outValueStr != null) {
            // The output is stored unsplit; splitting happens in transform, so format errors never
            // show here.
            add(inValueStr, outValueStr);
         } else {
            FunctionFactory.log.warn("Values are missing in function '" + getFunctionName()
                  + "' value set");
         }
      }


      /**
       * 
       * @param defaultValueStr Set the default value and perform appropriate conversion
       * @see no.dravivio.mgt.funcfac.Function#setDefaultValue(java.lang.String)
       */
      @Override
      public void setDefaultValue(String defaultValueStr) {
         this.defaultString = defaultValueStr;
      }


      /**
       * Transforms the input value to the matching output value
       * 
       * @param val The input value
       * @return Returns the output value, or the default value if the input value wasn't found.
       * 
       * @see no.dravivio.mgt.funcfac.Function#transform(java.lang.Object)
       */
      public Object transform(Object val) {
         // A null input with a default returns the split default, for example "a,b" gives
         // {"a","b"}.
         if (val == null && defaultString != null) {
            return getArray(defaultString);
         }

         Object outValue = null;
         if (val != null) {
            String inValue = null;
            if (val instanceof AxxEnum) {
               inValue = ((AxxEnum) val).getLabel();
            } else {
               inValue = val.toString();
            }

            if (inValue != null) {
               outValue = get(inValue);
            } else {
               FunctionFactory.log.debug("toString() returned null in function "
                     + getFunctionName());
            }

         } else {
            FunctionFactory.log.debug("Received a null value in function " + getFunctionName());
         }

         // Stored values are strings, so the cast holds for pairs added through addFunctionMap.
         if (outValue != null) {
            outValue = getArray((String) outValue);
         }

         if (outValue == null && defaultString != null) {
            outValue = getArray(defaultString);
         }

         if (outValue == null && val != null) {
            FunctionFactory.log.debug("Value:" + val + " is out of range in function '"
                  + getFunctionName() + "'s value set");
         }

         return outValue;
      }


      /**
       * StringTokenizer skips empty tokens, so "a,,b" gives {"a","b"} and "" gives an empty array,
       * not null.
       */
      private String[] getArray(String s) {
         StringTokenizer st = new StringTokenizer(s, ",");
         List<String> l = new ArrayList<String>(10);
         while (st.hasMoreTokens()) {
            l.add(st.nextToken());
         }

         return l.toArray(new String[l.size()]);
      }
   }
}
