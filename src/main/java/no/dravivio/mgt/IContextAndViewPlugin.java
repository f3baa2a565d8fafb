package no.dravivio.mgt;

import no.dravivio.common.IPlugin;

/**
 * Context and view plugin interface.
 * Used to get context and view addresses of managed equipment.
 *
 */
public interface IContextAndViewPlugin extends IPlugin {

    /**
     * This plugin's id.
     */
    public static final String contextAndViewId = "ContextAndView";

    /**
     * Gets an array of objects holding the equipment context address and view address.
     *
     * @param connType  The connection string type
     * @param address   The Managed Equipment Identifier i.e. an IP address, EMS name or human name for the managed
     *                  equipment
     * @param rid       The resource ID holding information about the managed equipment
     * @return An array of objects holding the context and view addresses of a managed equipment
     */
    Object[] getAddress(String connType, String address, RID rid);

}
