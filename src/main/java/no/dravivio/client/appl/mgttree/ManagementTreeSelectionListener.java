/*
 * Callback interface whose single method receives a MOID selected in the tree.
 */
package no.dravivio.client.appl.mgttree;

import no.dravivio.mgt.MOID;

public interface ManagementTreeSelectionListener {
	
    public void treeSelection(MOID moid);
    
}
