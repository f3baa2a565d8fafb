/*
 * Command that rereads configuration at run time: execute first flushes the cached
 * TemplateResource, then has a ConfigurationReader with a MocBuilder parse the .moc.xml files
 * under ClientUtil.configRoot, and it returns OK.
 */
package no.dravivio.client.appl.system.cmd;

import no.dravivio.client.gui.ClientUtil;
import no.dravivio.im.util.builders.ConfigurationReader;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.configuration.builderplugins.MocBuilder;
import no.dravivio.common.resource.TemplateResource;

public class ReloadConfig extends AxxAction {

	public ReloadConfig() {
		super("ReloadConfig", "ReloadConfig", "Reloads Templates.xml and MOC.xml");
	}
	
	public AxxResult execute(AxxParam p) {
        TemplateResource.getInstance().flush();
        new ConfigurationReader(new MocBuilder()).parseAll(ClientUtil.configRoot, ".moc.xml", true);
		return OK;
	}

}
