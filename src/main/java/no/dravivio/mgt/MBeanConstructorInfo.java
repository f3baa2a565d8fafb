package no.dravivio.mgt;

import java.lang.reflect.Constructor;

/**
 * Represents a constructor for a managed bean. Extracted from managed bean object signature through introspection.
 */
public class MBeanConstructorInfo extends MBeanFeatureInfo {

    static final long serialVersionUID = -8785200451097768286L;

    private transient Constructor constructor = null;

    private MBeanParameterInfo[] signature = null;

    public MBeanConstructorInfo(String description, Constructor constructor) {
        // The attribute name is the fully qualified class name of the declaring type.
        super(constructor.getName(), description);
        this.constructor = constructor;
        findMethodParameterTypes();
    }

    public MBeanConstructorInfo(String name, String s, MBeanParameterInfo[] mbeanparaminfo) {
        super(name, s);
        signature = mbeanparaminfo;
    }

    /**
     * Creates a new object that is a copy of this object.
     */
    public Object clone() {
        // Shallow copy: the signature array is shared, but getSignature hands out copies of its
        // entries.
        return (MBeanConstructorInfo) super.clone();
    }

    /**
     * Returns a parameter info array containing copies of the structures for each parameter in the parameter list of the constructor.
     *
     * @return The parameters for this constructor.
     * @see MBeanParameterInfo
     */
    public MBeanParameterInfo[] getSignature() {
        // Each call returns fresh copies, so callers cannot alter the stored parameter info.
        if (signature != null) {
            int len = signature.length;
            MBeanParameterInfo[] res = new MBeanParameterInfo[len];
            for (int i = 0; i < len; i++) {
                res[i] = new MBeanParameterInfo(signature[i]);
            }
            return res;
        } else {
            return new MBeanParameterInfo[0];
        }
    }

    private void findMethodParameterTypes() {
        String[] sigs = findSignatures(constructor.getParameterTypes());
        if (sigs != null) {
            int len = sigs.length;
            this.signature = new MBeanParameterInfo[len];
            for (int i = 0; i < len; i++) {
                // Introspected parameters carry only their type name; name and description are
                // empty.
                signature[i] = new MBeanParameterInfo("", sigs[i], "");
            }
        }
    }

    private String[] findSignatures(Class[] classes) {
        String[] signers = new String[classes.length];
        for (int i = 0; i < classes.length; i++) {
            signers[i] = findSignature(classes[i]);
        }
        return signers;
    }

    private String findSignature(Class type) {
        return type.getName();
    }
}
