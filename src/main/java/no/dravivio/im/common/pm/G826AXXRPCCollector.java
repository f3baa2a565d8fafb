/*
 * getData logs a warning and returns an empty PMDataCollectorResult without querying the resource;
 * subclasses still supply the slot class that AbstractCollector requires.
 */
package no.dravivio.im.common.pm;

import no.dravivio.common.Logger;
import no.dravivio.mgt.ManagedResource;

public abstract class G826AXXRPCCollector
        extends AbstractCollector
{

    private static final Logger log = Logger.getLogger();
    
    @Override
    public PMDataCollectorResult getData(PMQuerySettings pqs, ManagedResource mr) {
        log.warn("Just a dummy implementaiton!");
        return new PMDataCollectorResult();
    }
}
