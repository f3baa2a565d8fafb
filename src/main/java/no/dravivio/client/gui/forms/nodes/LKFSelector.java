/*
 * Form node whose only setup is setting its tag to "lkfselector".
 */
package no.dravivio.client.gui.forms.nodes;

import no.dravivio.client.gui.forms.AxxFormNode;

public class LKFSelector extends AxxFormNode {
	public LKFSelector() {
		super();
		setTag("lkfselector");
	}
}
