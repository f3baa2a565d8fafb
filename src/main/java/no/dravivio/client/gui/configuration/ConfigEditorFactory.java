/*
 * Maps config node classes to editor classes and creates editors by reflection, either fresh on
 * each call or one cached per node class.
 */
package no.dravivio.client.gui.configuration;

import java.util.HashMap;

public class ConfigEditorFactory{
    HashMap mapping = new HashMap();
    HashMap instances = new HashMap();

    public ConfigEditorFactory(){
    }

    /**
     * Re-registering a node class does not replace an editor already cached for it.
     */
    public void registerMapping(Class configNodeClass, Class configEditorClass){
        mapping.put(configNodeClass, configEditorClass);
    }

    /**
     * With newInstance true the cache is neither read nor written.
     */
    public IConfigEditor getEditorFor(Class configNodeClass, boolean newInstance){
        if(newInstance == true){
            Object mapped = mapping.get(configNodeClass);
            return mapped != null ? createEditor((Class)mapped) : null;
        }else{
            Object instantiated = instances.get(configNodeClass);
            // A stored null is not treated as a hit, so a class that had no mapping, or whose
            // editor failed to build, is looked up again on the next call.
            if(instantiated != null)    // Instance already exists, return this
                return (IConfigEditor)instantiated;

            Object mapped = mapping.get(configNodeClass);
            IConfigEditor first = mapped != null ? createEditor((Class)mapped) : null;
            instances.put(configNodeClass, first);
            return first;
        }
    }

    /**
     * Needs an accessible no-argument constructor; any failure, including a class that does not
     * implement IConfigEditor, gives null.
     */
    private IConfigEditor createEditor(Class c){
        IConfigEditor instance = null;
        try{
            instance = (IConfigEditor)c.newInstance();
        }catch(Exception e){
            //ignored because return null
        }
        return instance;
    }
}
