package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import no.dravivio.client.gui.AxxCellEvent;
import no.dravivio.common.resource.ResourceService;

public class AxxMessageCell
extends AxxHyperlinkCell
{
   private static final String DIAGNOSTIC = "rsDiagnosticsText";
   private static final Icon icon = ResourceService.getInstance().getImage("tiny/Note.gif");

   /**
    * The shortMsg is shown in the table, while the longMsg shows up in a
    * tooltip when the cell link is opened.
    *
    * The longMsg is the whole message. The shortMsg is the text following the
    * diagnostics marker if present, otherwise the first line of the message.
    */
   public static class LongMessage
   {
      public String shortMsg;
      public String longMsg;

      /**
       * shortMsg stays null when the message has neither the marker nor a newline; the cell then
       * shows the raw value and hover is off.
       */
      public LongMessage( String msg )
      {
         longMsg = msg;
         int pos = msg.indexOf(DIAGNOSTIC);
         if (pos >= 0)
         {
            // The +1 skips one character after the marker; a message ending exactly at the
            // marker gives an empty shortMsg.
            shortMsg = msg.substring(Math.min(msg.length(), pos + DIAGNOSTIC.length() + 1));
         }
         else if ((pos = msg.indexOf('\n')) >= 0)
         {
            shortMsg = msg.substring(0, pos);
         }
      }
      public String toString()
      {
        return longMsg;
      }
   }

   /**
    * If the message contains ',', the text up to the first ',' becomes the
    * shortMsg, and the comma separated parts are shown on separate lines in
    * the longMsg.
    */
   public static class LongMessageShortCell extends LongMessage
   {
      public LongMessageShortCell( String msg )
      {
         super(msg);
         int index = msg.indexOf(',');
         if (index != -1)
         {
            shortMsg = msg.substring(0, index);
            // For "a,b,c" shortMsg is "a" and longMsg is "a\nb\nc".
            String[] split = msg.split(",");
            msg = new String();
            for (int i = 0; i < split.length; i++)
            {
               msg += split[i];
               if (i < split.length-1)
               {
                  msg += '\n';
               }
            }
            longMsg = msg;
         }
         // Four spaces are prepended in the tooltip text to act
         // as a margin from the border around the text
         if (msg.indexOf('\n') == -1)
         {
            longMsg = "    " + msg;
         }
      }
   }
   private AxxTooltip tooltip;

   private boolean autoCreate = false;

   public AxxMessageCell()
   {
      this(false);
   }

   public AxxMessageCell( boolean autoCreateMessagesFromString )
   {
      autoCreate = autoCreateMessagesFromString;
   }
   public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
   {
      if (value != null)
      {
         if (autoCreate && value instanceof String)
         {
            // The String is wrapped once and written back to the model, so later renders and hover
            // see a LongMessage.
            value = new LongMessage((String) value);
            // The following is to ensure that the value is also set in the datamodel
            TableColumnModel m = table.getColumnModel();
            int idx = m.getColumn(column).getModelIndex();
            table.getModel().setValueAt(value, row, idx);
         }
         // Without autoCreate, a non-null value must already be a LongMessage or the cast throws.
         LongMessage msg = (LongMessage) value;
         setIcon(msg.shortMsg != null ? icon : null);
         if (msg.shortMsg != null)
         {
            return super.getTableCellRendererComponent(table, msg.shortMsg, isSelected, hasFocus, row, column);
         }
      }
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
   }

   protected void hover( AxxCellEvent e, boolean hover )
   {
      LongMessage value = (LongMessage) e.getValue();
      // Links with nothing short to show are not hoverable.
      if (value != null) allowHover = value.shortMsg != null;
      super.hover(e, hover);
   }
   /**
    * The tooltip is created once and reused, placed one pixel below the cell.
    */
   protected void openLink( JTable table, Object value, int row, int column )
   {
      if (tooltip == null)
      {
         tooltip = new AxxTooltip();
         tooltip.setIcon(icon);
      }
      tooltip.setTipText(((LongMessage) value).longMsg);
      Rectangle r = table.getCellRect(row, column, true);
      tooltip.show(table, r.x + 1, r.y + r.height + 1);
   }
}
