package no.dravivio.client.gui.border;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.border.EmptyBorder;

/**
 * Et enkelt, flatt border. Lys venstrekant, skygge i bunnen og på høyre
 * side. Standard innskyv er 1 på hver side.
 */
public class AxxFlatBorder extends EmptyBorder {

   /**
    * Lager en EmptyBorder som brukes til å kontrollere panelet der inne. Med
    * innskyvning på 1 på hver side.
    */
	public AxxFlatBorder() {
      this(1, 1, 1, 1);
	}


	public AxxFlatBorder(int top, int left, int bottom, int right) {
      super(top, left, bottom, right);
	}


	public AxxFlatBorder(Insets borderInsets) {
		super(borderInsets);
	}


	public void paintBorder(Component c, Graphics g, int x, int y, int width,
                           int height) {
      // Lines are drawn on the last row and column, so height is reduced by one first. Width is
      // reduced only after the bottom line, so that line runs the full width. Drawing is relative
      // to 0,0 and ignores x and y.
      height--;

      g.setColor(SystemColor.controlLtHighlight);
      g.drawLine(0, 0, 0, height); // Venstrelinja
      g.setColor(SystemColor.controlShadow);
      g.drawLine(0, height, width, height); // Bunnlinje
      width--;
      g.drawLine(width, 0, width, height); // Høyrelinja
	}

}
