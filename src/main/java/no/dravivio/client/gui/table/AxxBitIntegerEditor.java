/*
 * Edits an AxxBitInteger in a table cell or a form through a popup combo whose menu holds a check
 * box panel. Opening the editor stores the value in both the editor and the panel. A change in the
 * panel fires actionListener, which copies the panel's new value back, marks the form node edited
 * and moves focus. The combo's renderer always shows the editor's current value.
 */
package no.dravivio.client.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;

import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.combo.AbstractPopupComboBox;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.common.val.AxxBitInteger;

public class AxxBitIntegerEditor extends DefaultCellEditor implements
		IFormEditor {
	private AxxPopupMenu popup = new AxxPopupMenu();
	private AxxBitIntegerPanel panel = new AxxBitIntegerPanel();
	private AxxBitInteger bitInteger = null;
	private boolean installTableLF = true;
	private AxxFormNode editNode = null;
	private JTable table;

	private Combo combo;

	private static class Combo extends AbstractPopupComboBox {
	}

	/**
	 * Runs after each check box change: it takes the panel's rebuilt value and writes it to the
	 * form node when getFormComponent has set one. It then returns focus to the last table seen,
	 * or to the combo if no table has been seen.
	 */
	private ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			bitInteger = panel.getBitInteger();
			if (editNode != null) {
				editNode.setValue(bitInteger);
				editNode.setEdited(true);
			}
			if (AxxBitIntegerEditor.this.table != null) {
				AxxBitIntegerEditor.this.table.grabFocus();
			} else {
				combo.requestFocus();
			}
			combo.repaint();
		}

	};

	public AxxBitIntegerEditor() {
		super(new Combo());
		combo = (Combo) getComponent();

		panel.setOpaque(false);
		popup.add(panel);
		combo.setPopupMenu(popup);
		combo.setAdjustWidth(true);

		AxxBitIntegerRenderer renderer = new AxxBitIntegerRenderer() {
			@Override
			public void setValue(final Object value) {
				super.setValue(bitInteger);
			}
		};
		renderer.setBackground(Color.BLACK);
		combo.setRenderer(renderer);
		panel.addActionListener(actionListener);
	}

	public Component getTableCellEditorComponent(final JTable tbl,
			final Object value, final boolean isSelected, final int row,
			final int column) {
		this.table = tbl;
		if (installTableLF) {
			combo.setBorder(null);
			combo.setBackground(UIManager.getColor("Table.selectionBackground"));
			combo.setForeground(UIManager.getColor("Table.selectionForeground"));
		}

		setValue(value);
		return combo;
	}

	public Object getCellEditorValue() {
		return bitInteger;
	}

	public void addActionListener(ActionListener l) {
		panel.addActionListener(l);
	}

	public void removeActionListener(ActionListener l) {
		panel.removeActionListener(l);
	}

	/**
	 * Any value that is not an AxxBitInteger, null included, clears both the editor value and the
	 * panel.
	 */
	private void setValue(Object value) {
		if (value instanceof AxxBitInteger) {
			panel.setBitInteger(bitInteger = (AxxBitInteger) value);
		} else {
			panel.setBitInteger(bitInteger = null);
		}
	}

	/**
	 * Returns the form element component showing <code>value</code>
	 */
	public JComponent getFormComponent(final Component container,
			final AxxFormModel model, final AxxFormNode node, final Object value) {
		editNode = node;
		setValue(value);
		return combo;
	}

}
