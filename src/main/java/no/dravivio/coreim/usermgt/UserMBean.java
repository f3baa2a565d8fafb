package no.dravivio.coreim.usermgt;

import java.security.Permission;
import java.util.List;

import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.mgt.Mo;

/**
 * 
 * MBean interface for User MBeans
 * 
 */
public interface UserMBean extends Mo {
    /**
     * Get assigned role for user
     * 
     * @return AxxStringEnum
     */
    public AxxStringEnum getRole();

    /**
     * Set role for user
     * 
     * @param new_state The new role
     */
    public void setRole(AxxStringEnum new_state);

    /**
     * Sets resource
     * 
     * @param id Resource id
     * @param data The XML encoded resource data
     */
    public void setResource(String id, String data);

    /**
     * Gets resource
     * 
     * @param id Resource id
     * @return The XML encoded resource data
     */
    public String getResource(String id);

    /**
     * Return the grants for permissions collection
     * 
     * @param classname Name of permission class or null
     * @return List<Permission>
     */
    List<Permission> getPermissions(String classname);

}
