package no.dravivio.il.db;

import java.util.Properties;

import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.Msg;

import org.apache.log4j.Category;

/**
 * Static factory with no instances; it chooses the DBAdapter implementation by class name at
 * runtime.
 */
public class DBAdapterFactory { 
    private static Category cat =  Category.getInstance("db.DBAdapterFactory");
    /**
     * Used when the properties give no adapter class, so an in-memory store is the fallback.
     */
    private static String DEFAULT_CLASS = 
        "no.dravivio.il.db.MemoryDbAdapter";

    private DBAdapterFactory() {}

    /**
    * Creates a DBAdapter instance from the properties passed. The class of
    * the adapter is taken from the "DBResource.db.class" property. If this
    * does not exist, the default adapter will be used - using a "in-memory"
    * database.
    */
    public static  DBAdapter createAdapter(Properties props) throws AxxException {
        try {
            // The named class needs a public no-argument constructor and must implement DBAdapter,
            // or one of the next two lines fails.
            String adapterClassname = props.getProperty("DBResource.db.class", DEFAULT_CLASS);
            Class clazz = Class.forName(adapterClassname);
            return (DBAdapter)clazz.newInstance();
        } catch (Exception ex) {
            // Every failure (unknown class, failed construction, wrong type, null props) is logged
            // and rethrown as an AxxException, so callers handle only one exception type.
            cat.fatal("createAdapter: got exception:",ex);
            // The returned adapter is not yet opened; callers still need to call
            // setManagedResource and open before using it.
            throw new AxxException(new Msg(1,-10000,"DBAdapterFactory got exception",ex));
        }
    }

}
