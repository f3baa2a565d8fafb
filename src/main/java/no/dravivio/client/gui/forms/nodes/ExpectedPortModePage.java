/*
 * Form node whose only setup is giving itself the tag "expectedportmodepage".
 */
package no.dravivio.client.gui.forms.nodes;

import no.dravivio.client.gui.forms.AxxFormNode;

public class ExpectedPortModePage extends AxxFormNode {
	public ExpectedPortModePage() {
		super();
		setTag("expectedportmodepage");
	}
}
