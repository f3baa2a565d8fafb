package no.dravivio.client.gui.border;

import java.awt.Color;

import javax.swing.border.LineBorder;

/**
 * Denne brukes til å beskrive de forskjellige panelene til en applikasjon.
 */
public class AxxFormBorder extends LineBorder {

   /**
    * Den blåfargen som alle komponentene bruker
    */
	public static final Color BORDER_COLOR;

   static {
      // One fixed RGB color is shared by every instance. The constructor uses it for a line one
      // pixel thick.
      BORDER_COLOR = new Color(58, 110, 165);
   }


   /**
    * Lager en Border som brukes til å kontrollere panelet der inne.
    */
	public AxxFormBorder() {
      super(BORDER_COLOR, 1);
	}

}
