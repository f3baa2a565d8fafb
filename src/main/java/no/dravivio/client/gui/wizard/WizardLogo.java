package no.dravivio.client.gui.wizard;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/** Label showing a background image with a smaller image drawn on top of it. */
public class WizardLogo extends JLabel {
    private Image pip;

   public WizardLogo(ImageIcon background, ImageIcon image) {
        setPIP(image);
        setIcon(background);
    }
   
   /**
    * A null image keeps the picture already set instead of clearing it.
    */
   public void setPIP(ImageIcon image) {
       if(image != null) {
       	pip = image.getImage();
       }
   }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if(pip != null) {
            // Same fixed offset as in the Wizard front-page logo, so both look the same.
            g.drawImage(pip, 86, 17, null);
        }
    }
}
