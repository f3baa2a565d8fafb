package no.dravivio.mgt.impl;

import java.util.Hashtable;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementOperations;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ResourceLocator;

/**
 * A service to provide a reference to the local and remote resource operations.
 */

public class ResourceLocatorImpl extends DefaultBaseService implements ResourceLocator, BaseService {
    // Logger for this class.
    private static Logger cat = Logger.getLogger();

    protected MBeanContainer local;

    private Hashtable<RID, ManagementOperations> localResource = new Hashtable<RID,ManagementOperations> ();

    /**
     * Stores the MBeanContainer looked up in init().
     */
    private void setMBeanContainer(MBeanContainer container) {
        local = container;
    }

    // implement interface no.dravivio.mgt.ResourceLocator:

    public ManagementOperations getResource(RID rid) {
        // Every rid gives the same container, so the rid has no effect here.
        return local;
    }

    public MOIDList queryMBeans(MOID moid, QueryExp exp) {
        // No query is done here; the result is always null.
        return null;
    }

    public ManagementOperations getRemoteResource(RID rid){
        return null;
    }

    public ManagementOperations getLocalResource(RID rid) {
        return localResource.get(rid);
    }

    public void addLocalResource(RID rid, ManagementOperations mop) {
        // The first registration of a rid wins; later ones are ignored. Hashtable rejects a null
        // rid or a null mop.
        if(! localResource.containsKey(rid)) {
            localResource.put(rid, mop);
        }
    }

    public void addRemoteResource(RID rid, ManagementOperations mop) {
    }

    // Overriding methods from DefaultBaseService:

    @Override
    public void init(Properties properties) {
        // First do the DefaultBaseService super method
        super.init(properties);
        // Use the MBeanContainer-property to look up the MBeanContainer handle
        String handleName = properties.getProperty("MBeanContainer", "MBeanContainer");
        // Get the ServiceLocator instance
        ServiceLocator locator = ServiceLocator.getInstance();
        // Use the locator to get a handle to MBeanContainer
        MBeanContainer handle = (MBeanContainer) locator.lookup(handleName, true);
        // Log if the lookup failed; the handle is stored in any case
        if (handle == null) {
            // A failed lookup is logged as fatal, but init goes on and leaves local null, so
            // getResource then returns null.
            cat.fatal("Could not get a reference to MBeanContainer name:" + handleName);
        }
        setMBeanContainer(handle);
	}
}
