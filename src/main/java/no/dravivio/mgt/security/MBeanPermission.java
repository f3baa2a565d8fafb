package no.dravivio.mgt.security;

import java.security.Permission;

import no.dravivio.common.security.CompositablePermission;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * Permission implementation for management beans defined by a MOID.
 */
public class MBeanPermission extends NegatablePermission implements CompositablePermission {
    static final long serialVersionUID = 1648179855551321521L;
    private MOID moid;
    /**
     * This stays null unless the permission was built from an attribute list or an argument array.
     * getCompositeElements splits on it.
     */
    private AttributeList attributes = null;

    /**
     * Store the component permissions here: one permission per attribute, or this permission alone.
     * The checker iterates over them.
     */
    private transient Permission[] toCheck = null;

    /**
     * Store the name of the bean method being checked.
     */
    private String method = null;

    /**
     * Create a permission for a class name and some actions.
     *
     * @param name the class of the managed object, optionally extended by an attribute or method name.
     * @param actions the actions, separated by spaces or commas.
     */
    public MBeanPermission(String name, String actions) {
        super(name, actions);
    }

    /**
     * Use the class name from the given MOID.
     *
     * @param moid the object id for the operation
     * @param actions the actions, separated by spaces or commas.
     */
    public MBeanPermission(MOID moid, String actions) {
        this(moid.getClassname(), actions);
        this.moid = moid;
    }

    /**
     * Extend the class name by the attribute name.
     *
     * @param moid the object id for the operation
     * @param attribute the name of the method or the attribute.
     * @param actions the actions, separated by spaces or commas.
     */
    public MBeanPermission(MOID moid, String attribute, String actions) {
        // The name becomes "classname.attribute", so class "Foo" with attribute "size" gives
        // "Foo.size". A granted "Foo.*" therefore implies it through BasicPermission wildcards.
        this(moid.getClassname() + "." + attribute, actions);
        this.moid = moid;
    }

    /**
     * Put together a list of individual attributes
     *
     * @param moid the object id for the operation
     * @param attributes a list of individual attributes
     * @param actions the actions, separated by spaces or commas.
     */
    public MBeanPermission(MOID moid, AttributeList attributes, String actions) {
        this(moid, actions);
        this.attributes = attributes;
    }

    /**
     * Store the given arguments as attributes named arg0, arg1, ...
     *
     * @param moid the object id for the operation
     * @param args the method arguments
     * @param actions the actions, separated by spaces or commas.
     */
    public MBeanPermission(MOID moid, Object[] args, String actions) {
        this(moid, null, args, actions);
    }

    /**
     * Store the given arguments as attributes named arg0, arg1, ... and extend the class name by the name.
     *
     * @param moid the object id for the operation
     * @param name the name of the method or null if not invoking a method
     * @param args the method arguments
     * @param actions the actions, separated by spaces or commas.
     */
    public MBeanPermission(MOID moid, String name, Object[] args, String actions) {
        // A null method name keeps the plain class name, so the permission covers the bean rather
        // than one method.
        this(name == null ? moid.getClassname() : moid.getClassname() + "." + name, actions);
        this.moid = moid;
        attributes = new AttributeList();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                Object object = args[i];
                // Arguments are keyed by position as arg0, arg1 and so on. A null args array
                // leaves the list empty.
                attributes.add("arg" + i, object);
            }
        }
        // toCheck is preset to this permission alone, so getCompositeElements never splits the
        // arguments into per-attribute permissions. They stay reachable only through
        // getAttributes.
        toCheck = new Permission[] {this} ;
    }

    /**
     * Checks names together with actions and nested permissions.
     */
    public boolean implies(Permission p) {
        // The order is name first, then actions, then nested permissions, each step only if the
        // previous one passed. p must be a NegatablePermission for the action check.
        boolean result = super.implies(p);
        if (result) {
            result = impliesActions((NegatablePermission) p);
        }
        if (result) {
            result = impliesNested(p);
        }
        return result;
    }

    /**
     * @return the MOID, or null if created using a class name.
     */
    public MOID getMoid() {
        return moid;
    }

    public AttributeList getAttributes() {
        return attributes;
    }

    public String getMethod() {
        return method;
    }
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * This is built lazily: one permission per attribute named "classname.attributeName" with this
     * permission's actions, or this permission alone when there are no attributes. An empty list
     * gives an empty array. toCheck is transient, so it is rebuilt after deserialization.
     */
    public Permission[] getCompositeElements() {
        if (toCheck == null) {
            if (attributes != null) {
                int size = attributes.size();
                toCheck = new Permission[size];
                String actions = getActions();
                for (int i = 0; i < size; i++) {
                    Attribute att = attributes.getAttribute(i);
                    // Only the attribute name is carried over, not its value.
                    toCheck[i] = new MBeanPermission(moid, att.getName(), actions);
                }
            } else {
                toCheck = new Permission[] {this} ;
            }
        }
        return toCheck;
    }
    public String toString() {
        StringBuffer sb = new StringBuffer("(");
        sb.append(getClass().getName());
        sb.append(" ");
        if (isNegated()) {
            sb.append("!");
        }
        String name = getName();
        sb.append(name);
        String actions = getActions();
        if (actions != null && actions.length() > 0) {
            sb.append(" ").append(actions);
        }
        // This is the same format as the parent, with the MOID appended when one is set.
        MOID moid = getMoid();
        if (moid != null) {
            sb.append(", ");
            sb.append(moid.toString());
        }
        sb.append(")");

        return sb.toString();
    }
}
