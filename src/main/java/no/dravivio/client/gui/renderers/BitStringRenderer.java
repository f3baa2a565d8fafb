/*
 * Renders a bit string, from a PortListPattern or a char array, as a bracketed, comma-separated
 * list of the numbers of its set bits, for table cells and form fields. Each char contributes 8
 * bits, and bit j of char i is numbered i*8 + j + ofs. The offset and bit order are set by the
 * constructor or overwritten by setConfig.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.table.AxxTableRenderer;
import no.dravivio.common.Env;
import no.dravivio.im.common.PortListPattern;

public class BitStringRenderer extends AxxTableRenderer
{
   private StringBuffer buffer = new StringBuffer();
   /**
    * With the no-argument constructor the first bit is numbered 0; the three-argument constructor
    * and setConfig can change this to 1.
    */
   private int ofs = 0;
   private boolean invertbits = false;
   
   public BitStringRenderer()
   {
   }
   
   public BitStringRenderer(int bytes, boolean startFromOne, boolean invertbits)
   {
      this.invertbits = invertbits;
      if (startFromOne) ofs = 1;
   }
   
   public void setConfig(Env config)
   {
      if (config != null)
      {
         // The config defaults are offset 1 and no inversion, unlike the no-argument constructor's
         // offset 0.
         ofs = config.getInt("offset", 1);
         invertbits = config.getBoolean("invert", false);
      }
   }
   
   private String getLabel(Object value)
   {
      char[] data = null;
      if (value instanceof PortListPattern)
      {
         PortListPattern plp = (PortListPattern) value;
         data = plp.getValue();
      }
      else if (value instanceof char[])
         data = (char[]) value;
      if (data != null)
      {
         // The buffer is reused across calls. A length above 1 means a number has already been
         // added after the bracket, so commas appear only between numbers.
         buffer.setLength(0);
         buffer.append("[");
         for (int i = 0; i < data.length; i++)
         {
            char mask = 1;
            for (int j = 0; j < 8; j++)
            {
               // Without inversion bit j tests mask 1<<j, least significant first; with inversion
               // it tests 1<<(7-j). For data {0x05} with ofs 1 the result is "[1,3]", and inverted
               // it is "[6,8]".
               boolean sel = invertbits ? (data[i] & (mask << 7-j)) > 0 : (data[i] & (mask << j)) > 0;
               if (sel)
               {
                  if (buffer.length() > 1) buffer.append(",");
                  buffer.append(j + (i*8) + ofs);
               }
            }
         }
         buffer.append("]");
         return buffer.toString();
      }
      // Values of any other type, null included, get this fixed text.
      return "Unknown BitString!";
   }
   
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
         boolean hasFocus, int row, int column)
   {
      // The value is replaced by its bit list before the base renderer applies colours and text.
      value = getLabel(value);
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
   }

   public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value)
   {
      value = getLabel(value);
      setText(value.toString());
      return this;
   }
}
