package no.dravivio.mgt.funcfac.type;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.funcfac.AbstractMapperFunction;
import no.dravivio.mgt.funcfac.Function;
import no.dravivio.mgt.funcfac.FunctionFactory;
import no.dravivio.mgt.funcfac.FunctionType;

/**
 * Function type whose functions map enum labels or strings to strings unchanged.
 */
public class StringTransformer implements FunctionType {
   // Members ---------------------------------------------------------------
   private static final String TYPE_NAME = "StringTransformer";


   /**
    * @see no.dravivio.mgt.funcfac.FunctionType#createFunction(java.lang.String,
    *      java.lang.String)
    */
   public Function createFunction(String name, String group) {
      return new StringTransformerFunction(name, group);
   }


   /**
    * @see no.dravivio.mgt.funcfac.FunctionType#getTypeName()
    */
   public String getTypeName() {
      return TYPE_NAME;
   }

   // ---------------------------------------------------
   private static class StringTransformerFunction extends AbstractMapperFunction {
      // Members ------------------------------------------------------------
      private static final long serialVersionUID = -1856896085774969886L;
      /**
       * Returned as-is, so the default needs no conversion and never fails when set.
       */
      private String defaultString = null;


      /**
       * Create a new function object
       * 
       * @param name The name of this object
       * @param groupName The name of the groupName this function belongs to
       */
      public StringTransformerFunction(String name, String groupName) {
         super(name, groupName);
      }


      /**
       * Add a single map
       * 
       * @param inValueStr The value object which will identify this value pair
       * @param outValueStr The value to out from this function.
       * @see no.dravivio.mgt.funcfac.Function#addFunctionMap(java.lang.String,
       *      java.lang.String)
       */
      @Override
      public void addFunctionMap(String inValueStr, String outValueStr) {
         if (inValueStr != null && outValueStr != null) {
            // Pairs with a null side are logged and dropped, so a stored value is never null.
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
         if (val == null && defaultString != null) {
            // Returns the default for null input without logging; with no default, null input
            // falls through and is logged below.
            return defaultString;
         }

         String outValue = null;
         if (val != null) {
            String inValue = null;
            if (val instanceof AxxEnum) {
               inValue = ((AxxEnum) val).getLabel();
            } else {
               inValue = val.toString();
            }

            if (inValue != null) {
               // The cast holds because only strings are added through addFunctionMap.
               outValue = (String) get(inValue);
            } else {
               FunctionFactory.log.debug("toString() returned null in function "
                     + getFunctionName());
            }

         } else {
            FunctionFactory.log.debug("Received a null value in function " + getFunctionName());
         }

         if (outValue == null && defaultString != null) {
            outValue = defaultString;
         }

         // Out-of-range is logged only for non-null input; null input was already logged above.
         if (outValue == null && val != null) {
            FunctionFactory.log.debug("Value:" + val + " is out of range in function '"
                  + getFunctionName() + "'s value set");
         }

         return outValue;
      }
   }
}
