package no.dravivio.mgt.impl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Set;

import no.dravivio.common.Logger;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.mgt.AbstractDynamicMBean;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.DynamicMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanFactory;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.RuntimeErrorException;
import no.dravivio.mgt.RuntimeMBeanException;

/**
 * Factory for creating bean instances.
 *
 */
public class MBeanFactoryImpl implements MBeanFactory {
    
    private static final Logger cat = Logger.getLogger("mgt.impl.MBeanFactoryImpl");
    private String eqid;
    private ConfigContainer implRep;
    
    private MBeanRepository rep;
    
    /**
     * Create a new MBeanFactoryImpl.
     *
     * @param  rep  the MBeanRepository to use
     *
     * @throws IllegalArgumentException  if <b>rep</b> is null
     */
    public MBeanFactoryImpl(MBeanRepository rep) {
        setRepository(rep);
    }

    /**
     * Get the MBeanRepository used by the factory.
     *
     * @return  the MBeanRepository used by the factory
     */
    public MBeanRepository getRepository() {
        return rep;
    }
    
    /**
     * Set the MBeanRepository used by the factory.
     *
     * @param  rep  the new MBeanRepository
     *
     * @throws IllegalArgumentException  if <b>rep</b> is null
     */
    public void setRepository(MBeanRepository rep) {
        if(rep == null) {
            throw new IllegalArgumentException("MBeanRepository cannot be null");
        }
        this.rep = rep;
    }   
    /**
     * Create a new bean instance.
     *
     * @param   moid    the MOID for the object instance to create
     * @param   params  the parameter list for the constructor
     * @param   sigs    the parameter signature for the constructor
     *
     * @return  a new instance of the bean
     *
     * @throws ReflectionException  if any ordinary exceptions are thrown
     *                              when creating the bean, this
     *                              exception wraps the underlying excpetion.
     * @throws MBeanException       if the constructor throws a checked
     *                              exception. This exception wraps the
     *                              InvocationTargetException
     */
    public Mo create(MOID moid, Object[] params, Class<? extends Object>[] sigs) throws ReflectionException, MBeanException {
    	
    	Mo instance = null;
    	MBeanInfo beanInfo = null;
    	String implClass = null;
    	boolean shouldHaveImpl = true; 
    	MBeanRepository lrep = getRepository();
        
    	// A failed bean info lookup is only logged; creation goes on with null info, which a
    	// dynamic bean may supply itself.
    	try {
    		beanInfo = lrep.getMBeanInfo(moid);
    	} catch (Exception ex) {
    		cat.warn("Exception caugth getting bean info for " + moid, ex);
    		
    	}
    	
    	if (beanInfo == null) {
    		cat.warn("Could not find bean info for " + moid + " during create");
    	}
    	
        try {
    		if (implRep != null) {
    			implClass = (String)implRep.get(moid.getClassname());
    		}
    		if (implClass == null) {
    			implClass = moid.getClassname();
				shouldHaveImpl = false;
 	
    		}
            Class beanClass = Class.forName(implClass);
 			instance = instantiateBean(moid, params, sigs, beanInfo, beanClass);            
        } catch (ClassNotFoundException cnfe) {
            if (shouldHaveImpl) {
            	// A mapped implementation that cannot be loaded is logged and null is returned,
            	// with no fallback tried.
            	cat.error("Could not find the impl : " + implClass + ", creating default!");
            } else {
	            if (beanInfo != null) { // factory/pure dynamic bean
	            	Class alternativeClass = findAlternativeClass(moid);
	            	if (alternativeClass == null) {
		            	instance = new DefaultDynamicMBean(beanInfo);	            		
	            	} else {
	  		            try {
								instance = instantiateBean(moid, params, sigs, beanInfo, alternativeClass);
								
						} catch (Exception e) {
							cat.error("create caught Exception. moid=" + moid, e);
								throw new ReflectionException(e);
						}
	            	}
	                if (cat.isDebugEnabled()) {
	                    cat.debug("Created pure dynamic instance " + moid);
	                }
					
	            } else {
	            	// Without bean info there is nothing to build a dynamic bean from, so null is
	            	// returned after logging.
	            	cat.error("Could not create " + moid, cnfe);
	            }           	
            }
		} catch (InvocationTargetException ex) {
			cat.error("create caught InvocationTargetException. moid=" + moid, ex);
			Throwable t = ex.getTargetException();
			cat.error("target was " + t.getMessage(), t);
			
			// Runtime exceptions and errors from the constructor are wrapped separately from
			// checked ones, so callers can tell them apart.
			if (t instanceof RuntimeException) {
				throw new RuntimeMBeanException((RuntimeException) t);
	 		}
			if (t instanceof Error) {
			    throw new RuntimeErrorException((Error) t);
			}

			throw new MBeanException(ex, ex.getMessage());
        } catch (Exception ex) {
			String msg = "Create (moid=" + moid + ") failed";
            throw new ReflectionException(ex, msg);
        }
        return instance;
	}

