package no.dravivio.im.tech.es;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.Mo;

/**
 *         Base MBean for whole Ethernet Services package
 */
public interface EthernetServicesHandlerMBean extends Mo {

    /** this feature decides if following functionality is supported:
     * - create UNI, configured UNI  */
    public static final int FEATURE_EDITABLE_LAYER = 1;

    public static final String A_PORT_PREP_LAYER = "PortPrepLayer";

    /**
     * Returns true if any bit of featureKey is among the handler's supported features.
     */
    public boolean isFeaturesSupported(int featureKey);
    /**
     * Prepares UNI source, which consists from
     * JOIN of cards and ports entries.
     */
    public boolean prepareUNISource(MOID unimoid, AttributeList prepareParams);

    /**
     * Creates UNI with given details.
     */
    public MOID createUNI(AttributeList createParams);

    /**
     * Method which will resolve and populates information about physical port.
     */
    public AttributeList resolvePortSettings(MOID unimoid);

    /**
     * Removes private bandwidth profiles that are no longer used.
     */
    public void deleteUnUsedPrivateProfiles();

    public AxxIterator resolvePortTypes(MOID[] ports);

    public AttributeList resolveSystemSettings(String[] atts);

    public AxxIterator queryAllUNIs();

    public MOID createEthernetService(AxxEnum serviceType, String serviceDescr);

    public AxxMOIDEnum resolveL2VLANTransports(MOIDList unis);

    public AxxMOIDEnum resolveL1VLANMUXTransports(MOIDList unis);

    public AxxEnum getL2cpTunnelMode();


}
