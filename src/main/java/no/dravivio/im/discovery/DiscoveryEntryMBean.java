package no.dravivio.im.discovery;

import java.util.Date;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.IpMask;
import no.dravivio.mgt.Mo;

/**
 * <p/>MBean-interface for én rad i <code>DiscoveryTable</code>.
 */
public interface DiscoveryEntryMBean extends Mo {

//----------------------------------------------------------------------------
//  CMIP-metoder.
//----------------------------------------------------------------------------

    /**
     * (ma) Ip-nettet som skal skannes
     * @return Ip-nettet
     */
    IpMask getIpMask();

    /**
     * Setter ip-nettet
     * @param ipmask Ip-nettet
     */
    void setIpMask(IpMask ipmask);

    /**
     * (mo) Fritekst til audit Homedomainet som skannes
     * @return Fritekst til audit Homedomainet
     */
    String getDescription();

    /**
     * Setter fritekst til audit Homedomainet
     * @param desc Fritekst til audit Homedomainet
     */
    void setDescription(String desc);

    /**
     * (ro) Nettverkselementtype
     * @return Nettverkselementtype
     */
    AxxEnum getNEType();

    /**
     * (ro) Communitystring
     * @return Communitystring (username/password for CMD5)
     */
    String getCommunityString();

    /**
     * Sekundærmetode for å kunne sette communityString utenfra.
     */
    void setCommunityString();

    /**
     * (rw) Automanagere nye elementer.
     * @return checkbox, true eller false
     */
    Boolean getAutoManage();

    /**
     * (rw) Automanagere nye elementer.
     * @param auto Skal det autoaddes
     */
    void setAutoManage(Boolean auto);

    /**
     * (rw) Behandle traps vi får.
     * @return Skal det behandles traps
     */
    Boolean getTrapDiscovery();

    /**
     * (rw) Behandle traps vi får.
     * @param td Skal det behandles traps
     */
    void setTrapDiscovery(Boolean td);

    /**
     * (rw) Skal scanning suppresses i scanintervallet.
     * @return Supressflagget på eller av
     */
    Boolean getSuppressScan();

    /**
     * (rw) Skal scanning suppresses i scanintervallet
     * @param ss Supressflagget på eller av
     */
    void setSuppressScan(Boolean ss);

    /**
     * (rw) Hvor ofte skal discovery av domenet gjennomføres?
     * @return Hur ofte skall discovery av domänet genomföras?
     */
    AxxEnum getScanInterval();

    /**
     * (rw) Hvor ofte skall discoveryn av domænet gennomføres?
     * @param si Tid scanintervallet
     */
    void setScanInterval(AxxEnum si);

    /**
     * (rw) Sth. nytt comm. string
     * @return Sth. nytt comm. string
     */
    String getNewCommunityString();

    /**
     * (rw) Sth. nytt comm. string
     * @param ncs Sth. nytt comm. string
     */
    void setNewCommunityString(String ncs);

    /**
     * (rw) Skal vi enable trap-sending på oppsatt network etter discovery?
     * @return Enable trap utgående eller inte?
     */
    Boolean getEnableTrapWhenManaged();

    /**
     * (rw) Skal vi enable trap-sending på oppsatt network etter discovery?
     * @param etwm Enable trap utgående eller inte?
     */
    void setEnableTrapWhenManaged(Boolean etwm);

    /**
     * (rw) Skal vi disable trap-sending på oppsatt network etter discovery?
     * @return Enable trap utgående eller inte?
     */
    Boolean getDisableTrapWhenUnmanaged();

    /**
     * (rw) Skal vi disable trap-sending på oppsatt network etter discovery?
     * @param dtwu Enable trap utgående eller inte?
     */
    void setDisableTrapWhenUnmanaged(Boolean dtwu);

    /**
     * (ro) Siste gang scan ble utfort
     * @return Tidspunktet for den siste utfort scanning
     */
    Date getLastExecutionTime();

    /**
     * (ro) Siste gang scan ble utfort
     * @param let Tidspunktet for den siste utfort scanning
     */
    void setLastExecutionTime(Date let);
    
    /**
     * Henter ut komma-separert liste av homedomains brukt ved discovery
     * @return Domains komma-separert liste
     */    
    String getDomains();
//----------------------------------------------------------------------------
//  Metoder
//----------------------------------------------------------------------------
    /**
     * Starter ein rescan av ein discoveryentry.
     */
    void rescan();
}
