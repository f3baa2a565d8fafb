/*
 * Management interface of NIMManager: NIM queries by layer and filter, and single or batched NIM
 * deletion.
 */
package no.dravivio.im.vines.sdh;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.Mo;

public interface NIMManagerMBean extends Mo {
	public AxxIterator queryNIMs(int layer, String[] filters, boolean onlyManual);
	public void deleteNIM(MOID nim);
	public void batchDeleteNIMs(MOIDList nims);
}
