package no.dravivio.mgt.funcfac.type;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.funcfac.AbstractMapperFunction;
import no.dravivio.mgt.funcfac.Function;
import no.dravivio.mgt.funcfac.FunctionFactory;
import no.dravivio.mgt.funcfac.FunctionType;

/**
 * Function type whose functions map labels to Boolean values; mapped strings are turned into
 * Boolean only when a lookup succeeds.
 */
public class BooleanTransformer implements FunctionType {
   // Members ---------------------------------------------------------------
   private static final String TYPE_NAME = "BooleanTransformer";


   /**
    * @see no.dravivio.mgt.funcfac.FunctionType#getTypeName()
    */
   public String getTypeName() {
      return TYPE_NAME;
   }


   /**
    * @see no.dravivio.mgt.funcfac.FunctionType#createFunction(java.lang.String,
    *      java.lang.String)
    */
   public Function createFunction(String name, String group) {
      return new BooleanTransformerFunction(name, group);
   }

   // ---------------------------------------------------
   private static class BooleanTransformerFunction extends AbstractMapperFunction {
      // Members ------------------------------------------------------------
      private static final long serialVersionUID = 3851712712173957811L;
      /**
       * Kept as the raw string and converted on each use, so any text is accepted here and read as
       * true or false later.
       */
      private String defaultString = null;


      /**
       * Create a new function object
       * 
       * @param name The name of this object
       * @param groupName The name of the groupName this function belongs to
       */
      public BooleanTransformerFunction(String name, String groupName) {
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
         // A pair with either side null is logged and dropped, so it never reaches the map.
         if (inValueStr != null && outValueStr != null) {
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
         // A null input with a default set short-cuts to the default and skips the debug logging
         // below.
         if (val == null && defaultString != null) {
            return getBoolean(defaultString);
         }

         Object outValue = null;
         if (val != null) {
            String inValue = null;
            // Enum values are looked up by label, any other object by its toString() text.
            if (val instanceof AxxEnum) {
               inValue = ((AxxEnum) val).getLabel();
            } else {
               inValue = val.toString();
            }

            if (inValue != null) {
               outValue = get(inValue);
               if (outValue != null) {
                  // Stored values are strings, so the cast holds for every pair added through
                  // addFunctionMap.
                  outValue = getBoolean((String) outValue);
               }
            } else {
               FunctionFactory.log.debug("toString() returned null in function "
                     + getFunctionName());
            }

         } else {
            FunctionFactory.log.debug("Received a null value in function " + getFunctionName());
         }

         if (outValue == null && defaultString != null) {
            outValue = getBoolean(defaultString);
         }

         // Logged only for a non-null input, since a null input was already reported above.
         if (outValue == null && val != null) {
            FunctionFactory.log.debug("Value:" + val + " is out of range in function '"
                  + getFunctionName() + "'s value set");
         }

         return outValue;
      }


      /**
       * Only the exact text "true" gives TRUE; anything else, including "TRUE" or "yes", gives
       * FALSE, so a mapped entry never yields null.
       */
      private Boolean getBoolean(String s) {
         if (s.equals(Boolean.TRUE.toString())) {
            return Boolean.TRUE;
         } else {
            return Boolean.FALSE;
         }
      }
   }
}
