/*
 * Form node whose only setup is setting its tag to "lkfrequest".
 */
package no.dravivio.client.gui.forms.nodes;

import no.dravivio.client.gui.forms.AxxFormNode;

public class LKFRequest extends AxxFormNode {

	public LKFRequest() {
		super();
		setTag("lkfrequest");
	}
}
