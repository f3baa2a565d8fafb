/*
 * Keeps the user's preferred view address per managed-object class, or per table class and object
 * id, stored in the user configuration file ViewConfig.xml. create makes the single instance. load
 * must run before the preferred-view methods, because it builds the map. cleanUp saves and drops
 * the instance. getViews takes the views offered for an object from template data, not from this
 * map.
 */
package no.dravivio.client.appl.viewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;
import no.dravivio.mgt.MOID;

public class ViewConfigManager implements ICleanUp {
  
    private static final String CONFIG_FILE = "ViewConfig.xml";
    private static final String VIEWS = "views";
    private static final String CLASS = "class";
    private static final String ADDRESS = "address";
    
    private static ViewConfigManager instance;
    
    private Map<String, Address> data;
    
    public static void create() {
        if (instance == null) {
            instance = new ViewConfigManager();
        }
    }
    
    public static ViewConfigManager getInstance() {
        return instance;
    }
    
    @SuppressWarnings("unchecked")
    public void load() {
        Env config = new Env();
        // Replacing the map discards preferences set before a reload; when a class appears twice,
        // its last address wins.
        data = new HashMap<String, Address>();
        UserMgtUtil.getInstance().getUserConfig(CONFIG_FILE, config);
        ArrayList list = config.getList(VIEWS);
        if (list != null) {
            int num = list.size();
            for (int i=0; i<num; i++) {
                Env item = (Env)list.get(i);
                String cls = item.getString(CLASS);
                Address adr = new Address(item.getString(ADDRESS));
                data.put(cls, adr);
            }
        }
    }

    public void save() {
        Env config = new Env();
        ArrayList<Env> list = new ArrayList<Env>();
        // Writes every entry back as a list of class and address pairs under views.
        Iterator iterator = data.keySet().iterator();
        while (iterator.hasNext()) {
            String cls = (String)iterator.next();
            String adr = data.get(cls).toString();
            if (cls != null && adr != null) {
                Env env = new Env();
                env.set(CLASS, cls);
                env.set(ADDRESS, adr);
                list.add(env);
            }
        }
        config.set(VIEWS, list);
        UserMgtUtil.getInstance().setUserConfig(CONFIG_FILE, config);
    }

    public void cleanUp() {
        save();
        // getInstance returns null from here until create is called again.
        instance = null;
    }

    public void setPreferredView(MOID moid, Address address) {
        // Tables are keyed by class and object id, so each table keeps its own view; other objects
        // share one view per class.
        if (MgtUtil.getInstance().isTable(moid)) {
            data.put(createTableId(moid), address);
        } else {
            data.put(moid.getClassname(), address);
        }
    }

    public Address getPreferredView(MOID moid) {
        if (MgtUtil.getInstance().isTable(moid)) {
            return data.get(createTableId(moid));
        } else {
            return data.get(moid.getClassname());
        }
    }
    
    private String createTableId(MOID moid) {
        // For class Port and object id 7:3 the key is Port,7, because the id is cut at its first
        // colon; an id without a colon is used whole.
        String oid = moid.getObjectId().toString();
        int idx = oid.indexOf(':');
        if (idx>-1) {
            oid = oid.substring(0, idx);
        }
        return moid.getClassname() + "," + oid;
    }

    public Address[] getViews(MOID moid) {
        String className;
        if (MgtUtil.getInstance().isTable(moid)) {
            className = createTableId(moid);
        } else {
            className = moid.getClassname();
        }
        String neType = MgtUtil.getInstance().getNeType(moid);
        // The template entry qualified by the node type is tried first, then the plain class key.
        // The id of its views child is resolved into an Address array through the RepositoryObject
        // resource, and null means no views were found.
        TagData item = TemplateResource.getInstance().getResolvedTagData(neType + "." + className, false);
        if (item == null) {
            item = TemplateResource.getInstance().getResolvedTagData(className, true);
        }
        if (item != null) {
            TagData views = item.getChildByTag("views");
            if (views != null) {
                return (Address[])ResourceService.getInstance().getResource("RepositoryObject", views.getId(), null);
            }
        }
        return null;
    }
    
}
