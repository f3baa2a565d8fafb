package no.dravivio.mgt;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import no.dravivio.mgt.db.MBeanContainerDB;
import no.dravivio.mgt.query.QueryPath;

import org.apache.log4j.Category;

/**
 * Static utility methods to be used to create and delete entries in
 * MBeanContainerDB
 */
public class TableUtil {

    private static Category cat = Category.getInstance("mgt.TableUtil");

    /**
     * Creates all non existing MOIDs in the array.
     */
    public static void create(MBeanContext context, MOID[] moids) {
        // Each entry is handled on its own; a failure is logged and the loop goes on.
        for ( int i=0; i<moids.length; i++) {
            create(context, moids[i]);
        }
    }

    /**
     * Create the MOID in the database. If an
     * exception occures, it is catched and logged as an error but no
     * exception is thrown. If the object already exists in MgtContainerDB
     * no action is performed.
     * <p>
     * Non-existence here is regarded as any MBEan with that MOID.
     * @param moid  moid to be created
     */
    public static void create(MBeanContext context, MOID moid) {
        // The lookup runs before the try, so a failure to reach the container is not caught.
        MBeanContainerDB containerDB = context.getResource().getContainerDB();
        try {
            // Check that the records does not already exist
            if (containerDB.find(moid, (QueryPath) null).isEmpty())
                containerDB.create(moid);
        } catch (Exception ex) {
            cat.error("Unable to create " + moid, ex);
        }
    }

    /**
     * Deletes all MOIDs in the array. If the MOID is already deleted no
     * action is performed.
     * <p>
     * Non-existence here is regarded as any MBEan with that MOID.
     */
    public static void delete(MBeanContext context, MOID[] moids) {
        for ( int i=0; i<moids.length; i++) {
            delete(context, moids[i]);
        }
    }

    /**
     * Deletes the MOID in the database. If an exception occures, it is
     * catched and logged as an error but no exception is thrown.
     * <p>
     * Non-existence here is regarded as any MBEan with that MOID.
     * @param moid  moid to be deleted
     */
    public static void delete(MBeanContext context, MOID moid) {
        // Same as in create: the lookup runs before the try, so its failure is not caught.
        MBeanContainerDB containerDB = context.getResource().getContainerDB();
        try {
            // Check that the record exists
            if (!containerDB.find(moid, (QueryPath) null).isEmpty())
                containerDB.delete(moid);
        } catch (Exception ex) {
            cat.error("Unable to delete " + moid, ex);
        }
    }


    /**
     * Creates all MOIDs in the array. Exceptions from the server are
     * ignored.
     */
    public static void create(ManagementServer server, MOID[] moids) {
        // Failures are swallowed without logging, so callers cannot tell which MOIDs were created.
        for ( int i=0; i<moids.length; i++) {
            try {
                server.create(moids[i], null, null);
            } catch (Exception ex) {
                continue;
            }
        }
    }

    /**
     * Deletes all MOIDs in the array. Exceptions from the server are
     * ignored.
     */
    public static void delete(ManagementServer server, MOID[] moids) {
        // Failures are swallowed without logging; the remaining entries are still attempted.
        for ( int i=0; i<moids.length; i++) {
            try {
                server.delete(moids[i]);
            } catch (Exception ex) {
                continue;
            }
        }
    }

    /**
     * Creates <code>maybeNew</code> if it does not exist in <code>old</code>.
     * If <code>create</code> throws an
     * exception the error is logged and no exception thrown.
     *
     * @param server
     * @param maybeNew
     * @param old
     */
    public static void createIfNew(ManagementServer server, MOID maybeNew, MOID[] old) {
        // Linear scan of old; stops at the first match. An empty old array always creates.
        boolean isNew = true;
        for ( int j=0; j<old.length && isNew; j++) {
            // Throws NullPointerException if old holds a null entry.
            if (old[j].equals(maybeNew))
                isNew = false;
        }

        if (isNew) {
            try {
                cat.debug("server.create(" + maybeNew + ")");
                server.create(maybeNew, null, null);
            } catch (MBeanException e) {
              cat.error("Unable to create " + maybeNew.toString(), e);
            }
        }
    }


    /**
     * Returns all entries in <code>newArray</code> that are not in
     * <code>oldArray</code>.
     * @param oldArray  array of old MOIDs
     * @param newArray  array of new MOIDs
     * @return          array of new entries, always not null. If there was
     *                  no new entries, 0 length array is returned.
     */
    public static MOID[] getNewEntries(MOID[] oldArray, MOID[] newArray) {
        // Set difference keyed by MOID equality. With new {A,B,B} and old {B}, the result is {A}.
        HashMap newEntries = new HashMap();
        // plus newArray, accept duplicates:
        for ( int i=0; i<newArray.length; ++i ) {
            // Putting the same key again collapses duplicates, so each MOID is returned at most
            // once.
            newEntries.put(newArray[i], newArray[i]);
        }
        // minus oldArray
        for ( int i=0; i<oldArray.length; ++i ) {
            newEntries.remove(oldArray[i]);
        }

        // The order of the result follows the HashMap, not the input order.
        return getMOIDArray(newEntries.values());
    }


    /**
     * Returns all entries in <code>oldArray</code> that are not in
     * <code>newArray</code>.
     * @param oldArray  array of old MOIDs
     * @param newArray  array of new MOIDs
     * @return          array of obsolete entries, always not null. If there
     *                  was no obsolete entries, 0 length array is returned.
     */
    public static MOID[] getObsoleteEntries(MOID[] oldArray, MOID[] newArray) {
        // Mirror of getNewEntries. With old {A,B} and new {B,C}, the result is {A}.
        HashMap oldEntries = new HashMap();
        // plus oldArray, accept duplicates:
        for ( int i=0; i<oldArray.length; ++i ) {
            oldEntries.put(oldArray[i], oldArray[i]);
        }
        // minus newArray
        for ( int i=0; i<newArray.length; ++i ) {
            oldEntries.remove(newArray[i]);
        }

        return getMOIDArray(oldEntries.values());
    }



    /**
     * Builds a MOID array from the MOID collection submitted. The method does
     * not perform any check on the integrety of the collection.
     * @param moidList  collection of MOIDs
     * @return          array with the content of the collection.
     */
    private static MOID[] getMOIDArray(Collection moidList) {
        // The array is sized from the collection, so the loop fills it exactly.
        MOID[] retval = new MOID[moidList.size()];
        int cnt = 0;
        Iterator i = moidList.iterator();
        while(i.hasNext()) {
            MOID item = (MOID) i.next();
            retval[cnt] = item;
            cnt++;
        }
        return retval;
    }

}
