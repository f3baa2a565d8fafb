/*
 * Small up or down arrow button for a spinner, with its icon chosen by direction. Holding the
 * mouse on it fires the button's action repeatedly through a Swing timer, and the button neither
 * paints focus nor takes it from the text field. In skinned mode the content area is filled only
 * while the pointer is over an enabled button.
 */
package no.dravivio.client.gui.spinner;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.Timer;

import no.dravivio.client.util.GUIUtil;
import no.dravivio.common.resource.ResourceService;

public class AxxArrowButton extends JButton {
  public enum Direction { UP, DOWN };
  
  /**
   * Constructor
   */
  public AxxArrowButton(Direction direction) {
    super();
    if(direction == Direction.DOWN) {
      this.setIcon(ResourceService.getInstance().getImage("Arrow_down.gif"));
    } else {
      this.setIcon(ResourceService.getInstance().getImage("Arrow_up.gif"));      
    }
    this.addMouseListener(mouseListener);
    this.setFocusPainted(false);
    this.setRequestFocusEnabled(false);
    if(GUIUtil.IS_UI_SKINNED) {
      this.setContentAreaFilled(false);
    }
  }

  /**
   * @see javax.swing.JComponent#getPreferredSize()
   */
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    // Width is capped at 16 and height forced to 5 pixels, a small preferred size that a
    // stretching layout can enlarge.
    if(size.width > 16) {
      size.width = 16;
    }
    size.height = 5;
    return size;
  }
  /**
   * @see java.awt.Component#setBounds(int, int, int, int)
   */
  public void setBounds(int x, int y, int width, int height) {
    if(GUIUtil.IS_UI_SKINNED) {
      // Skinned mode grows the button one pixel above and below, e.g. bounds (0, 10, 16, 8) become
      // (0, 9, 16, 10).
      super.setBounds(x, y-1, width, height+2);
    } else {
    super.setBounds(x, y, width, height);
    }
  }

  
  /** Repeats the action while the button is held down and handles the skinned rollover. */
  private MouseListener mouseListener = new MouseAdapter() {
    private Timer timer;

    public void mousePressed(MouseEvent e) {
      if(timer == null) {
        // Created on the first press and reused: after 300 ms held it fires every 60 ms until
        // release, while a quick click gives only the normal button action.
        timer = new Timer(60, new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            fireActionPerformed(new ActionEvent(AxxArrowButton.this, ActionEvent.ACTION_PERFORMED, "ACTION_PERFORMED"));
          }
        });
        timer.setInitialDelay(300);
      }
      timer.start();
    }
    public void mouseReleased(MouseEvent e) {
      timer.stop();
    }
    public void mouseEntered(MouseEvent e) {
      if(GUIUtil.IS_UI_SKINNED && AxxArrowButton.this.isEnabled()) {
        AxxArrowButton.this.setContentAreaFilled(true);
      }
    }
    public void mouseExited(MouseEvent e) {
      if(GUIUtil.IS_UI_SKINNED && AxxArrowButton.this.isEnabled()) {
        AxxArrowButton.this.setContentAreaFilled(false);
    }
    }
  };

}
