package no.dravivio.mgt.funcfac.type;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.funcfac.AbstractMapperFunction;
import no.dravivio.mgt.funcfac.Function;
import no.dravivio.mgt.funcfac.FunctionFactory;
import no.dravivio.mgt.funcfac.FunctionType;

/**
 * Function type whose functions map enum labels or strings to Double values.
 */
public class DoubleTransformer implements FunctionType {
   // Members ---------------------------------------------------------------
   private static final String TYPE_NAME = "DoubleTransformer";


   /**
    * @see no.dravivio.mgt.funcfac.FunctionType#createFunction(java.lang.String,
    *      java.lang.String)
    */
   public Function createFunction(String name, String group) {
      return new DoubleTransformerFunction(name, group);
   }


   /**
    * @see no.dravivio.mgt.funcfac.FunctionType#getTypeName()
    */
   public String getTypeName() {
      return TYPE_NAME;
   }

   // ---------------------------------------------------
   private static class DoubleTransformerFunction extends AbstractMapperFunction {
      // Members ------------------------------------------------------------
      private static final long serialVersionUID = -2505376822777720849L;
      /**
       * Holds a parsed Double, so a malformed default fails when it is set rather than on lookup.
       */
      private Object defaultValue = null;


      /**
       * Create a new function object
       * 
       * @param name The name of this object
       * @param groupName The name of the groupName this function belongs to
       */
      public DoubleTransformerFunction(String name, String groupName) {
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
            try {
               // Only the output is parsed; the input stays the raw string used as the lookup key.
               Object outValue = getOutValue(outValueStr);
               if (outValue != null) {
                  add(inValueStr, outValue);
               }
            } catch (NumberFormatException ne) {
               // The logged text is the input key even though the output string failed to parse.
               FunctionFactory.log.warn("Invalid double value (" + inValueStr + ") in function '"
                     + getFunctionName() + "' input set", ne);
            }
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
         // new Double throws NumberFormatException on bad text and NullPointerException on null,
         // neither caught here.
         this.defaultValue = getOutValue(defaultValueStr);
      }


      private Object getOutValue(String doubleStr) {
         // Never returns null: it either yields a Double or throws, so the null check in
         // addFunctionMap always passes.
         Object outValue = new Double(doubleStr);

         return outValue;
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
         // A null input returns the default at once; without a default it falls through and
         // returns null after logging.
         if (val == null && defaultValue != null) {
            return defaultValue;
         }

         Object outValue = null;
         if (val != null) {
            if (val instanceof AxxEnum) {
               String axxEnumLabel = ((AxxEnum) val).getLabel();
               outValue = get(axxEnumLabel);
            } else {
               outValue = get(val.toString());
            }
         }

         if (outValue == null && defaultValue != null) {
            outValue = defaultValue;
         }

         // Logged for null inputs too, when there is no default to fall back on.
         if (outValue == null) {
            FunctionFactory.log.debug("Value:" + (val == null ? "(null)" : val.toString())
                  + " is out of range in function '" + getFunctionName() + "'s value set");
         }

         return outValue;
      }
   }
}
