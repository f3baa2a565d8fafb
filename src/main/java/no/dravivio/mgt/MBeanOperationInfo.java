/*
 * Describes an MBean operation: its name, return type class name, parameter list and an impact
 * code from INFO (0) to UNKNOWN (3). An instance is built from explicit values or from a reflected
 * Method, whose parameter types become unnamed parameter entries. getParameterMap turns the
 * parameters into an OperationParamMap keyed by parameter name. An optional CustomOperation can be
 * attached, but it is not serialized.
 */
package no.dravivio.mgt;

import java.io.Serializable;
import java.lang.reflect.Method;

import no.dravivio.mgt.customatt.CustomOperation;

public class MBeanOperationInfo extends MBeanFeatureInfo implements Serializable, Cloneable
{
    static final long serialVersionUID = 3712851527456266608L;

    public final static int INFO = 0;

    public final static int ACTION = 1;

    public final static int ACTION_INFO = 2;

    public final static int UNKNOWN = 3;

    /**
     * Starts as a shared empty array, so getParameters returns an empty array rather than null
     * unless null is later stored through setParameters or setSignature.
     */
    protected MBeanParameterInfo[] params = zeroParams;

    private static MBeanParameterInfo[] zeroParams = new MBeanParameterInfo[0];

    private String returnType = null;

    /**
     * Stays UNKNOWN unless the five-argument constructor or setImpact supplies a value; that
     * constructor stores its impact as given.
     */
    private int impact = UNKNOWN;

    /**
     * transient, so a serialized and restored operation comes back with customImpl null.
     */
    private transient CustomOperation customImpl;

    public MBeanOperationInfo(String name, String desc)
    {
        super(name, desc);
    }

    public MBeanOperationInfo(Method m, String desc)
    {
        super(m.getName(), desc);
        this.params = createParameterTypes(m);
        returnType = m.getReturnType().getName();
    }

    public MBeanOperationInfo(String name, String type, String desc,
                              MBeanParameterInfo[] params, int impact)
    {
        super(name, desc);
        returnType = type;
        // A null params argument keeps the shared empty array.
        if (params != null)
        {
            this.params = params;
        }
        this.impact = impact;
    }

    /**
     * The copy shares the params array with old.
     */
    MBeanOperationInfo(MBeanOperationInfo old)
    {
        super(old.name, old.getDescription());
        this.returnType = old.returnType;
        this.params = old.params;
        this.impact = old.impact;
    }

    public int getImpact()
    {
        return impact;
    }

    /**
     * Get the return type of the operation.
     *
     * @return The class name
     */
    public String getReturnType()
    {
        return returnType;
    }

    /**
     * Get the signature of the operation
     *
     * @deprecated Replaced by {@link #getParameters()}
     */
    @Deprecated
    public MBeanParameterInfo[] getSignature()
    {
        return getParameters();
    }

    public MBeanParameterInfo[] getParameters()
    {
        return params;
    }

    public void setImpact(int imp)
    {
        // Values outside 0..3 leave the current impact unchanged; for example, setImpact(4) has no
        // effect.
        if ((imp > UNKNOWN) || (imp < INFO))
        {
            // Invalid value do nothing.
        }
        else
        {
            this.impact = imp;
        }
    }

    /**
     * @param type - The return type of the operation
     */
    public void setReturnType(String type)
    {
        this.returnType = type;
    }

    /**
     * @param params - The operation signature
     * @deprecated Replaced by {@link #setParameters(MBeanParameterInfo[])}
     */
    @Deprecated
    public void setSignature(MBeanParameterInfo[] params)
    {
        this.params = params;
    }

    public Object clone()
    {
        // Field-by-field copy through MBeanMetaEntity, so the clone shares the params array and
        // customImpl with this instance.
        return super.clone();
    }

    private static MBeanParameterInfo[] createParameterTypes(Method m)
    {
        Class[] classes = m.getParameterTypes();
        MBeanParameterInfo[] params = new MBeanParameterInfo[classes.length];
        for (int i = 0; i < classes.length; i++)
        {
            // Reflection supplies only types, so each parameter gets an empty name and
            // description; for example, foo(int, String) yields the types int and
            // java.lang.String.
            params[i] = new MBeanParameterInfo("", classes[i].getName(), "");
        }
        return params;
    }

    public void setCustomImpl(CustomOperation customImpl)
    {
        this.customImpl = customImpl;
    }

    public CustomOperation getCustomImpl()
    {
        return customImpl;
    }

    public void setParameters(MBeanParameterInfo[] params)
    {
        this.params = params;
    }

    public OperationParamMap getParameterMap()
    {
        OperationParamMap paramMap = new OperationParamMap();
        // params must be non-null here, or this loop throws NullPointerException.
        for (int i = 0; i < params.length; i++)
        {
            MBeanParameterInfo paramInfo = params[i];
            String name = paramInfo.getName();
            String moCls = paramInfo.getType();
            // A parameter typed MoAttributeList is mapped to an empty MoAttributeList whose MOID
            // carries the parameter's constraint id as its class name. Any other parameter maps
            // its name to its type name string.
            if (moCls.equals(MoAttributeList.class.getName()))
            {
                moCls = paramInfo.getConstraintId();
                MoAttributeList moParamAtts = new MoAttributeList(new MOID(moCls, null, null));
                paramMap.put(name, moParamAtts);
            }
            else
            {
                paramMap.put(name, moCls);
            }
        }
        return paramMap;
    }

}
