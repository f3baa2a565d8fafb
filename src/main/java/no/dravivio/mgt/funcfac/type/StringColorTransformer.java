package no.dravivio.mgt.funcfac.type;

import java.awt.Color;
import java.util.StringTokenizer;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.funcfac.AbstractMapperFunction;
import no.dravivio.mgt.funcfac.CompositeColor;
import no.dravivio.mgt.funcfac.Function;
import no.dravivio.mgt.funcfac.FunctionFactory;
import no.dravivio.mgt.funcfac.FunctionType;
import no.dravivio.mgt.notification.Severity;

/**
 * Like ColorTransformer, but every input key is kept as a plain string, Severity included.
 */
public class StringColorTransformer implements FunctionType {
   // Members ---------------------------------------------------------------
   private static final String TYPE_NAME = "StringColorTransformer";


   /**
    * @see no.dravivio.mgt.funcfac.FunctionType#createFunction(java.lang.String,
    *      java.lang.String)
    */
   public Function createFunction(String name, String group) {
      return new StringColorTransformerFunction(name, group);
   }


   /**
    * @see no.dravivio.mgt.funcfac.FunctionType#getTypeName()
    */
   public String getTypeName() {
      return TYPE_NAME;
   }

   // ---------------------------------------------------
   private static class StringColorTransformerFunction extends AbstractMapperFunction {
      // Members ------------------------------------------------------------
      private static final long serialVersionUID = -1793609792512890087L;
      /**
       * Holds a parsed Color or CompositeColor; a bad default fails when it is set.
       */
      private Object defaultColor = null;


      /**
       * Create a new function object
       * 
       * @param name The name of this object
       * @param groupName The name of the groupName this function belongs to
       */
      public StringColorTransformerFunction(String name, String groupName) {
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
               // getColor never returns null, so the warning branch below is not reached through
               // this path.
               Object outValue = getColor(outValueStr);
               if (outValue != null) {
                  add(inValueStr, outValue);
               } else {
                  FunctionFactory.log.warn("No out-value found for " + outValueStr + " for "
                        + getFunctionName());
               }
            } catch (NumberFormatException ne) {
               // The logged text is the input key even though the color string failed to parse.
               FunctionFactory.log.warn("Invalid color value (" + inValueStr + ") in function '"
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
         this.defaultColor = getColor(defaultValueStr);
      }


      private Object getColor(String colorStr) {
         Object outValue = null;

         // "r,g,b;r,g,b" gives background then foreground; a missing part after ';' throws
         // NoSuchElementException, not caught in addFunctionMap.
         if (colorStr.indexOf(';') != -1) { // color_background;color_foreground
            // Composite color
            StringTokenizer st = new StringTokenizer(colorStr, ";");
            String background = st.nextToken(); // background
            String foreground = st.nextToken(); // foreground

            outValue = new CompositeColor(createColor(background), createColor(foreground));

         } else if (colorStr.indexOf(',') == -1) { // Simple color created using an integer
            // A single integer is packed RGB, for example 255 gives pure blue, always opaque.
            int outValueInt = Integer.parseInt(colorStr);
            outValue = new Color(outValueInt);
         } else { // Single color: red,green,blue[,alpha], integers between 0
            // and 255
            outValue = createColor(colorStr);
         }

         return outValue;
      }


      /**
       * Needs at least three integers; an optional fourth is alpha, and values outside 0 to 255
       * make Color throw IllegalArgumentException.
       */
      private Color createColor(String colorStr) {
         StringTokenizer st = new StringTokenizer(colorStr, ",");

         int red = Integer.parseInt(st.nextToken());
         int green = Integer.parseInt(st.nextToken());
         int blue = Integer.parseInt(st.nextToken());

         Color outValue;
         if (st.hasMoreTokens()) {
            int alpha = Integer.parseInt(st.nextToken());
            outValue = new Color(red, green, blue, alpha);
         } else {
            outValue = new Color(red, green, blue);
         }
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
         if (val == null && defaultColor != null) {
            return defaultColor;
         }

         Object outValue = null;
         if (val != null) {
            // Severity is looked up by its toString() text because keys here are always the raw
            // input strings.
            if (val instanceof Severity) {
               String label = val.toString();
               outValue = get(label);
            } else if (val instanceof AxxEnum) {
               String axxEnumLabel = ((AxxEnum) val).getLabel();
               outValue = get(axxEnumLabel);
            } else {
               String label = val.toString();
               outValue = get(label);
            }
         }

         if (outValue == null && defaultColor != null) {
            outValue = defaultColor;
         }

         if (outValue == null) {
            FunctionFactory.log.debug("Value:" + (val == null ? "(null)" : val.toString())
                  + " is out of range in function '" + getFunctionName() + "'s value set");
         }

         return outValue;
      }
   }
}
