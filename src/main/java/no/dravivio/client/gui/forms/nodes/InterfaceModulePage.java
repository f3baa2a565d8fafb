/*
 * Form node whose only setup is setting its tag to "interfacemodulepage".
 */
package no.dravivio.client.gui.forms.nodes;

import no.dravivio.client.gui.forms.AxxFormNode;

public class InterfaceModulePage extends AxxFormNode {

	public InterfaceModulePage() {
		super();
		setTag("interfacemodulepage");
	}
}
