/*
 * Application context for common windows. It fills its actions from the "CommonActions" plugin
 * container, which looks up AxxAction plugins under the template cmd package.
 */
package no.dravivio.client.gui.template;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.common.PluginContainer;
import no.dravivio.common.PluginManager;

public class CommonWindowApplicationContext extends ApplicationContext implements ICommonCommands {
	
	public CommonWindowApplicationContext(String id, Class intf) {
		super(id, intf);
	}
	
	public void initialize() {
	}
	
	public void addActions(String[] switches) {
		PluginContainer pc = PluginManager.getInstance().getPluginContainer("CommonActions",
		                                                                    AxxAction.class.getName(),
		                                                                    null,
		                                                                    "no.dravivio.client.gui.template.cmd");
		// Each switch names a plugin. "Separator" entries and names with no plugin are skipped, so
		// the order of switches decides the order in which actions are added.
		for (int i = 0; i < switches.length; i++) {
			String s = switches[i];
			
			if (! "Separator".equals(s)) {
				AxxAction action = (AxxAction)pc.getPlugin(s);
				if (action != null) {
					add(action);
				}
			}
		}
	}
}
