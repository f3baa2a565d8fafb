package no.dravivio.im.discovery;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * Interface for Discovery Application. <code>DiscoveryService</code> hentes
 * via ServiceLocator.
 *
*/
public interface DiscoveryService {

    /**
     * Forteller tjenesten at attributtene til en discoveryentry har endret seg.
     *
     * @param moid       Discoveryentryen.
     * @param attributes Attributtene.
     */
    void setAttributes(MOID moid, AttributeList attributes);

    /**
     * Skanner på nytt.
     */
    void rescan(MOID moid);
}
