/*
 * An MBean whose SncpA and SncpB getters return a reference derived from the stored link. The
 * linked MOID's id gets ".2" appended for A or ".3" for B, on the same class and resource, and
 * that object is created in the container database.
 */
package no.dravivio.im.vines.sdh;

import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;

public class RingToRingXC extends DefaultDynamicMBean {

	private static final long serialVersionUID = 4586990567513586965L;

	public RingToRingXC(final MBeanInfo beanInfo) {
        super(beanInfo);
    }

	public AttRef getSncpA() {
		return readSncp("A", 2);
	}

	public AttRef getSncpB() {
		return readSncp("B", 3);
	}

	/**
	 * An object that already exists is accepted as is; no stored link, or any other creation
	 * failure, gives an empty AttRef.
	 */
	private AttRef readSncp(final String postfix, final int idx) {
		final AttRef value = (AttRef) defaultGetObject("Sncp" + postfix);
		if (value != null) {
			final MOID linked = value.getMoid();
			final MOID newLink =
				new MOID(linked.getClassname(), linked.getObjectId().getId()+"."+idx, linked.getResourceId());
			try {
				context.getResource().getContainerDB().create(newLink);
			} catch (InstanceAlreadyExistsException e) {
				;
			} catch (Throwable e) {
				return new AttRef();
			}
			return new AttRef(newLink);
		}
		return new AttRef();
	}

}
