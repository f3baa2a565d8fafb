/*
 * Management interface exposing the PM data request that takes query settings.
 */
package no.dravivio.im.common.pm;

import no.dravivio.mgt.Mo;

public interface PMDataCollectorMBean extends Mo
{
	public PMDataCollectorResult getPMData(PMQuerySettings pqs);
}
