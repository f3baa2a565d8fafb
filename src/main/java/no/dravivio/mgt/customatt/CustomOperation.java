package no.dravivio.mgt.customatt;

import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;

/**
 * Use this interface for customizing operations.
 */
public interface CustomOperation extends CustomImplementation {
    /**
     * Implemented for customized behaviour.
     * @param moid identification
     * @param methodName name
     * @param args arguments
     * @param context context
     * @return return value
     */
	public Object invoke(MOID moid,String methodName,Object[] args,MBeanContext context);
    
}
