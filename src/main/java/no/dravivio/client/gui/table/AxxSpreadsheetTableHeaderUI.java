/*
 * Header UI that runs the normal painting and then draws edge lines where the last column ends, an
 * x found by summing every column width. A light vertical line is drawn at that x, and shadow
 * lines are drawn beyond it and along the bottom.
 */
package no.dravivio.client.gui.table;

import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class AxxSpreadsheetTableHeaderUI
extends BasicTableHeaderUI
{
   public void paint( Graphics g, JComponent c )
   {
      super.paint(g, c);
      
      TableColumnModel cm = header.getColumnModel();
      int num = cm.getColumnCount(); 
      int x = 0;
      // w is 5 past the header width, so x + w lies beyond the right edge of the header.
      int w = c.getWidth() + 5;
      int h = c.getHeight() - 1;
      for (int i = 0; i < num; i++)
      {
         TableColumn col = cm.getColumn(i);
         x += col.getWidth();
      }
      g.setColor(SystemColor.controlLtHighlight);
      g.drawLine(x, 1, x, h - 2);
      g.setColor(SystemColor.controlShadow);
      g.drawLine(x + w, 0, x + w, h);
      g.drawLine(x, h - 1, w, h - 1);
   }
}
