package no.dravivio.client.gui.configuration;

import javax.swing.Icon;

import no.dravivio.common.IEnvParam;

/**
 * Base interface for elements in the ConfigTree.
 * 
 */
public interface IConfigNode extends IEnvParam {
	/**
	 * Elements of the config tree; parameters are exchanged as an Env through IEnvParam.
	 */
	public Icon getIcon(boolean expanded);
	
	public String getName();
	
	public void applyChange();
	
	public Class[] getChildrenTypes();
	
	public String getTag();
}
