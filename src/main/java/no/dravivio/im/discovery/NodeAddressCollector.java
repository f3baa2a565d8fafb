package no.dravivio.im.discovery;

import java.util.List;

import no.dravivio.im.common.IPAddress;
import no.dravivio.mgt.NetworkElementResource;

/**
 * Provide a list of all IP-addresses for the current network element.
 * Implement this interface for technology-specific network elements. 
 * <p>
 * The collector class is configured per equipment type in the component
 * package and is created by reflection, so it needs a public no-argument
 * constructor.
 * 
 * @depend - - - NetworkElementResource 
 */
public interface NodeAddressCollector {
    /**
     * Return a list of addresses for a specific node.
     * Note: This method may be called periodically.
     *
     * @param networkElementResource
     * @return List<IPAddress> the addresses of the node
     */
    List<IPAddress> getNodeAddresses(NetworkElementResource networkElementResource);
}
