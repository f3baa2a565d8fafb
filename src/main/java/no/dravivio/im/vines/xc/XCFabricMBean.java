/*
 * Adds two free-FTP lookups to the shared cross-connect fabric MBean interface.
 */
package no.dravivio.im.vines.xc;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

public interface XCFabricMBean extends no.dravivio.im.common.xc.XCFabricMBean {

      MOID getFirstFreeFTP();

      MOIDList getAllFreeFTPs();
}
