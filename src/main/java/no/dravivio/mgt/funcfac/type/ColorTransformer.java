/*
 * Builds color-mapping functions: each ColorTransformerFunction is filled through addFunctionMap
 * with pairs whose input string becomes a Severity key when it equals that severity's toString, or
 * stays a plain string key, and whose output string is parsed into a Color or CompositeColor.
 * setDefaultValue parses the same color format. transform looks the value up by the Severity
 * object, an AxxEnum label or toString, and falls back to the default color. Pairs and the default
 * must be set before transform can return anything but null.
 */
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

public class ColorTransformer implements FunctionType {
   // Members ---------------------------------------------------------------
   private static final String TYPE_NAME = "ColorTransformer";


   /**
    * @see no.dravivio.mgt.funcfac.FunctionType#createFunction(java.lang.String,
    *      java.lang.String)
    */
   public Function createFunction(String name, String group) {
      // Each call returns a new function object with no default color.
      return new ColorTransformerFunction(name, group);
   }


   /**
    * @see no.dravivio.mgt.funcfac.FunctionType#getTypeName()
    */
   public String getTypeName() {
      return TYPE_NAME;
   }

   // ---------------------------------------------------
   private static class ColorTransformerFunction extends AbstractMapperFunction {
      // Members ------------------------------------------------------------
      private static final long serialVersionUID = 2131574510325273611L;
      /**
       * Holds the parsed Color or CompositeColor from setDefaultValue; it is returned both for
       * null input and for lookups that miss.
       */
      private Object defaultColor = null;


      /**
       * Create a new function object
       * 
       * @param name The name of this object
       * @param groupName The name of the groupName this function belongs to
       */
      public ColorTransformerFunction(String name, String groupName) {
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
               Object inValue = getInValue(inValueStr);
               Object outValue = getOutValue(outValueStr);
               // getInValue gives back the input string itself when no Severity matches, so the
               // key is either a Severity constant or that string.
               if (inValue != null && outValue != null) {
                  add(inValue, outValue);
               } else if (inValue == null && outValue != null) {
                  add(inValueStr, outValue);
               }
            } catch (NumberFormatException ne) {
               // A malformed number in the output spec drops only this pair after logging; pairs
               // already added remain.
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
         // Parse errors are not caught here, so a NumberFormatException reaches the caller, and a
         // null argument throws NullPointerException at indexOf.
         this.defaultColor = getOutValue(defaultValueStr);
      }


      /**
       * The ';' test runs first, so "255,0,0;0,0,0" becomes CompositeColor(red background, black
       * foreground) even though it also contains commas.
       */
      private Object getOutValue(String colorStr) {
         Object outValue = null;

         if (colorStr.indexOf(';') != -1) { // color_background;color_foreground
            // Composite color
            StringTokenizer st = new StringTokenizer(colorStr, ";");
            // Only the first two ';' tokens are read and any further ones are ignored.
            String background = st.nextToken(); // background
            String foreground = st.nextToken(); // foreground

            outValue = new CompositeColor(createColor(background), createColor(foreground));

         } else if (colorStr.indexOf(',') == -1) { // Simple color created using an integer
            // Color(int) takes red from bits 16-23, green from 8-15 and blue from 0-7, always
            // opaque; "65280" is 0x00FF00, pure green.
            int outValueInt = Integer.parseInt(colorStr);
            outValue = new Color(outValueInt);
         } else { // Single color: red,green,blue[,alpha], integers between 0
            // and 255
            outValue = createColor(colorStr);
         }

         return outValue;
      }


      /**
       * Needs at least three comma tokens, and a fourth becomes alpha: "0,128,255,64" is a
       * translucent blue. Tokens are not trimmed, so " 0" throws NumberFormatException, and values
       * outside 0-255 make the Color constructor throw IllegalArgumentException.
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


      private Object getInValue(String inStr) {
         Object inType = null;

         // Matching is exact and case-sensitive against each constant's toString.
         if (inStr.equals(Severity.SEVERITY_CLEARED.toString())) {
            inType = Severity.SEVERITY_CLEARED;
         } else if (inStr.equals(Severity.SEVERITY_WARNING.toString())) {
            inType = Severity.SEVERITY_WARNING;
         } else if (inStr.equals(Severity.SEVERITY_MINOR.toString())) {
            inType = Severity.SEVERITY_MINOR;
         } else if (inStr.equals(Severity.SEVERITY_MAJOR.toString())) {
            inType = Severity.SEVERITY_MAJOR;
         } else if (inStr.equals(Severity.SEVERITY_CRITICAL.toString())) {
            inType = Severity.SEVERITY_CRITICAL;
         } else if (inStr.equals(Severity.SEVERITY_CLEARED.toString())) {
            inType = Severity.SEVERITY_CLEARED;
         } else if (inStr.equals(Severity.SEVERITY_INDETERMINATE.toString())) {
            inType = Severity.SEVERITY_INDETERMINATE;
         } else if (inStr.equals(Severity.SEVERITY_UNKNOWN.toString())) {
            inType = Severity.SEVERITY_UNKNOWN;
         } else {
            inType = inStr;
         }
         return inType;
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
         // Null input with a default returns at once, without logging.
         if (val == null && defaultColor != null) {
            return defaultColor;
         }

         Object outValue = null;
         if (val != null) {
            // A Severity is looked up as an object so it hits the Severity keys stored by
            // addFunctionMap.
            if (val instanceof Severity) {
               outValue = get(val);
            } else if (val instanceof AxxEnum) {
               String axxEnumLabel = ((AxxEnum) val).getLabel();
               outValue = get(axxEnumLabel);
            } else {
               // Other values use their toString and so only match pairs whose input did not equal
               // any severity's toString.
               outValue = get(val.toString());
            }
         }

         if (outValue == null && defaultColor != null) {
            outValue = defaultColor;
         }

         // Reached for a miss with no default and for null input with no default; null is then
         // returned.
         if (outValue == null) {
            FunctionFactory.log.debug("Value:" + (val == null ? "(null)" : val.toString())
                  + " is out of range in function '" + getFunctionName() + "'s value set");
         }

         return outValue;
      }
   }
}
