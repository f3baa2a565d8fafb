/*
 * Dynamic MBean for a discovery result whose attribute writes are also published as AVCs.
 */
package no.dravivio.im.discovery;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.OperationException;

public class DiscoveryResult extends DefaultDynamicMBean {

    public DiscoveryResult(MBeanInfo info) {
        super(info);
    }

    /**
     * Setter attributtene og publiserer dem i AVC.
     *
     * @param attributes Attributene
     */
    @Override
    public AttributeList setAttributes(AttributeList attributes) throws MBeanException, OperationException {
        // Values are stored first, so the AVC goes out only after the superclass call succeeds.
        AttributeList result = super.setAttributes(attributes);
        sendAVC(attributes);
        return result;
    }
}
