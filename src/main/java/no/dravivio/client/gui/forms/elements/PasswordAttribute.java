/*
 * Edits a password property of a form node through an AxxTablePasswordCell. The editor writes the
 * field to the node and marks it edited when the action fires, with null stored as an empty
 * string, and again on focus loss unless the text is unchanged or equal to the shown default. The
 * first getFormComponent call creates the editor and, when no value is given, shows the node's
 * "value" property or "*****". Later calls with a value just pass it to the cell.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.UIManager;

import no.dravivio.client.gui.AxxPasswordField;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.table.AxxTablePasswordCell;
import no.dravivio.client.gui.table.PropertyConstraint;

public class PasswordAttribute extends Attribute implements IFormElement {

	private static final long serialVersionUID = 6021169651601481358L;
	/**
	 * Static, so one value is shared by every instance; each first call made with a null value
	 * overwrites it.
	 */
	public static String defaultVal = null;

	/** Create an editor */
	protected JComponent createEditorFor(
		AxxFormModel model, 
		final AxxFormNode node, 
		PropertyConstraint pc
	) throws Exception {
		
		// Always a password cell, so the IFormEditor branch is the one expected to run.
		renderer = new AxxTablePasswordCell();

		if( renderer instanceof IFormEditor ){
			((IFormEditor)renderer).addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					Object value = ((IFormEditor)renderer).getCellEditorValue();
					Object oldValue = node.getValue();

					// A cleared field is stored as an empty string, so clearing a non-empty
					// password still counts as a change.
					if( value == null ){
						value = "";
					}
					if( oldValue != value && !value.equals(oldValue) ){
						node.setValue(value);
						node.setEdited(true);
					}
				}
			});
			JComponent c = renderer.getFormComponent(this, model, node, null);
			c.addFocusListener( new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					Object value = ((IFormEditor)renderer).getCellEditorValue();
					Object oldValue = node.getValue();
					
					// Null, unchanged and default text are skipped, so leaving the field without
					// typing never writes the placeholder into the node.
					if (value != null && !value.equals(oldValue) && !value.equals(defaultVal) ) {
						if (oldValue != value ) {
							node.setValue(value);
							node.setEdited(true);
						}
					}
				}
			});
			
			// Field width comes from the "columns" property, 15 when absent.
			int cols = FormUtil.getInt((String)node.getProperty("columns"),15);
			((AxxPasswordField)c).setColumns(cols);
			return c;
		} else {
			return (JComponent)renderer;
		}
	}
	
	public JComponent getFormComponent( 
		Component parent, 
		AxxFormModel model, 
		AxxFormNode node, 
		Object value
	) {
		JComponent comp = null;
		
		if( !initialized ){
			// create wrapper component
			// make adjustments and then initialize the actual component 
			create( (Container)parent, model, node );
			if( value == null ){
				defaultVal = (String)node.getProperty("value");	
				if (defaultVal == null)
					defaultVal = "*****";
				// The default is only displayed here; the node value stays untouched until one of
				// the listeners writes it.
				comp = renderer.getFormComponent(parent, model, node, defaultVal);
			}
			initialized = true;
		}

		// After the first call a null value sets no component, so null is returned.
		if( value != null ){
			comp = renderer.getFormComponent(parent, model, node, value);	
		}
		
		// syntax coloring	
		setForeground(
			node.isEdited()
			? GUIConstants.EDIT_COLOR
			: UIManager.getColor("TextField.foreground")
		);

		return comp;
	}
}
