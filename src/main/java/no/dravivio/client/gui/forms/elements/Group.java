package no.dravivio.client.gui.forms.elements;

import java.awt.Component;

import javax.swing.JComponent;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;

/**
 * Element to group more elements. This can be useful for getting better layout of the form.
 * If the "lazy" property is set, the group's data is fetched when it becomes visible.
 *
 */
public class Group extends AbstractFormPanel {

	/**
	 * Set on the first getFormComponent call so that setVisible calls made earlier do not fetch
	 * data.
	 */
	private boolean initialized = false;

    private Component container;
    
    public Group() {
        super();
    }
    
    /*
     * @see no.dravivio.client.gui.forms.elements.AbstractFormPanel#getFormComponent(java.awt.Component, no.dravivio.client.gui.forms.AxxFormModel, no.dravivio.client.gui.forms.AxxFormNode, java.lang.Object)
     */
    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
        initialized = true;
        
        this.container = container;

        return super.getFormComponent(container, model, node, value);
    }

    public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		// A lazy group fetches its data each time it becomes visible, not when the form is built.
		if (visible && initialized) {
			// do a check if it is lazy
			if (FormUtil.getBoolean(node.getProperty("lazy")))
			    fetchData(node, container);
		}
	}
}
