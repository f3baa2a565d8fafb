package no.dravivio.coreim.usermgt;

import java.util.Date;

import no.dravivio.mgt.Mo;

/**
 * 
 * UserManagementResourceMBean interface for UserManagementResource mbeans
 *
 * 
 */
public interface UserManagementResourceMBean extends Mo {
    /**
     * Returns the last modified timestamp of the object.
     * @pre none
     * @post none
     * @return last modified timestamp of the object
     */
    Date getLastModified();

    /**
     * Sets the writability of the resource.
     * @pre none
     * @post Sets the writability of the resource.
     * @param Boolean write
     * @exception none
     */
    void setWritable(Boolean write);

    /**
     * Stores xml-code for a new resource in the object using the AttRef XML attribute.
     * @pre resource is writable
     * @post xml for new resource is stored in the Resource attribute of the resource
     * @param String containing resource data
     * @exception none
     */
    void newXmlResource(String data);
}
