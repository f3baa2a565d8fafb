package no.dravivio.mgt.relation;

import java.io.Serializable;

import no.dravivio.mgt.Mo;

/**
 * Class representing the type information for a single role in a relation. That
 * is name,
 *
 * <ul>
 *  <li>Unique name</li>
 *  <li>Associated MBean class</li>
 *  <li>Is readable</li>
 *  <li>Is writable</li>
 *  <li>Description</li>
 * </ul>
 */
public class RoleType implements Serializable{

    static final long serialVersionUID = 599836934142955700L;

    /** Limitation of the cardinality defined by an int value. */
    public static final int ROLE_CARDINALITY_INFINITY = -1;

	/**
	 * Integer code representing a problem with role name.
	 *
	 */
    public final static int NO_ROLE_WITH_NAME = 1;

	/**
	* Integer code representing a problem with fetching the property value.
	*/
	public final static int ROLE_NOT_READABLE = 2;

	/**
	* Integer code representing a problem with setting property value.
	*/
	public final static int ROLE_NOT_WRITABLE = 3;

    /** The name of the role */
    private final String roleName;

    /** The fully qualified name of the class for a single reference in a role */
    private final String mbeanClassname;

    /** Wheter the role is readable or not */
    private final boolean isReadable;

    /** Wheter the role is writable or not */
    private final boolean isWritable;

    /** A brief description of the role, it's purpose, usage and limitations */
    private final String description;

    /** Property of the role */
    private RoleProp prop = null;

    /**
    * Constructs a role type.
    * @param roleName The name for the role.
    * @param refClass The classname of th MBean the role references.
    * @param isRead  Readable/getable property of the role.
    * @param isWrite Writable/setable property of the role.
    * @param desc A brief description of the role
    * @exception IllegalArgumentException If <code>roleName </code> or
    * <code>refClass</code> is <code>null</code>.
    * @exception ClassNotFoundException If no class <code>refClass</code>
    * is found.
    * @throws InvalidRelationTypeException If a referenced MBean is not of
    * type Mo.
    */
    public RoleType(String roleName, String refClass, boolean isRead,
        boolean isWrite, String desc) throws InvalidRelationTypeException,
        ClassNotFoundException {

        this(roleName, refClass, isRead, isWrite, desc,
            RoleProp.LOOSE_REL_DEPENDENCY);
    }


     /**
    * Constructs a role type.
    * @param roleName The name for the role.
    * @param refClass The classname of the MBean the role references.
    * @param isRead  Readable/getable property of the role.
    * @param isWrite Writable/setable property of the role.
    * @param desc A brief description of the role
    * @param prop Dependency of the reference
    * @exception IllegalArgumentException If <code>roleName </code> or
    * <code>refClass</code> is <code>null</code>.
    * @exception ClassNotFoundException If no class <code>refClass</code>
    * is found.
    * @throws InvalidRelationTypeException If a referenced MBean is not of
    * type Mo.
    */
    public RoleType(String roleName, String refClass, boolean isRead,
        boolean isWrite, String desc, RoleProp prop)
        throws InvalidRelationTypeException, ClassNotFoundException {

        if (roleName == null || refClass == null) {
            throw new IllegalArgumentException("Parameters roleName " +
                "or refClass cannot be null.");
        }

        this.roleName = roleName;
        this.isReadable = isRead;
        this.isWritable = isWrite;

        this.description = (desc != null) ? desc : "No description";
        // Loads the class, which may run its static initializers; an unknown name throws
        // ClassNotFoundException.
        Class mbeanClass = Class.forName(refClass);

        // Only classes assignable to Mo are accepted, so every role references an Mo type.
        if (!Mo.class.isAssignableFrom(mbeanClass)) {
            throw new InvalidRelationTypeException( "Referenced class not Mo!!");
        }

        this.mbeanClassname = refClass;
        // A null property falls back to loose dependency, so getProperty never returns null for
        // objects built here.
        this.prop = (prop != null) ? prop : RoleProp.LOOSE_REL_DEPENDENCY;
    }

    public RoleProp getProperty() {
        return this.prop;
    }

    /**
    * Constructs a role type.
    * @param name The name for the role.
    * @param refClass The classname of th MBean the role references.
    * @param desc The description for the role.
    * @throws InvalidRelationTypeException If a referenced MBean is not of
    * type Mo.
    * @throws ClassNotFoundException If no class <code>refClass</code>
    * is found.
    */
    public RoleType(String name, String refClass, String desc)
            throws InvalidRelationTypeException, ClassNotFoundException {

        this(name, refClass, true, true, desc);
    }


     /**
    * Constructs a role type. The role will be both readable and writable.
    * @param name The name for the role.
    * @param refClass The classname of th MBean the role references.
    * @throws InvalidRelationTypeException
    * @throws ClassNotFoundException
    */
    public RoleType(String name, String refClass)
            throws InvalidRelationTypeException, ClassNotFoundException {

        this(name, refClass, true, true, "No description");
    }

    /**
    * Returns the role name.
    * @return The name of the role.
    */
    public String getName() {
        return this.roleName;
    }

    /**
    * Returns the name of the MBean the role references.
    * @return The name of referenced MBean.
    */
    public String getRefMBeanClassName() {
        return this.mbeanClassname;
    }

    /**
    * Return the description for this role.
    * @return The description.
    */
    public String getDescription() {
        return this.description;
    }

    /**
    * Returns whether the role property can be read or not.
    * @return Whether or not the role is readable
    */
    public boolean isReadable() {
        return this.isReadable;
    }

    /**
    * Returns whether the role property can be written or not.
    * @return Whether or not the role is writable
    */
    public boolean isWritable() {
        return this.isWritable;
    }

    /**
    * Returns true if both ojbects have the same name, MBeanclassname,
    *	isReadable, isWritable and descriptions
    */
    @Override
    public boolean equals( Object   o)
    {
        // The role property is not compared, so roles differing only in dependency are equal.
        // hashCode uses the same attributes, so equal instances hash alike.
        boolean match = false;
        if( o instanceof RoleType )
        {
            RoleType toCompare = (RoleType)o;

            // Compare all attributes and return false if one is found
            // which is different.
            match = true;
            if( match )
            {
                match = this.mbeanClassname.equals(
                                toCompare.getRefMBeanClassName() );
            }
            if( match )
            {
                match = this.description.equals(
                            toCompare.getDescription() );
            }
            if( match )
            {
                match = (this.isReadable == toCompare.isReadable());
            }
            if( match )
            {
                match = (this.isWritable == toCompare.isWritable());
            }
            if( match )
            {
                match = this.roleName.equals( toCompare.getName() );
            }
        }
        return match;
    }

    /**
    * Returns a hash code based on the attributes compared in equals.
    */
    @Override
    public int hashCode()
    {
        int result = this.roleName.hashCode();
        result = 31 * result + this.mbeanClassname.hashCode();
        result = 31 * result + this.description.hashCode();
        result = 31 * result + (this.isReadable ? 1 : 0);
        result = 31 * result + (this.isWritable ? 1 : 0);
        return result;
    }

    /**
    * Prints all of the attributes in the RoleType
    */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append( "RoleType[name: " + this.roleName);
        result.append( "; isReadable: " + this.isReadable);
        result.append( "; isWritable: " + this.isWritable);
        result.append( "; description: " + this.description);
        result.append( "; MBeanClass: " + this.mbeanClassname + "]");
        return result.toString();
    }
}
