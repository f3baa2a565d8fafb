package no.dravivio.client.gui.configuration;

import java.awt.Component;

import no.dravivio.common.IEnvParam;

/**
 * Interface for editors pluggable to leaves in the config tree
 * 
 */
public interface IConfigEditor extends IEnvParam {
    /**
     * Add a ConfigChangeListener to this editor.
     */
    public void addConfigChangeListener(ConfigChangeListener listener);

    /**
     * Remove a ConfigChangeListener from this editor.
     */
    public void removeConfigChangeListener(ConfigChangeListener listener);

    /**
     * Component shown for the node set with setTarget.
     */
    public Component getUI();
    
    public void setTarget(IConfigNode target);
}
