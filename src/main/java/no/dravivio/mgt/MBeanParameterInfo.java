/*
 * Describes one operation parameter by name, type class name, description and an optional
 * constraint id. For MoAttributeList parameters, MBeanOperationInfo.getParameterMap uses that
 * constraint id as the class name.
 */
package no.dravivio.mgt;

import java.io.Serializable;

public class MBeanParameterInfo extends MBeanFeatureInfo implements Serializable, Cloneable
{
    static final long serialVersionUID = 1270377025857617429L;

    private String type = null;

    private String constraintId = null;

    public MBeanParameterInfo(String name, String type, String desc, String constraintId)
    {
        super(name, desc);
        this.type = type;
        this.constraintId = constraintId;
    }

    public String getConstraintId()
    {
        return constraintId;
    }

    public MBeanParameterInfo(String name, String type, String desc)
    {
        super(name, desc);
        // constraintId stays null with this constructor.
        this.type = type;
    }

    MBeanParameterInfo(MBeanParameterInfo old)
    {
        super(old.name, old.getDescription());
        this.type = old.type;
        this.constraintId = old.constraintId;
    }

    public Object clone()
    {
        // The clone is a new instance built from this one's name, description, type and constraint
        // id.
        return new MBeanParameterInfo(this);
    }

    public String getType()
    {
        return type;
    }

    public String toString()
    {
        return "MBeanParameterInfo[" + name + "]";
    }
}
