/*
 * Edits a Date, either in a table cell or in a form, through a combo box whose popup holds a
 * date-time panel. When the panel fires an action, the chosen date is stored, written to the form
 * node being edited if there is one, and focus returns to the table or the combo. The combo's
 * renderer always shows the editor's current date, so the combo's display follows what the panel
 * picks.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;

import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.DateTimePanel;
import no.dravivio.client.gui.combo.AbstractPopupComboBox;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;

public class DateTimeEditor2 extends DefaultCellEditor implements IFormEditor {

	private static class Combo extends AbstractPopupComboBox { }
	
	private AxxPopupMenu popup = new AxxPopupMenu();
	private DateTimePanel panel = new DateTimePanel(false);
	private Date date;
	private boolean initialize = true;
	private Combo combo;
	private AxxFormNode editNode;
	private JTable table;
	
	public DateTimeEditor2() {
		// The combo is handed to DefaultCellEditor, which returns it from getComponent.
		super(new Combo());
		popup.add(panel);
		combo = (Combo)getComponent();
		combo.setPopupMenu(popup);
		combo.setAdjustWidth(true);
		combo.setRenderer(new DateTimeRenderer() {
			public void setValue(Object value) {
				// The value the combo passes in is ignored in favour of the editor's own date, so
				// a selection made in the panel is shown at once.
				super.setValue(DateTimeEditor2.this.date);
			}
		});
	}

	public Component getTableCellEditorComponent(JTable tbl, Object value, boolean isSelected, int row, int column) {
		table = tbl;
		if (initialize) {
			combo.setBorder(null);
			combo.setBackground(UIManager.getColor("Table.selectionBackground"));
			combo.setForeground(UIManager.getColor("Table.selectionForeground"));
			panel.addActionListener(actionListener);
		}
		setValue(value);
		return combo;
	}
	
	/**
	 * Holds the date last set, either from the incoming value or from a panel action.
	 */
	public Object getCellEditorValue() {
		return date;
	}

	/**
	 * Outside listeners are added to the panel, so they hear each date the user picks.
	 */
	public void addActionListener(ActionListener l) {
		panel.addActionListener(l);
	}
	
	public void removeActionListener(ActionListener l) {
		panel.removeActionListener(l);
	}

	private ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			date = panel.getDate();
			if (editNode != null) {
				editNode.setValue(date);
				editNode.setEdited(true);
			}
			// Focus goes to the table once a table edit has set it; otherwise it goes to the
			// combo.
			if (table != null)
				table.grabFocus();
			else
				combo.requestFocus();
			combo.repaint();
		}
	};

	/**
	 * Any value that is not a Date, including null, clears both the stored date and the panel.
	 */
	private void setValue(Object value) {
		if (value instanceof Date)
			panel.setDate(date = (Date)value);
		else {
			date = null;
			panel.setDate(null);
		}		
	}
	
	//---   IFormEditor Interface  ---
	
	/**
	 * Get the form component.
	 * 
	 * @param model - the form model.
	 * @param node - form node.
	 * @return the combo box.
	 */
	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
		// The node is kept so that panel actions write the chosen date into it and mark it edited.
		editNode = node;
		if (initialize) {
			panel.addActionListener(actionListener);
			((DateTimeRenderer)combo.getRenderer()).setIndent(false);
			initialize = false;
		}		
		setValue(value);
		return combo;
		
	}
}
