package no.dravivio.mgt.relation;

import java.io.Serializable;

import no.dravivio.mgt.MOID;

/**
 * Class representing the value of a relation role.
 * 
 * This is a pojo.
 * 
 */
public class Role implements Serializable {
    static final long serialVersionUID = 2778477036227553121L;

    /** Role name. Unique within a Relation */
    private final String name;

    /** Value of the reference */
    private final MOID moid;

    /** The dependecy type */
    private RoleProp prop;

    /**
     * Create a new role with the given name and MOID.
     */
    public Role(String roleName, MOID value) {
        // Name and MOID are final and checked here, so they are never null; the property may stay
        // null until set.
        if (roleName == null || value == null) {
            throw new IllegalArgumentException("Argument cannot be null");
        }

        name = roleName;
        moid = value;
    }

    public RoleProp getProperty() {
        return prop;
    }

    /**
     * A setter for dependency
     */
    public void setProperty(RoleProp prop) {
        this.prop = prop;
    }

    /**
     * Returns the name of the role
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the value of this role.
     */
    public MOID getRoleValue() {
        return moid;
    }

    /**
     * Returns a string displaying the role name and value.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append("=").append(moid);
        return sb.toString();
    }

}
