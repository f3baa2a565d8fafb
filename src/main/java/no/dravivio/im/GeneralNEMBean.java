package no.dravivio.im;

import no.dravivio.mgt.MBean;
import no.dravivio.mgt.MBeanException;

/**
 * Interface with the methods that are management operation for NE.
 */
public interface GeneralNEMBean extends MBean {

	/**
	 * Determines if the NE is managed.
	 *
	 * @return true Returns true if Managed otherwise false
	 */
	public boolean isManaged();

	/**
	 * Sets the NE managed.
	 * @throws MBeanException
	 */
	public void manage() throws MBeanException;

	/**
	 * Sets NE unmanaged
	 * @throws MBeanException
	 */
	public void unmanage() throws MBeanException;

	/**
	 * Deletes the NE.
	 */
	public void delete() throws MBeanException;
}
