package no.dravivio.client.gui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.border.LineBorder;

/**
 * Denne borderen brukes til å gi en komponent mest mulig utseende av å ligge
 * over alle andre komponenter. I hovedsak den som brukes til å vise en dialog
 * på applikasjonsvinduet.
 */
public class PageBorder extends LineBorder {

   /**
    * Den egentlige bakgrunnsfargen. Denne brukes som farge på randen rundt
    * panelet, med tykkelse lik insets-verdien.
    */
   public static final Color BACKGROUND = SystemColor.controlShadow;
   
   /**
    * Hvor mye skyggen slipper ut til siden / nedenunder panelet.
    */
   private static final int DROP_SIZE = 2;

   /**
    * Kept here because paintBorder needs the same thickness that was passed to LineBorder.
    */
   private int inset;


   /**
    * Lager en LineBorder som brukes til å kontrollere panelet der inne.
    * Med standard innskyvning (10 piksler).
    */
	public PageBorder() {
      this(10);
	}


	public PageBorder(int inset) {
      super(BACKGROUND, inset);
      this.inset = inset;
	}


	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      // Dekker hele med SystemColor.controlShadow rundt hele
      super.paintBorder(c, g, x, y, width, height);

      // Svart ramme rundt panelet og skygge bak det
      g.setColor(SystemColor.black);
      // width, height innskviket med inset
      width -= (inset * 2) - 1;
      // Width and height become the inner area plus one. For example, width 100 with inset 10
      // gives 100 - 19 = 81, so drawRect from 9 spans 9..90. That puts the frame one pixel outside
      // the 80-pixel inner area on each side. Drawing ignores x and y.
      height -= (inset * 2) - 1;

      g.drawRect(inset - 1, inset - 1, width, height); // Ramme rundt panelet

      // Each shadow strip is DROP_SIZE thick and starts DROP_SIZE past the panel's edge. It lies
      // just below or right of the frame, e.g. y = 10 + 81 = 91 for the bottom strip.
      g.fillRect(inset + DROP_SIZE, inset + height,
                 width, DROP_SIZE);             // Skygga forbi bunnen.
      g.fillRect(inset + width, inset + DROP_SIZE,
                 DROP_SIZE, height);            // Skygga forbi siden.
	}

}
