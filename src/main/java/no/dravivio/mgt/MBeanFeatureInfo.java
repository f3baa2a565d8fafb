/*
 * Abstract base for a named MBean feature. The constructor rejects a null name, and both toString
 * and compareTo use that name, so features sort by plain String order of their names.
 */
package no.dravivio.mgt;

import java.io.Serializable;

public abstract class MBeanFeatureInfo extends MBeanMetaEntity implements Serializable, Comparable
{
    static final long serialVersionUID = 4504402531114382700L;

    protected String name;

    public MBeanFeatureInfo(String name, String description)
    {
        if (name == null)
            throw new IllegalArgumentException("MBeanFeatureInfo name cannot be null");

        this.name = name;
        setDescription(description);
    }

    public String getName()
    {
        return name;
    }

    public Object clone()
    {
        // Goes to MBeanMetaEntity.clone, a field-by-field copy that gets its own feature key set
        // and is mutable again.
        return super.clone();
    }

    public String toString()
    {
        return name;
    }

    public int compareTo(Object o)
    {
        // A non-MBeanFeatureInfo argument throws ClassCastException, and null throws
        // NullPointerException.
        MBeanFeatureInfo info = (MBeanFeatureInfo)o;
        return name.compareTo(info.getName());
    }


}
