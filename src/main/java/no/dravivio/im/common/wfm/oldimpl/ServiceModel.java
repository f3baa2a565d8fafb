/*
 * Workflow model subtype that adds nothing to what WFModel does.
 */
package no.dravivio.im.common.wfm.oldimpl;

import no.dravivio.mgt.MBeanException;

public class ServiceModel extends WFModel {

	/**
	 * Any MBeanException thrown by WFModel's constructor reaches the caller unchanged.
	 */
	public ServiceModel() throws MBeanException {
		super();
	}
}
