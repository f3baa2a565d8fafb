/*
 * Paints a two-pixel etched edge along the left, top and right of a pane and nothing along the
 * bottom, with the system shadow colour outside and the light highlight inside; how the right edge
 * is laid out depends on GUIUtil.IS_XP_OR_LATER.
 */
package no.dravivio.client.gui.border;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.border.EmptyBorder;

import no.dravivio.client.util.GUIUtil;

public class ClosePaneBorder extends EmptyBorder {


   public ClosePaneBorder() {
      // The bottom inset is 0 because no bottom edge is drawn.
      super(2, 2, 0, 2);
   }


	public void paintBorder(Component c, Graphics g, int x, int y, int width,
                           int height) {
      g.setColor(SystemColor.controlShadow);
      g.drawLine(0, 0, 0, height - 1);// left start
      g.drawLine(1, 0, width - 1, 0); // top start

      if (GUIUtil.IS_XP_OR_LATER) {
         g.drawLine(width - 1, 1, width - 1, height - 1); // right start
      }
      else {
         g.drawLine(width - 2, 1, width - 2, height - 1); // right start
      }

      g.setColor(SystemColor.controlLtHighlight);
      g.drawLine(1, 1, 1, height - 1);    // left end
      g.drawLine(1, 1, width - 3, 1);    // top end

      if (!GUIUtil.IS_XP_OR_LATER) {
         g.drawLine(width - 1, 0, width - 1, height - 1); // right end
      }
	}

}
