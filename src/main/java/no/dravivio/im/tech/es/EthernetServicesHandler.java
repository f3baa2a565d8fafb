/*
 * Base managed bean holding a bit mask of supported features, which subclasses fill in through
 * initFeatures after the constructor resets the mask.
 */
package no.dravivio.im.tech.es;

import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;

public abstract class EthernetServicesHandler extends DefaultDynamicMBean implements EthernetServicesHandlerMBean {

    /** bit mask of the supported features */
    protected int features;

    public EthernetServicesHandler(MBeanInfo info) {
        super(info);
        this.features = 0;
        initFeatures();
    }

    protected abstract void initFeatures();

    public boolean isFeaturesSupported(int featureKey) {
        // True when any bit of featureKey is set in the mask; features 1 and key 1 give true.
        return (features & featureKey) > 0 ;
    }

}
