package no.dravivio.client.gui.forms.elements;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.IFormElementVisibilityChange;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;

/**
 * A tab is a page in a tab set.
 * If used stand alone, it will always show itselfs.
 *
 */
public class Tab extends Page implements IFormElement, IFormElementVisibilityChange {
  private String iconPath = null;
  private JComponent comp;
  private Tabs tabs;
  
  
  /**
   * Form element
   * 
   * @param container Containig component.
   * @param model Form model.
   * @param node Descriptor.
   * @param value Value.
   * @return Component.
   */
  public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
    comp = super.getFormComponent(container, model, node, value);
    // The page id is replaced by the translated title, so tab sets see the title as the id.
    id = (String)node.getProperty("title");
    id = TranslationManager.getInstance().getString(id);
    iconPath = (String)node.getProperty("icon");
    return comp;
  }

  
  /**
   * Get selected icon.
   * 
   * @return Icon.
   */
  public ImageIcon getIcon() {
    if (iconPath != null) {
      return ResourceService.getInstance().getImage(iconPath);
    }
    return null;
  }

  
  /**
   * Set visibility.
   * 
   * @param comp Component.
   * @param visible Visibility.
   */
  public void setVisible(Component comp, boolean visible) {
    // The tab set is taken from the current parent the first time a Tabs parent is found, and kept
    // after that.
    Tabs parent = getParent() instanceof Tabs ? (Tabs)getParent() : null;
    if (tabs == null) {
      tabs = parent;
    }
    if (tabs != null) {
      // Visibility is delegated to the tab set; without a Tabs parent the call does nothing, so a
      // stand-alone tab stays shown.
      tabs.setVisible((Tab)comp, visible);
    }
  }

  
}
