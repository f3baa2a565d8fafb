package no.dravivio.client.gui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Funksjonelt nøyaktig samme som {@link BevelBorder} men også ivaretar de nye
 * fargevariablene i standard L&F. Denne er brukbar for "normale"
 * applikasjonsvinduer. Borderen er ment for gjenstander som kun er interaktive.
 * Vil se lite fin ut hvis vedkommende komponent dekkes helt med en bakgrunns-
 * farge (f.eks. ved bruk av {@link PageBorder}).
 */
public class AxxBevelBorder extends EmptyBorder {
   
   /**
    * Ytterpanelet blir hevet (vanlig kant)
    */
   public static final int RAISED = 0;
   
   /**
    * Ytterpanelet blir sunket
    */
   public static final int LOWERED = 1;
   
   /**
    * Hvilket stil borderen skal ha, vanlig RAISED eller LOWERED
    */
   private int type;
   
   /**
    * Skyggen til bakgrunnen, litt mørkere enn lys.
    */
   private Color shadow;
   
   /**
    * Den mørke delen av skyggen (delt p.g.a. L&F)
    */
   private Color darkShadow;
   
   /**
    * Det lyse (delvis synlige) panelet, det vanlige bakgrunnspanelet
    */
   private Color highlight;
   
   /**
    * Den lyseste delen av panelet (delvis synlig) (delt p.g.a. L&F)
    */
   private Color lightHighlight;


   /**
    * Lager en bevelledborder av gitt type med standard innskyv.
    */
	public AxxBevelBorder(int type) {
      // Default inset of 2 on every side.
      this(type, 2, 2, 2, 2);
	}


	/**
	 * The type is stored as given. Only LOWERED changes how the border is drawn, so any other
	 * value paints as RAISED.
	 */
	public AxxBevelBorder(int type, int top, int left, int bottom, int right) {
      super(top, left, bottom, right);
      shadow = SystemColor.controlShadow;
      darkShadow = SystemColor.controlDkShadow;
      highlight = SystemColor.controlHighlight;
      lightHighlight = SystemColor.controlLtHighlight;
      this.type = type;
	}


	/**
	 * Same as the four-int constructor, but the insets come from an Insets object. The four
	 * SystemColor fields are set the same way.
	 */
	public AxxBevelBorder(int type, Insets borderInsets) {
		super(borderInsets);
      shadow = SystemColor.controlShadow;
      darkShadow = SystemColor.controlDkShadow;
      highlight = SystemColor.controlHighlight;
      lightHighlight = SystemColor.controlLtHighlight;
      this.type = type;
	}


	/**
	 * Only LOWERED selects the pressed bezel. The default-button flag is always false, so this
	 * border never paints in that style.
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
      BasicGraphicsUtils.drawBezel(g, x, y, w, h,
                      type == LOWERED, false,
                      shadow, darkShadow, highlight, lightHighlight);
	}

}
