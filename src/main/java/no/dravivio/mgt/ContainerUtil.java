/*
 * Creates or deletes a managed object through a ManagementServer, catching any exception and
 * logging it with the MOID, so callers never see the failure.
 */
package no.dravivio.mgt;

import org.apache.log4j.Category;

public class ContainerUtil {

    private static Category cat = Category.getInstance("mgt.ContainerUtil");


    public static void create(ManagementServer server, MOID moid) {
        try {
            server.create(moid,null,null);
        } catch (Exception ex) {
            cat.error("Unable to create "+moid.toString(),ex);
        }
    }

    public static void delete(ManagementServer server, MOID moid) {
        try {
            server.delete(moid);
        } catch (Exception ex) {
            cat.error("Unable to delete "+moid.toString(),ex);
        }
    }


}
