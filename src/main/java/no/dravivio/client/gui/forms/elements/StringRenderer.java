package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.mgt.AxxUnit;

/**
 * Special renderer for tables using String view with units/enums.
 */
public class StringRenderer extends JLabel implements IFormEditor {
	protected PropertyConstraint rConstraints;
	
	/**
	 * Default constructor.
	 */
	public StringRenderer() { }

	
	public void setRendererConstraints(PropertyConstraint rConstraints) {
    this.rConstraints = rConstraints;
  }

	
	/**
	 * StringRenderer.
	 * 
	 * @param s String.
	 */
	public StringRenderer(String s) {
		setText(s);
	}

	/**
	 * Renderer for table value.
	 * 
   * @param container Containig component.
   * @param model Form model.
   * @param node Descriptor.
	 * @param value Table value.
	 * @return Component.
	 */
  public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
    // The text is replaced on every call, so one instance can be reused across table cells.
    setText(getText(value));
    return this;
  }
  
  
  /**
   * Get label according to the current constraint settings.
   * 
   * @param value Value.
   * @return Label as string.
   */
  public String getText(Object value) {
    // A unit in the constraints takes precedence and formats the value, including null; without
    // one, null shows as an empty string.
    if (rConstraints != null) {
      AxxUnit unit = rConstraints.getUnit();
      if (unit != null) {
        return unit.getLabel(value);
      }
    }
    if (value != null) {
      return value.toString();
    }
    return "";
  }
	
	
	/**
	 * Listener registration is accepted and ignored, as a renderer never fires actions.
	 */
	public void addActionListener(ActionListener l) { }

	
	public void removeActionListener(ActionListener l) { }
	
	
	/**
	 * Return value.
	 * 
	 * @return Input value as text.
	 */
  public Object getCellEditorValue() {
    // Returns the displayed text, not the original value, so units or enums come back as their
    // labels.
    return getText();
  }
 
  
}
