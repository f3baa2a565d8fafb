/*
 * Exposes an alarm history by returning whatever the resource holds under "History", cast to
 * AxxIterator.
 */
package no.dravivio.im;

import java.io.Serializable;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.DefaultMo;

public class AlarmHistory extends DefaultMo implements AlarmHistoryMBean,Serializable{
    private static final String ATTR_HISTORY = "History";
    
    public AxxIterator getHistory(){
        return (AxxIterator)resource.getAttribute(moid, ATTR_HISTORY);
    }
}
