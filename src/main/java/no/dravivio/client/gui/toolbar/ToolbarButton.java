/*
 * A Swing toolbar button that keeps its caption in its own field so the caption can show either
 * under the icon or only as a tooltip, and that builds gray and disabled variants from the color
 * icon it is given. Both constructors end in init, which applies the label mode and the gray-icon
 * mode and makes the button transparent and unfocusable. setText and setShowLabel share the stored
 * label, while setIcon and setShowGrayIcon share the stored color icon.
 */
package no.dravivio.client.gui.toolbar;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import no.dravivio.client.gui.IToolbarComponent;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.util.GUIUtil;
import no.dravivio.common.resource.ImageResource;

public class ToolbarButton extends JButton
							implements IToolbarComponent {
  protected boolean showLabel = true;
  private String label;
  private CommandAction commandAction;
  private boolean showGrayIcon;
  private Icon colorIcon;

  public ToolbarButton(Action action) {
    super(action);
    init();
  }

  public ToolbarButton(String text,Icon icon) {
    super(text,icon);
    init();
  }
  
  private void init() {
    setRequestFocusEnabled(false);
    // The JButton constructor has already called setText and setIcon before this class's field
    // initialisers ran, so showLabel was still false then and the caption went to the tooltip;
    // re-applying the mode here moves the stored label onto the button.
    setShowLabel(showLabel);
    // Re-runs setIcon with the color icon saved during construction, so the gray and disabled
    // variants are built now that the gray mode is on.
    setShowGrayIcon(true);
    setMnemonic(0);
    setOpaque(false);
  }

  public void setShowLabel(boolean visible) {
    showLabel = visible;
    if(showLabel) {
      super.setText(label);
      setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
      setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
      setToolTipText(null);
    } else {
      super.setText(null);
      setVerticalTextPosition(javax.swing.SwingConstants.CENTER);
      setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
      setToolTipText(label);
    }
  }

  public void setText(String text) {
    // A trailing "..." is dropped, so "Open..." is stored and shown as "Open".
    label = ((text != null) && (text.endsWith("..."))) ? text.substring(0,text.length() - 3) : text;
    if(showLabel) {
      super.setText(label);
    } else {
      setToolTipText(label);
    }
  }

  public CommandAction getCommandAction() {
    return commandAction;
  }
  
  public void setCommandAction(CommandAction ca) {
    commandAction = ca;
  }
  
  public void setShowGrayIcon(boolean enabled) {
    showGrayIcon = enabled;
    setIcon(colorIcon);
  }

  /**
   * The icon must be an ImageIcon because of the casts. With GUIUtil.IS_XP_OR_LATER set or gray
   * mode off, the color icon is shown as is; otherwise the gray variant is the normal icon and the
   * color one appears on rollover and when selected. A null icon leaves colorIcon unchanged, so a
   * later setShowGrayIcon restores the previous icon.
   */
  public void setIcon(Icon icon) {
    if(icon != null) {
      colorIcon = icon;
      Icon gray = ImageResource.getGrayImage((ImageIcon) icon);
      if(GUIUtil.IS_XP_OR_LATER || !showGrayIcon) {
        super.setIcon(icon);
      } else {
        setRolloverIcon(icon);
        super.setIcon(gray);
        setSelectedIcon(icon);
      }
      setDisabledIcon(ImageResource.getDisabledImage((ImageIcon) gray));
    } else {
      super.setIcon(icon);
    }
  }

  /**
   * Together with setRequestFocusEnabled(false) in init, this keeps the button out of keyboard
   * focus.
   */
  public boolean isFocusable() {
    return false;
  }
}
