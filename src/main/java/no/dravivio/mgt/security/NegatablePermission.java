package no.dravivio.mgt.security;

import java.security.BasicPermission;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Introduces negation and nested permissions
 */
public abstract class NegatablePermission extends BasicPermission {
    static final long serialVersionUID = -2146496747879686065L;

    /**
     * Represents a request to perform any action
     */
    public static final String ANY_ACTION = "*";

    /**
     * parsed once from the actions argument
     */
    private Set actionSet = null;

    /**
     * The actions as given
     */
    private String actions;

    /**
     * True if the target name has a negation character, a '!'.
     */
    private boolean isNegated = false;

    /**
     * Contains the collection of nested permissions. If set, a checked permission
     * must also be implied by this collection.
     * @see #impliesNested(Permission)
     */
    private PermissionCollection nested = null;

    /**
     * A_NOOP is also the value getActionCode returns for words it does not know.
     */
    public static final int A_NOOP = 0;
    public static final int A_CREATE = 1;
    public static final int A_DELETE = 2;
    public static final int A_WRITE = 3;
    public static final int A_READ = 4;
    public static final int A_INVOKE = 5;

    private static Map actionCodes = new HashMap();
    static {
        actionCodes.put("create", new Integer(A_CREATE));
        actionCodes.put("delete", new Integer(A_DELETE));
        actionCodes.put("write", new Integer(A_WRITE));
        actionCodes.put("read", new Integer(A_READ));
        actionCodes.put("invoke", new Integer(A_INVOKE));
    }

    /**
     * Get the action code for the given java action. See the action codes defined in this class.
     *
     * @param action one of "create", "delete', "write", "read", "invoke", meaning the corresponding java action.
     * @return the code for the java action. 0 if not an action defined here
     */
    public static int getActionCode(String action) {
        int result = 0;
        // The lookup ignores case, so "READ" gives A_READ (4) and "list" gives 0. A null action
        // throws NullPointerException.
        Integer i = (Integer) actionCodes.get(action.toLowerCase());
        if (i != null) {
            result = i.intValue();
        }
        return result;
    }

    public NegatablePermission(String name, String actions) {
        // The '!' is removed before BasicPermission sees the name, so "!Foo.*" is stored as
        // "Foo.*" with the negated flag set. Only the first character is stripped, so "!!Foo"
        // keeps one '!'.
        super(stripNegation(name), actions);
        if (isNegated(name)) {
            isNegated = true;
       }
       // With null actions actionSet stays null, and impliesActions then accepts any actions.
       if (actions != null) {
           this.actions = actions;
           actionSet = createActionSet(actions);
       }
    }

    protected Set createActionSet(String actions) {
        Set actionSet = new HashSet();
        // Spaces and commas both separate, and repeated separators are skipped, so "read, write"
        // gives {read, write}. Tokens keep their case, unlike getActionCode.
        StringTokenizer st = new StringTokenizer(actions, " ,");
        while (st.hasMoreTokens()) {
            actionSet.add(st.nextToken());
        }
        return actionSet;
    }

    /**
     * Sets the nested permissions. A checked permission must also be implied by them.
     * @see #impliesNested(Permission)
     */
    public void setNestedPermissions(PermissionCollection pc) {
        this.nested = pc;
    }
    /**
     * Check an implied permission against the nested permissions. They may be regarded as a user filter.
     * It allows some operations for the user only if also another permission allows them.
     * <p>
     * This method is to be called after BasicPermission.implies() has returned true.
     *
     * @param p the permission to be tested.
     * @return true if there are no nested permissions or the nested permissions imply the checked permission.
     */
    public boolean impliesNested(Permission p) {
        boolean result = true;
        if (nested != null) {
            result = nested.implies(p);
        }
        return result;
    }

    public String getActions() {
        return actions;
    }
    public Set getActionSet() {
        return actionSet;
    }
    /**
     * This method is to be called after BasicPermission.implies() has returned true.
     * <p>
     * If the actionSet contains the pattern <code>*</code>, true is always returned.
     * Else if the other permission has no actions, true is also returned.
     *
     * @param p another permission
     * @return false if the other permissions contain one or more actions not in the actionSet for this permission.
     * @see #implies(Permission)
     */
    public boolean impliesActions(NegatablePermission p) {
        boolean result = true;
        // If this set is {read, write}, it implies {read} but not {read, invoke}. A set containing
        // "*" implies anything, and another permission with null actions is always implied. "*" on
        // the other side is matched only as a literal token.
        if (actionSet != null && ! actionSet.contains(ANY_ACTION)) {
            Set otherSet = p.getActionSet();
            if (otherSet != null) {
                result = actionSet.containsAll(otherSet);
            }
        }
        return result;
    }

    public boolean isNegated() {
        return isNegated;
    }

    private static String stripNegation(String name) {
        if (isNegated(name)) {
            name = name.substring(1);
        }
        return name;
    }
    private static boolean isNegated(String name) {
        // A null or empty name is never negated.
        return name != null && name.length() > 0 && name.charAt(0) == '!';
    }
    /**
     * Return the permission as <code>(classname [!]name actions)</code>.
     *
     * @return the permission as a string.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("(");
        sb.append(getClass().getName());
        sb.append(" ");
        if (isNegated()) {
            sb.append("!");
        }
        sb.append(getName());
        String actions = getActions();
        if (actions != null && actions.length() > 0) {
            sb.append(" ").append(actions);
        }
        sb.append(")");

        return sb.toString();
    }
}
