/*
 * Workflow model bound to one managed resource; it asks the management server whether a feature is
 * enabled for it.
 */
package no.dravivio.im.common.wfm.impl;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;

public abstract class AbstractResourceModel extends AbstractWFModel {
    public abstract RID getRID();

    public boolean isFeatureEnabled(String featureKey) {
	RID rid = getRID();
	// The engine must be set through setWorkflowEngine before this call.
	ManagementServer server = getWorkflowEngine().getManagementServer();
	return server.isEnabled(new MOID(null, null, rid), featureKey);
    }
}
