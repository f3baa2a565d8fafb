/*
 * Base for config editors: it keeps the listeners that fireConfigChangeEvent calls in the order
 * they were added, the node being edited, and an Env of parameters that subclasses fill through
 * setParams.
 */
package no.dravivio.client.gui.configuration;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.common.Env;

public abstract class AbstractConfigEditor implements IConfigEditor{
    protected ArrayList configListeners = new ArrayList();
    protected IConfigNode target;
    protected Env params = new Env();

    /**
     * Duplicates are kept, so a listener added twice is notified twice for each event.
     */
    public void addConfigChangeListener(ConfigChangeListener listener) {
        configListeners.add(listener);
    }

    public void removeConfigChangeListener(ConfigChangeListener listener) {
        configListeners.remove(listener);
    }

    public void fireConfigChangeEvent(int changeID) {
        ConfigChangeEvent e = new ConfigChangeEvent(changeID);
        Iterator iter = configListeners.iterator();
        while (iter.hasNext()) {
            ConfigChangeListener element = (ConfigChangeListener) iter.next();
            element.configChanged(e);
        }
    }

    public abstract Component getUI();

    public abstract void setParams(Env env);

    /**
     * With null the live internal Env is returned rather than a copy; otherwise copy is called on
     * the given env with params and that env is returned.
     */
    public Env getParams(Env env){
        if(env == null) return params;
        env.copy(params);
        return env;
    }

    public void setTarget(IConfigNode target){
        this.target = target;
    }
}
