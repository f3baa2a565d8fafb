/*
 * Form node tagged "shelf" that loads a ShelfManager from the management layer's "ShelfManager"
 * attribute for this node's MOID into its value, and writes that value back to the same attribute
 * on commit.
 */
package no.dravivio.im.vines.shelf.gui.forms.nodes;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.im.vines.shelf.ShelfManager;

public class Shelf extends AxxFormNode {

	public Shelf() {
		setTag("shelf");
	}

	
	public boolean fetch(AxxFormModel model) throws Exception {
		
		ShelfManager shelf = (ShelfManager)MgtUtil.getInstance().getAttribute(getMOID(), "ShelfManager");

		setValue(shelf);

		return true;

	}

	
	public boolean commit(AxxFormModel formModel) throws Exception {

		// The cast throws ClassCastException if the node value has been replaced by anything other
		// than a ShelfManager.
		ShelfManager shelf = (ShelfManager) getValue();

		MgtUtil.getInstance().setAttribute(getMOID(), "ShelfManager", shelf);

		return true;

	}

}
