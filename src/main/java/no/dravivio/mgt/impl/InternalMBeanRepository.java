package no.dravivio.mgt.impl;

import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.IntrospectionException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ReflectionException;

/**
 * Repository lookup that lets the caller choose whether getting MBean info may load the bean's
 * class.
 */
public interface InternalMBeanRepository extends MBeanRepository {
    /**
     * Returns the MBean info for the given MOID.
     * @param moid
     * @param doClassLoad
     * @throws InstanceNotFoundException
     * @throws ReflectionException
     * @throws IntrospectionException
     */
    MBeanInfo getMBeanInfo( MOID moid, boolean doClassLoad ) 
        throws InstanceNotFoundException, 
                ReflectionException,
                IntrospectionException;

}
