/*
 * Shows and edits colour cells. The renderer draws either a plain Color or a CompositeColor in a
 * reused label that takes the table's row colours. The editor is a colour combo created on first
 * use. When a composite is edited, the combo changes only its background, and the result is
 * rebuilt with the original foreground.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import no.dravivio.client.gui.AxxColorCombo;
import no.dravivio.client.gui.AxxColorLabel;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableRendererEditor;
import no.dravivio.mgt.funcfac.CompositeColor;

public class ColorRendererEditor extends AxxTableRendererEditor {

	private AxxColorCombo combo;

	private CompositeColor composite;
	
	protected AxxColorLabel label = new AxxColorLabel();

	public ColorRendererEditor() {
	}
	
	public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		((AxxTable)table).setRendererColors(label, row, isSelected);
		// Any other value leaves the label showing whatever colour it was last given.
		if (value instanceof java.awt.Color) {
			label.setColor((java.awt.Color)value);
		} else if (value instanceof CompositeColor) {
			label.setColor((CompositeColor)value);
		}
		return label;	
	}
	
	public java.awt.Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The combo is built once and reused for every later edit.
		if (combo == null) {
			combo = new AxxColorCombo();
			combo.setBorder(null);
		}
		// A composite colour is edited through its background; its foreground is kept. Other values
		// that are not a Color throw here.
		composite = value instanceof CompositeColor ? (CompositeColor)value : null;
		combo.setColor(composite != null ? composite.getBackgroundColor() : (Color)value);
		return combo;				
	}

	public Object getCellEditorValue() {
		// The type of the result follows the value that was being edited: composite in, composite
		// out.
		return composite != null ? new CompositeColor(combo.getColor(), composite.getForegroundColor()) : combo.getColor();
	}
}
