/*
 * Default base for config nodes with no icon, name or child types and a no-op applyChange;
 * getParams hands out the live Env when passed null.
 */
package no.dravivio.client.gui.configuration;

import javax.swing.Icon;

import no.dravivio.common.Env;

public abstract class AbstractConfigNode implements IConfigNode {
    protected Env params = new Env();


    public Icon getIcon(boolean expanded){
        return null;
    }

    public String getName(){
        return null;
    }

    public void applyChange(){
    }

    public Class[] getChildrenTypes(){
        return null;
    }

    public Env getParams(Env env){
        if(env == null) return params;
        env.copy(params);
        return env;
    }

    public abstract void setParams(Env env);

    public abstract String getTag();
}
