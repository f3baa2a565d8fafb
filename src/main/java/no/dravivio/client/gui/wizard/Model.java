/*
 * Exposes a public way to mark every row as changed, so the list redraws after its icons change.
 */
package no.dravivio.client.gui.wizard;

import javax.swing.DefaultListModel;

class Model extends DefaultListModel {

	public void fireContentsChanged() {
		fireContentsChanged(this,0, getSize()); 
	}
}
