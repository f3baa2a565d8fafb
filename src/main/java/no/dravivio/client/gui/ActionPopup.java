/*
 * Shows a yellow, scrollable list of suggested values just below a component and tracks which
 * entry is highlighted. setPossibleValues fills the list, setSelection jumps to a matching entry,
 * nextSelection and previousSelection step through the entries, getSelection reads the highlighted
 * text, and enable and disable show or hide the popup.
 */
package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.border.BevelBorder;

class ActionPopup extends AxxPopupMenu {
	JComponent comp;
	JList list = new JList();
	JScrollPane scroll = new JScrollPane(list);
	
	ActionPopup(JComponent comp) {
		this.comp = comp;
		add(scroll);
		scroll.setBorder(null);
		list.setBorder(null);
		list.setBackground(new Color(255,255,200));
		setBorder(new ThinBevelBorder(BevelBorder.RAISED));
	}
	
	/**
	 * A null list gives an empty model. The visible row count follows the number of values but
	 * stops at 10, so with 25 values, 10 rows show and the rest scroll.
	 */
	public void setPossibleValues(List values) {
		DefaultListModel model = new DefaultListModel();
		if (values!=null) {
			for (int i = 0; i < values.size(); i++) {
				model.addElement(values.get(i));
			}
		}
		list.setModel(model);
		int cnt = values!=null?values.size():0;
		if (cnt>10) cnt = 10;
		list.setVisibleRowCount(cnt);
	}
	
	public void setSelection(String text) {
		list.clearSelection();
		// Matching ignores case and selects the first entry whose text starts with the given text.
		// An empty string leaves nothing selected.
		if (text.length()>0) {
			text = text.toLowerCase();
			ListModel model = list.getModel();
			int cnt = model.getSize();
			for (int i = 0; i < cnt; i++) {
				if (model.getElementAt(i).toString().toLowerCase().startsWith(text)) {
					list.setSelectedIndex(i);
					return;
				}
			}
		}
		
	}
	
	public String getSelection() {
		Object v = list.getSelectedValue();
		if (v!=null) return v.toString();
		else return null;
	}
	
	public void nextSelection() {
		int idx = list.getSelectedIndex();
		// With no selection, getSelectedIndex is -1, so the first step selects entry 0. At the
		// last entry the selection stays put.
		if (idx<list.getModel().getSize()-1) {
			list.setSelectedIndex(idx+1);
		}
	}
	
	public void previousSelection() {
		int idx = list.getSelectedIndex();
		if (idx>0) {
			list.setSelectedIndex(idx-1);
		}
		
	}
	
	/**
	 * Acts only while the owning component has focus. The popup is hidden first and then shown
	 * again just below the component, at the component's width less 2.
	 */
	public void enable() {
		if (comp.hasFocus()) {
			setVisible(false);
			Dimension d = comp.getSize();
			list.setPreferredSize(new Dimension(comp.getWidth()-2,-1));
			show(comp,0,d.height);
		}
	}
	
	public void disable() {
		setVisible(false);
	}
	
}
