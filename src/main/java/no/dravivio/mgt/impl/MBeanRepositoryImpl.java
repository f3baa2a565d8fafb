package no.dravivio.mgt.impl;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Set;

import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.common.feature.Feature;
import no.dravivio.mgt.DynamicMBean;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.IntrospectionException;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.NotCompliantMBeanException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.deploy.MBeanConfigContainer;

import org.apache.log4j.Category;

/**
 * Implementation of MBeanRepository.
 * It adds some more extensive support for deploying MBean-related configuration.
 * Uses a default {@link no.dravivio.common.config.ConfigContainer}, plus the
 * ability to get an aggregated container based on the ResourceId of an MResource.
 * <p>
 */
public class MBeanRepositoryImpl implements MBeanRepository {
    private static Category cat = Category.getInstance("mgt.MBeanRepository");
    private Introspector introspector = new Introspector();
    private MBeanContainer mbeanCont;
    private ConfigTypeManager typemgr;
    private ConfigContainerImpl defaultContainer;

    /**
     * The no-argument form leaves mbeanCont, typemgr and defaultContainer null, so every lookup
     * and registration fails until the two-argument constructor is used instead.
     */
    public MBeanRepositoryImpl() {
        /* Empty */
    }

    /**
     * Public constructor for MBeanRepository.
     * @param mbeanCont MBeanContainer containing MResources.
     * @param confmgr ConfigManagers for deployed configuration
     */
    public MBeanRepositoryImpl(MBeanContainer mbeanCont, ConfigManager confmgr) {
        this();
        this.mbeanCont = mbeanCont;
        typemgr = confmgr.getTypeManager("mbeans");
        // Passing null asks the container for its default resource; its equipment type picks the
        // default configuration container, and a null type falls back to the literal "DEFAULT".
        String defaultEqType = mbeanCont.getMResource(null).getEquipmentType();
        if (defaultEqType == null) {
            defaultEqType = "DEFAULT";
        }
        // The true argument lets the type manager create the container when none exists yet, so
        // the default container is set whenever this constructor returns.
        defaultContainer = (ConfigContainerImpl)typemgr.getContainer(defaultEqType, true);
    }

    /**
     * Retrives an <code>MBeanInfo</code> based on an <code>MOID</code>.
     * If the <code>MOID</code> contains a <code>ResourceId</code>, the
     * corresponding MResource is fetched and the overload priorities for
     * the related type of equipment and version is used to fetch an
     * aggregated <code>ConfigContainer</code>.
     */
    public MBeanInfo getMBeanInfo(MOID moid) throws InstanceNotFoundException {
        ConfigContainerImpl cont = (ConfigContainerImpl)getContainer(moid);
        String beanClassname = moid.getClassname();
        MBeanInfo beanInfo = (MBeanInfo)cont.get(beanClassname);
        // A null value whose key is still present means the aggregated container knows the class
        // only through an overloaded container; the info is loaded by class name and cached here
        // so later lookups get it directly.
        if (beanInfo == null && cont.containsKey(beanClassname)) {
            // Found in another container. Copy to this, to optimize.
            beanInfo = getMBeanInfo(beanClassname);
            if (beanInfo != null) {
                // Only a non-null result is cached, so a class that cannot be loaded is looked up
                // again on every call rather than stored as null.
                cont.add(beanClassname, beanInfo);
            }
        }
        /* Add feature defaults for debug */
        String key = "businessrules";
        // Each call checks the current profile; when "businessrules" is set, a feature of that
        // name is added once to the default resource, enabled only for a case-insensitive "true",
        // and never replaced afterwards.
        String brProp = ApplicationRunner.getCurrentProfile().getProperty(key);
        if (brProp != null) {
            boolean enabled = brProp.equalsIgnoreCase("true");
            if (mbeanCont.getMResource(null).getFeatures(false).getFeature(key) == null) {
                Feature feature = new Feature(key, "1.0", "Toggle business rules for debugging");
                feature.setEnabled(enabled);
                feature.setLocked(false);
                mbeanCont.getMResource(null).addFeature(feature);
            }
        }
        // May return null when the class is absent from the container or could not be loaded.
        return beanInfo;
    }

    /**
     * Registers an <code>MBeanInfo</code> in the default <code>ConfigContainer</code>.
     * Overwrites any previously registered identical <code>MBeanInfo</code>.
     * Actually returns the <code>MBeanInfo</code> which was passed in.
     */
    public MBeanInfo registerMBean(MBeanInfo beanInfo) throws NotCompliantMBeanException {
        String beanClassname = beanInfo.getClassName();
        // Registration always targets the default container, even for beans whose resources use a
        // per-equipment container.
        cat.warn("Adding bean info to default container: " + beanClassname);
        defaultContainer.add(beanClassname, beanInfo);
        return beanInfo;
    }