	/**
	 * Find the most specialized class which has an alternative
	 * implementation. This class will be used as a base for 
	 * pure dynamic beans. 
	 * 
	 * Return null if no specialized impl. is found.
	 */
	private Class<? extends DefaultMo> findAlternativeClass(MOID moid) {
		Class<? extends DefaultMo> result = null;
		Set<String> ancestors = rep.getAncestors(moid); // descending order
		Iterator<String> iter = ancestors.iterator();
		while (iter.hasNext()) {
			String classname = iter.next();
			String implClassname = null;
			if (implRep != null) {
				implClassname = (String)implRep.get(classname);
			}
			if (implClassname == null) {
				implClassname = classname;
			}
			try {
				result = (Class<? extends DefaultMo>)Class.forName(implClassname);
				break;
			} catch (ClassNotFoundException e) {
				// continue
			}						
		}
		
		return result;
	}

	private Mo instantiateBean(MOID moid, Object[] params, Class<?>[] sigs, MBeanInfo beanInfo, Class<?> beanClass) throws Exception, InstantiationException, IllegalAccessException, InvocationTargetException {
		Constructor<?> constr = null;
		// With no signature a dynamic bean is first built through an MBeanInfo constructor,
		// replacing the given params; otherwise the no-argument constructor is used.
		if (sigs == null) {
 			// if the bean is a dynamic mbean try to use the beaninfo constructor
 			if (DynamicMBean.class.isAssignableFrom(beanClass)) {
 				try {
 					constr = beanClass.getConstructor(MBeanInfo.class);
 					params = new Object[] {beanInfo};
 				} catch (Exception ex) {
 					// ignore
 				}
 			}
 			if (constr == null) {
 				constr = beanClass.getConstructor((Class[]) null);
 			}
 		} else {
 			constr = beanClass.getConstructor(sigs);
 		}
 		Mo instance = (Mo) constr.newInstance(params);
 		if (cat.isDebugEnabled()) {
 		    cat.debug("Created code based instance " + moid);
 		}
 		
 		// no beaninfo known yet, register the one provided by the dynamic bean
 		if ((beanInfo == null) && (instance instanceof DynamicMBean)) {
 			beanInfo=((DynamicMBean)instance).getMBeanInfo();
 			if (beanInfo != null) {
 				rep.registerMBean(beanInfo);	
 			} else {
 				cat.warn("Mo " + moid + " returned null bean info");
 			}
 		}
 		// set beaninfo for AbstractDynamicMBean instances created with an explicit signature
 		if ((sigs != null) && (beanInfo != null) && instance instanceof AbstractDynamicMBean) {
 			((AbstractDynamicMBean)instance).setMBeanInfo(beanInfo);
 		}

		return instance;
	}
	public String getEqid() {
		return eqid;
	}

/**
 * Setting a non-null eqid loads, creating it if needed, the "mbeanimpl" container for that eqid;
 * setting null leaves the previous container in place.
 */
public void setEqId(String string) {
	eqid = string;

	if (eqid != null) {
		ConfigManager confmgr = ConfigManager.Default.lookup();
		ConfigTypeManager typemgr = confmgr.getTypeManager("mbeanimpl");
		implRep = typemgr.getContainer(eqid, true);
	}
	
}

}
