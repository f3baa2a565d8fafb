/*
 * A one-pixel bevel border drawn inside EmptyBorder insets, one pixel per side by default. LOWERED
 * puts the shadow color on the top and left edges and the highlight on the bottom and right;
 * RAISED swaps them. On an AbstractButton the stored type is ignored and the button model chooses
 * it.
 */
package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.border.EmptyBorder;

/**
 * A class which implements a simple etched border.
 */

public class ThinBevelBorder extends EmptyBorder
 {
   public final static int RAISED   = 0;
   public final static int LOWERED    = 1;

   private static final Insets DEF_INSETS = new Insets(1, 1, 1, 1);

   protected int etchType = LOWERED;

  protected Color highlight = SystemColor.controlLtHighlight;
  protected Color shadow = SystemColor.controlShadow;

   public ThinBevelBorder() {
    this(LOWERED, DEF_INSETS);
   }

   public ThinBevelBorder(int etchType) {
    this(etchType, DEF_INSETS);
   }

   public ThinBevelBorder(Color highlight, Color shadow) {
    this(LOWERED, highlight, shadow);
   }

   /**
    * etchType keeps its field default, LOWERED.
    */
   public ThinBevelBorder(Color highlight, Color shadow, Insets insets) {
    super(insets);
    this.highlight = highlight;
    this.shadow = shadow;
   }

   public ThinBevelBorder(int etchType, Color highlight, Color shadow) {
    super(DEF_INSETS);
    this.etchType = etchType;
    this.highlight = highlight;
    this.shadow = shadow;
   }

   public ThinBevelBorder(int etchType, Insets insets) {
    super(insets);
    this.etchType = etchType;
   }

   public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
    {
     int type = etchType;

     if (c instanceof AbstractButton) {
      ButtonModel model = ((AbstractButton)c).getModel();
      type = RAISED;
      // Lowered while pressed and armed, or when selected; raised otherwise.
      if ( (model.isPressed() && model.isArmed()) || model.isSelected()) {
       type = LOWERED;
      }
     }

     g.translate(x, y);
     g.setColor(type == LOWERED ? shadow : highlight);
     g.drawLine(0, 0, w, 0);
     g.drawLine(0, 1, 0, h);

     g.setColor(type == LOWERED ? highlight : shadow);
     // Bottom and right lines sit at h-1 and w-1 so they stay inside the component.
     g.drawLine(0, h - 1, w, h - 1);
     g.drawLine(w - 1, 0, w - 1, h - 2);
     g.translate(-x, -y);
    }

   public void setBorderType(int etchType)
    {
     this.etchType = etchType;
    }
 }