    /**
     * Tries to fetch or create an <code>MBeanInfo</code> and register it in the default
     * <code>ConfigContainer</code>. If an <code>MBeanInfo</code> is found but unloadable, it
     * will be ignored and a new one will be created. The approach is the same as in
     * <code>getMBeanInfo</code>.
     */
    public MBeanInfo registerMBean(String className)
    				throws NotCompliantMBeanException,
    				ReflectionException,
    				IntrospectionException
    {
        MBeanInfo info = null;
        try {
            // A class that cannot be found is wrapped as a ReflectionException; non-compliant
            // classes propagate the NotCompliantMBeanException from the introspection step.
            Class beanClass = Class.forName(className);
            info = getMBeanInfo(beanClass);
            if (info == null) {
                throw new NotCompliantMBeanException("Unable to gather info about MBean " + className);
            }
            registerMBean(info);
            return info;
        } catch (ClassNotFoundException ex) {
            throw new ReflectionException(ex);
        }
    }

    /**
     * Removes an <code>MBeanInfo</code> from the default container.
     */
    public void unRegisterMBean(String className) {
        try {
            // Nothing is removed unless the class can still be loaded, so entries for classes no
            // longer on the classpath stay in the default container.
            Class.forName(className);
        } catch (ClassNotFoundException ex) {
            return;
        }
        cat.warn("Removing mbean info from default container: " + className);
        defaultContainer.remove(className);
    }

    /**
     * Returns aggregated <code>ConfigContainer</code>. Retrives <code>MResource</code> by id
     * in moid. If it is found, uses the equipment type and version from it to fetch the
     * per-type ConfigContainer aggregated through overloading.
     * @return <code>ConfigContainer</code> aggregated from other <code>ConfigContainer</code>s.
     */
    private ConfigContainer getContainer(MOID moid) {
        Object container = null;
        RID rid = moid.getResourceId();
        if (rid != null) {
            ManagedResource resource = mbeanCont.getMResource(rid);
            if (resource != null) {
                String eqtype = resource.getEquipmentType();
                String eqver = resource.getEquipmentTypeVersion();
                // Without a resource id, an unknown resource or a null equipment type, the default
                // container is used; the version may be null and is passed on as is.
                if (eqtype != null) {
                    container =  typemgr.getContainer(eqtype, eqver, true);
                }
            }
            
        }
        if (container == null) {
            container = defaultContainer;
        }
        return (ConfigContainer)container;
    }

    /**
     * Loads an MBeanInfo.
     * 1. Tries to load MBeanInfo defined as MBeanInfo as part of the implementation class.
     *    In order of priority: class implements DynamicMBean, interface, and only as MBeanInfo
     * 2. Tries to load MBeanInfo defined with Reflection. Requires class implementing an interface 
     * 3. If none found - returns null
     */
    private MBeanInfo getMBeanInfo(String beanClassname) throws NotCompliantMBeanException {
        MBeanInfo info;
        try {
            // When the implementation class is missing, the name plus "MBean" is tried as a
            // management interface, so info can still be built from the interface alone; if both
            // are missing the result is null.
            Class beanClass = Class.forName(beanClassname);
            info = getMBeanInfo(beanClass);
        } catch (ClassNotFoundException cnfe) {
            try {
                Class beanInterface = Class.forName(beanClassname +"MBean");
                info = introspector.introspectInterface(beanInterface, beanClassname);
            } catch (ClassNotFoundException cnfe2) {
                info = null;
            }
        }
        return info;
    }

