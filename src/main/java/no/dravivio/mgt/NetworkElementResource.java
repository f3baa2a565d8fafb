package no.dravivio.mgt;

import java.util.Set;

import no.dravivio.common.netw.IPAccessHelper;

/**
 * Interface used by an intermediate layer (AN) to access a NE in the MBean
 * server daemon. The NE can be physical host in the network or a local 
 * process, the intermediate layer does not need to know this. 
 * <p>
 * The implementing class is supposed to be a MBean with id "NE=<id>"
 */
public interface NetworkElementResource extends ManagedResource {

    /**
     * Returns the primary IP address. This is the IP address the NE 
     * is identified with, and should never be changed.
     * @return IP address as dot notation string. 
     *         Never null or empty string.
     */ 
    public String getMainIp();

    /**
     * Adds an IP alias for this NE. The IP address specified
     * can not be the same as the <code>mainIP</code> of the NE.
     * @param ipAlias     an IP address on dot notation
     * @throws IllegalArgumentException if ipAlias is null, empty string or
     *         the same as the configured main IP address
     */
    public void addIpAlias(String ipAlias);

    /**
     * Removes an IPAlias from the Resource.
     *
     * @param ipAlias   The address on dot notation format to be removed.
     * @throws IllegalArgumentException if ipAlias is null, empty string or
     *         the same as the configured main IP address
     */
    public void removeIpAlias(String ipAlias);

    /**
     * Returns all IP aliases registered. The collection does not
     * contain the primary IP address.
     * @return set with IP aliases as dot notation strings. If no aliases
     *         are configured the method returns an empty set. The method
     *         never returns null.
     */
    public Set<String> getIpAliases();

    /**
     * Adds a set with IP aliases to the resource. The add operation is
     * strict in that no non-valid IP ailases is allowed to be in the 
     * collection. The method will perform a validation of the content
     * before the aliases are added even though only one may be invalid.
     * <p>
     * A valid IP alias must be registered on dot notation format. If the 
     * set contains one or more aliases that are equal to the main IP address
     * <code>getMainIP</code> the set will no be accepted.
     * <p>
     * The adding operation is cumulative, i.e. the IP aliases in the
     * submitted set will be added to the internal alias set. Old aliases
     * will not be deleted.
     * @param aliases   set with IP alias as dot notation strings
     * @throws IllegalArgumentException if one or more IP aliases are
     *         mal formatted or is equal to the main IP address. The
     *         exception is <code>RuntimeException</code> so it does not
     *         need to be caught.
     */
    public void setIpAliases(Set<String> aliases);

    /**
     * Returns a helper class for accessing the NE/Process represented by 
     * the implementing type. The method never returns null.
     * @return helper object with access info. 
     * @throws IllegalArgumentException if no access is available
     */
    public IPAccessHelper getAccessHelper();

    /**
     * Returns the name of the protocol that can be used to access
     * the NE/Process [CLI|XML-RPC|TL1...]
     * @return the name of the protocol
     * @throws IllegalArgumentException if no protocol is configured
     */
    public String getProtocol();

}
