/*
 * Form node whose only setup is giving itself the tag "interfacesettingpage".
 */
package no.dravivio.client.gui.forms.nodes;

import no.dravivio.client.gui.forms.AxxFormNode;

public class InterfaceSettingPage extends AxxFormNode {
	public InterfaceSettingPage() {
		super();
		setTag("interfacesettingpage");
	}
}