    /**
     * Loads an MBeanInfo.
     * 1. Tries to load MBeanInfo defined as MBeanInfo as part of the implementation class.
     *    In order of priority: class implements DynamicMBean, interface, and only as MBeanInfo
     * 2. Tries to load MBeanInfo defined with Reflection. Requires class implementing an interface 
     * 3. If none found - returns null for a DynamicMBean, otherwise throws NotCompliantMBeanException
     */
    private MBeanInfo getMBeanInfo(Class beanClass) throws NotCompliantMBeanException {
        MBeanInfo realInfo;
        String className = beanClass.getName();
        // DynamicMBean classes describe themselves: a public static _getBeanInfo() returning
        // MBeanInfo wins, then an interface named class name plus "MBean"; every failure yields
        // null instead of an exception.
        if (DynamicMBean.class.isAssignableFrom(beanClass)) {
            String getInfoMethodName = "_getBeanInfo";
            try {
                Method getInfoMethod = beanClass.getMethod(getInfoMethodName);
                if (Modifier.isStatic(getInfoMethod.getModifiers()) &&
                    getInfoMethod.getReturnType().equals(MBeanInfo.class))
                {
                    // Invoked with a null target because the method was checked to be static.
                    realInfo = (MBeanInfo)getInfoMethod.invoke(null, null);
                } else {
                    cat.warn("Class " + className + " contains " + getInfoMethodName +
                        " but is not public static with correct return type (MBeanInfo)");
                    realInfo = null;
                }
            } catch (NoSuchMethodException nsme) {
                String intfClassname = beanClass.getName() + "MBean";
                try {
                    Class intfClass =  Class.forName(intfClassname);
                    realInfo = introspector.introspectInterface(intfClass, beanClass.getName());
                } catch (ClassNotFoundException cnfe) {
                    realInfo = null;
                }
            } catch (Exception e) {
                cat.warn("Failed invoking " + className + "." + getInfoMethodName, e);
                realInfo = null;
            }
        } else {
            // Plain classes must pass the compliance test first, and a null introspection result
            // is turned into NotCompliantMBeanException, so this branch never returns null.
            introspector.testCompliance(beanClass);
            realInfo = introspector.introspect(beanClass);
            if (realInfo == null) {
                String msg = "Unable to gather info about MBean " + className;
                cat.warn(msg);
                throw new NotCompliantMBeanException(msg);
            }
        }
        return realInfo;
    }

    /**
     * Returns a set of class name, containing all classes defined in the default
     * <code>ConfigContainer</code> which are in the inheritence hierarchy of the class
     * corresponding to <code>className</code> parameter.<br>
     * Returns empty <code>Set</code> if nothing found, or if the <code>ConfigContainer</code>
     * isn't an <code>MBeanConfigContainer</code>.
     */
    public Set getDescendants(String classname) {
        Set result;
        if (defaultContainer instanceof MBeanConfigContainer) {
            MBeanConfigContainer mbeanCont = (MBeanConfigContainer)defaultContainer;
            result = mbeanCont.getDescendants(classname);
        } else {
            // The shared immutable empty set is returned; callers must not add to it.
            result = Collections.EMPTY_SET;
        }
        return result;
    }

    /**
     * Returns a set of MOIDs, containing all MBean configuration which is
     * available for the MBean corresponding to the MOID passed as the parameter.
     * Results are returned from the appropriate <code>ConfigContainer</code> in accordance
     * with overloading priorities set up for the related type of equipment and version.
     */
    public Set getDescendants(MOID parent) {
        RID rid = parent.getResourceId();
        // Without a resource id the lookup goes through the default-container variant, which
        // tolerates a non-MBeanConfigContainer; the cast below does not.
        if (rid == null) {
            return getDescendants(parent.getClassname());
        }
        // Assumes the per-equipment container is an MBeanConfigContainer; any other container type
        // causes a ClassCastException here.
        MBeanConfigContainer c = (MBeanConfigContainer)getContainer(parent);
        return c.getDescendants(parent.getClassname());
    }

    /**
     * Returns a set of class name, containing all classes defined in the default
     * <code>ConfigContainer</code> which are in the inheritence hierarchy of the class
     * corresponding to <code>className</code> parameter.<br>
     * Returns empty <code>Set</code> if nothing found, or if the <code>ConfigContainer</code>
     * isn't an <code>MBeanConfigContainer</code>.
     */
    public Set getAncestors(String classname) {
        Set result;
        if (defaultContainer instanceof MBeanConfigContainer) {
            MBeanConfigContainer mbeanCont = (MBeanConfigContainer)defaultContainer;
            result = mbeanCont.getAncestors(classname);
        } else {
            result = Collections.EMPTY_SET;
        }
        return result;
    }

    /**
     * Returns a set of MOIDs, containing all MBean configuration which is
     * available for the MBean corresponding to the MOID passed as the parameter.
     * Results are returned from the appropriate <code>ConfigContainer</code> in accordance
     * with overloading priorities set up for the related type of equipment and version.
     */
    public Set getAncestors(MOID child) {
        RID rid = child.getResourceId();
        // Same split as getDescendants(MOID): no resource id means the default container and its
        // empty-set fallback.
        if (rid == null) {
            return getAncestors(child.getClassname());
        }
        MBeanConfigContainer c = (MBeanConfigContainer)getContainer(child);
        return c.getAncestors(child.getClassname());
    }

    /**
     * Returns true if the class name of the MOID equals <code>className</code>,
     * or if <code>className</code> is one of its ancestors.
     */
    public boolean isInstanceOf(MOID name, String className) {
        name.getClassname();
        // An exact class name match short-circuits the ancestor lookup; otherwise the ancestors
        // come from the container chosen for this MOID.
        return name.getClassname().equals(className) ? true : getAncestors(name).contains(className);
    }
}
