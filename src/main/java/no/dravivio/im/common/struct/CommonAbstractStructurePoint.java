package no.dravivio.im.common.struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.CBKLM;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.MoModification;
import no.dravivio.mgt.MOID;

import org.apache.log4j.Category;

/**
 * Base class for structure points.
 *
 * Each point maintains two lists: the current children, currentChildren,
 * and the children removed from it, deletedChildren.
 * @see StructurePoint
 * @see AUG1Point
 *
 */
public abstract class CommonAbstractStructurePoint implements StructurePoint, Comparable, Serializable {

    /**
     * Changing this value makes points serialized with the old value fail to deserialize.
     */
    public static final long serialVersionUID = 8781017204922393412L;

    /**
     * The state of this point: 'n' new, 'c' changed, 'd' deleted.
     */
    protected char state = 'n';

    /**
     * The CBKLM and possible DCBKLM, associated with each point.
     */
    private CBKLM cbklm;
    /**
     * Structure.toXml writes the CBKLM but never this DCBKLM, so it does not survive an XML write
     * and read.
     */
    private DCBKLM dcbklm;

    /**
     * Evaluated value for this point, numerical representation of the point.
     */
    protected AxxEnum struct = new AxxEnum();

    /**
     * The initial structure value for this point.
     */
    protected int initValue = 1;

    /**
     * This character represents the intial state.
     */
    protected char initState = 'n';

    /**
     * Currently configured children.
     */
    protected List<CommonAbstractStructurePoint> currentChildren = new ArrayList<CommonAbstractStructurePoint>();

    /**
     * Children removed from this point.
     */
    protected List<CommonAbstractStructurePoint> deletedChildren = new ArrayList<CommonAbstractStructurePoint>();

    /**
     * Used only for the debug trace in compareTo. All other logging goes through log.
     */
    private static final Category c = Category.getInstance("im.common.Structure");

    /** Number of spaces per indent level in the multiline string form. */
    private static final int indentWidth = 3;

    /**
     * This method returns the state value. The single character value represents the status of the structure point.
     * The most usual values are:
     *  n - new
     *  c - changed
     *  d - to be deleted
     * @return the state value as a char.
     */
    public char getState() {
        return this.state;
    }

    /**
     * This method returns the state that the structure point started with.
     * The most usual values are:
     *  n - new
     *  c - changed
     *  d - to be deleted
     * @return the initState value as a char.
     */
    public char getInitState() {
        return this.initState;
    }

    /**
     * This method returns the value that the structure point started with.
     * @return int Value associated with point.
     */
    public int getInitValue() {
        return initValue;
    }

    /**
     * This method sets the state of this structure point and of its children that are not new.
     * @param s char New state.
     * @throws IllegalArgumentException Thrown if attempting an illegal operation.
     */
    public void setState(char s) throws IllegalArgumentException {
        // A point that is still new may not become changed. Every other transition is accepted,
        // including new to deleted and deleted to changed.
        if ('n' == this.state && 'c' == s) {
            throw new IllegalArgumentException("Cannot change state from NEW to CHANGED");
        }
        // initState records the state being left, so reset can return to it. Setting 'n' makes the
        // point its own baseline. Example: 'c' then 'd' leaves initState 'c'.
        if ('n' == s) {
            this.initState = 'n';
        } else {
            this.initState = state;
        }
        this.state = s;
        // The recursion tests the previous initValue. A value of -1 means struct was null at the
        // last call, as after clear(), and then children are left alone. New children keep their
        // 'n' state.
        if (-1 != this.initValue && null != this.currentChildren) {
            // do this recursively on children
            Iterator<CommonAbstractStructurePoint> iter = this.currentChildren.iterator();
            while (iter.hasNext()) {
                CommonAbstractStructurePoint element = iter.next();
                if ('n' != element.getState()) {
                    element.setState(s);
                }
            }
        }
        // This runs after the recursion, so the current value becomes the new baseline. A null
        // struct stores -1, which switches off the recursion on the next call.
        this.initValue = (null == this.struct ? -1 : this.struct.value());
    }

    /**
     * This method should only be invoked on complete restore of existing structure.
     */
    public void init() {
        // Makes the current state and value the baseline that applyValue and reset compare
        // against. Throws NullPointerException after clear(), since struct is then null.
        this.initState = this.state;
        this.initValue = this.struct.value();
    }

    /**
     * This method returns the element that reflects the structure.
     * @return a copy of the AxxEnum object representing this structure, or null if none.
     */
    public AxxEnum getStructureValue() {
        AxxEnum rc = null;
        if (null != this.struct) {
            // Returns a clone, so a caller that changes the result does not change this point.
            rc = (AxxEnum) this.struct.clone();
        }
        return rc;
    }

    /**
     * This method takes a structure (typically an AxxEnum parsed from a string signature)
     * and applies its value to this object, reporting the update and adjusting the state.
     * @param targetStruct AxxEnum returned from Structure signature parsing.
     */
    public void applyValue(AxxEnum targetStruct) {
        AxxEnum myEnum = null;
        // Without a constraint id the target carries only a raw signature number, which the
        // subclass maps to its own enum. With a constraint id the target is used as is.
        // targetStruct must not be null.
        if (null == targetStruct.getConstraintId()) {
            myEnum = getValueInStructure(targetStruct.value());
        } else {
            myEnum = targetStruct;
        }
        // The goal comes from the original target, not from the mapped enum.
        int goal = interpretGoal(targetStruct);
        // The live struct is passed and then overwritten on the next line, so an override that
        // keeps the reference sees the new value.
        valueUpdated(this.struct, myEnum, goal);
        this.struct.setValue(myEnum.value());
        // Example: initValue 3 and state 'c'. Applying 3 restores initState, so undoing an edit
        // clears the changed mark. Any other value gives 'c', or 'n' if the point began new.
        if (this.struct.value() == this.initValue) {
            // when target == previous state, same as initial state.
            this.state = this.initState;
        } else {
            if (this.initState == 'n') {
                // a point that started new stays new
                this.state = 'n';
            } else {
                this.state = 'c';
            }
        }
    }

    /**
     * @param targetStruct the goal structure
     * @return the goal value.
     */
    protected abstract int interpretGoal(AxxEnum targetStruct);

    /**
     * This method returns an equivalent state in this object.
     * @param value int Value from signature.
     * @return the state as an AxxEnum
     */
    protected abstract AxxEnum getValueInStructure(int value);

    /**
     * @param oldEnum the AxxEnum that reflects the object before update.
     * @param newEnum the AxxEnum that reflects the object after update.
     * @param goalStructure the goal structure.
     */
    public void valueUpdated(AxxEnum oldEnum, AxxEnum newEnum, int goalStructure) {
        // Override this one for reporting etc
        if (log.isDebugEnabled()) {
            // Subclasses override this hook for reporting. The default only logs at debug level.
            log.debug("valueUpdate: " + oldEnum + " -> " + newEnum + ": " + goalStructure);
        }

    }

    /**
     * This method returns the current and deleted children combined; the deleted ones are marked 'd'.
     * @return A List of the current and deleted children.
     */
    public java.util.List<CommonAbstractStructurePoint> getAltredStructurePoints() {
        // Returns a new list with current children first, then deleted ones. Each call also sets
        // the deleted children, and their non-new descendants, to 'd' in place.
        java.util.ArrayList<CommonAbstractStructurePoint> retList =
                new java.util.ArrayList<CommonAbstractStructurePoint>();
        retList.addAll(this.currentChildren);
        Iterator<CommonAbstractStructurePoint> iter = this.deletedChildren.iterator();
        while (iter.hasNext()) {
            CommonAbstractStructurePoint element = iter.next();
            markDeleted(element);
            retList.add(element);
        }
        return retList;
    }

    /**
     * Marks the point and its children that are not new as deleted, keeping their initial state and value.
     * @param pt CommonAbstractStructurePoint point to mark.
     */
    private static void markDeleted(CommonAbstractStructurePoint pt) {
        // Uses the same descent rule as setState: no descent once initValue is -1, and new
        // children are skipped. initState and initValue are kept, so reset can still restore the
        // point.
        if (-1 != pt.initValue && null != pt.currentChildren) {
            for (CommonAbstractStructurePoint child : pt.currentChildren) {
                if ('n' != child.getState()) {
                    markDeleted(child);
                }
            }
        }
        // The point itself is marked after its children.
        pt.state = 'd';
    }

    private static final Logger log = Logger.getLogger(CommonAbstractStructurePoint.class);

    /**
     * This method takes over the children of an old point. If this point already has children,
     * each of them assimilates its counterpart in the old point.
     * @param oldPt CommonAbstractStructurePoint Old point to link in.
     */
    protected void adoptChildren(CommonAbstractStructurePoint oldPt) {
        List<CommonAbstractStructurePoint> children = oldPt.getChildren();
        // With no children of its own, this point takes the old point's child objects. The list is
        // copied; the children themselves are shared.
        if (0 == this.currentChildren.size()) {
            this.currentChildren.addAll(children);
        } else {
            Iterator<CommonAbstractStructurePoint> it = this.currentChildren.iterator();
            while (it.hasNext()) {
                CommonAbstractStructurePoint newPt = it.next();
                // Matching uses equals through indexOf. Old children with no counterpart here are
                // dropped, and new ones missing from the old point only log a warning.
                int idx = oldPt.getChildIndex(newPt);
                if (-1 < idx) {
                    CommonAbstractStructurePoint oldTug = oldPt.getChildAt(idx);
                    newPt.assimilate(oldTug);
                } else {
                    log.warn("When assimilating structure: " + "AUG1StructurePoint encountered nonexisting " +
                            "TUG3StructurePoint in assimilation subject " +
                            "when assimilating structure: " + newPt.toString());
                }
            }
        }
    }

    /**
     * This method return the currently configured children.
     * @return list of configured children. Order is not significant.
     */
    public java.util.List<CommonAbstractStructurePoint> getChildren() {
        // Returns the live list, so changes by the caller alter this point. The result is null
        // after clear().
        return this.currentChildren;
    }

    /**
     * The implementation of this method will return a human readable string representation of themselves (the structure point).
     * @return a human readable display hint for this point.
     */
    public abstract String getDisplayHint();

    /**
     * This method clears the lists holding child structure elements.
     */
    public void clear() {
        // Afterwards only setState and getChildren still work. toString, reset, applyValue and the
        // index-based accessors throw NullPointerException.
        this.struct = null;
        this.currentChildren.clear();
        this.currentChildren = null;
        this.deletedChildren.clear();
        this.deletedChildren = null;
    }

    /**
     * This method resets the status of the structure tree to its initial view.
     * - deleted children are reinstated, new children are removed.
     */
    public synchronized void reset() {
        // Locks only this point; each child locks itself when reset recurses. 'c' and 'd' roll
        // back to the baseline, 'n' drops all children, and any other state only resets the
        // children.
        switch (state) {
        case 'c':
        case 'd':
        {
            // Reset to initial state
            this.state = this.initState;
            // A fresh enum is built from initValue, so earlier references to struct no longer
            // follow this point.
            this.struct = makeEnum(this.initValue);
            java.util.List<CommonAbstractStructurePoint> toDelete = new java.util.ArrayList<CommonAbstractStructurePoint>();
            Iterator<CommonAbstractStructurePoint> iter = this.currentChildren.iterator();
            while (iter.hasNext()) {
                CommonAbstractStructurePoint pt = iter.next();
                // Remove new children and recurse down
                if (pt.getState() == 'n') {
                    toDelete.add(pt);
                }
                // New children are reset before removal, which empties their own child lists.
                pt.reset();
            }
            // now, clean up children
            this.currentChildren.removeAll(toDelete);
            // Reinstated children are reset only by the loop below. Children kept from the loop
            // above are reset a second time there.
            this.currentChildren.addAll(this.deletedChildren);
            this.deletedChildren.clear();
        }
        break;

        // A new point keeps its current value; only its children are dropped.
        case 'n':
            // remove all children
            this.currentChildren.clear();
            this.deletedChildren.clear();
            break;

        default:
        }
        Iterator<CommonAbstractStructurePoint> it = currentChildren.iterator();
        while (it.hasNext()) {
            // reset the remaining children
            it.next().reset();
        }
    }

    /**
     * This method returns an AxxEnum compatible with the actual stucture, from an int
     * representation of the enum value.
     * @param value int internal numerical value to convert to an AxxEnum.
     * @return the resulting AxxEnum object created by the method.
     */
    protected abstract AxxEnum makeEnum(int value);

    /**
     * This method return a printable representation of the actual structure point. This structure may span several levels (down to the lowest).
     * Uses the flag 'im.common.Structure.StringIsMultiline' to choose between the multiline and one-liner options.
     * If the property is not set, it is interpreted as 'true'.
     * @param indentLevel int Indent level of object.
     * @return printable representation of the actual structure point.
     */
    public String toString(int indentLevel) {
        StringBuffer sb = new StringBuffer();
        // The property is read on every call. Any value other than exactly "true" selects the
        // one-line form, and nested points follow the same choice.
        String propValue = System.getProperty("im.common.Structure.StringIsMultiline", "true");
        if ("true".equals(propValue)) {
            // multiline option
            int len = indentLevel * indentWidth;
            char[] indent = new char[len];
            for (int i = 0; i < indent.length; i++) {
                indent[i] = ' ';
            }
            sb.append(indent);
            sb.append(getDisplayHint());
            sb.append(": ");
            sb.append(getStringDecoration());
            // Current and deleted children each start on a new line below this one.
            if (0 < this.currentChildren.size()) {
                sb.append('\n');
            }
            appendCurrentChildren(sb, '\n', indentLevel);
            if (0 < this.deletedChildren.size()) {
                sb.append('\n');
            }
            appendDeletedChildren(sb, '\n', indentLevel);

        } else {
            // one line option
            sb.append(getDisplayHint());
            // The one-line form looks like A(c/5)<B(n/1),C(c/2)>{D(d/4)*}. A null value prints
            // (n/a) in place of the number.
            sb.append('(');
            sb.append(getState());
            sb.append('/');
            AxxEnum sv = getStructureValue();
            if (null != sv) {
                sb.append(sv.value());
            } else {
                sb.append("(n/a)");
            }
            sb.append(')');
            if (this.currentChildren.size() > 0) {
                sb.append('<');
                appendCurrentChildren(sb, ',', indentLevel);
                sb.append('>');
            }
            if (this.deletedChildren.size() > 0) {
                sb.append('{');
                appendDeletedChildren(sb, ',', indentLevel);
                sb.append('}');
            }
        }
        return sb.toString();
    }

    /**
     * @return String the decorated string for this object.
     */
    protected String getStringDecoration() {
        StringBuilder sb = new StringBuilder();
        sb.append(
                this.currentChildren == null
                ? 0
                : this.currentChildren.size()
                );
        sb.append(" children (").append(this.deletedChildren.size());
        sb.append(" deleted), state: ").append(getState());
        sb.append(" (").append(getInitState()).append(")");
        if (null != getStructureValue())  {
            sb.append(", enum: ");
            AxxEnum enumTmp = getStructureValue();
            sb.append(enumTmp.value());
        }
        return sb.toString();
    }

    /**
     * This method appends the string representation of all deleted children to the <code>StringBuffer</code>.
     * @param sb StringBuffer The buffer to append to.
     * @param separator char The separator character.
     * @param indentLevel int The indent level.
     */
    private void appendDeletedChildren(StringBuffer sb, char separator, int indentLevel) {
        Iterator<CommonAbstractStructurePoint> iter = this.deletedChildren.iterator();
        while (iter.hasNext()) {
            CommonAbstractStructurePoint element = iter.next();
            sb.append(element.toString(indentLevel + 1));
            // In both forms a '*' follows each deleted child's whole subtree.
            sb.append('*');
            if (iter.hasNext()) {
                sb.append(separator);
            }
        }
    }

    /**
     * This method appends the string representation of all current children to the <code>StringBuffer</code>.
     * @param sb StringBuffer The buffer to append to.
     * @param separator char The separator character.
     * @param indentLevel int The indent level.
     */
    private void appendCurrentChildren(StringBuffer sb, char separator, int indentLevel) {
        java.util.List<CommonAbstractStructurePoint> l = this.currentChildren;
        Iterator<CommonAbstractStructurePoint> iter = l.iterator();
        while (iter.hasNext()) {
            CommonAbstractStructurePoint element = iter.next();
            sb.append(element.toString(indentLevel + 1));
            if (iter.hasNext()) {
                sb.append(separator);
            }
        }
    }

    /**
     * Override of Object.toString, performed on the root node.
     * @return printable representation of the structure point in it's top level form (including all lower levels).
     */
    public String toString() {
        return toString(0);
    }

    /**
     * @param o CommonAbstractStructurePoint to compare to.
     * @return the comparison of the other point's display hint with this one's; -1 if o is not a structure point.
     */
    public int compareTo(Object o) {
        // The order is reversed: the other hint is compared to this one, so sorting gives
        // descending display hints. For example, this 'A' and other 'B' gives a positive result.
        // Any other argument, null included, gives -1.
        int rc = -1;
        if (o instanceof CommonAbstractStructurePoint) {
            CommonAbstractStructurePoint other = (CommonAbstractStructurePoint) o;
            rc = other.getDisplayHint().compareTo(this.getDisplayHint());
            if (c.isDebugEnabled()) {
                c.debug("Compare: '"
                        + other.getDisplayHint()
                        + "'/'"
                        + this.getDisplayHint()
                        + " => "
                        + rc);
            }
        }
        return rc;
    }

    /**
     * This method returns a List of MoModification with commands to apply this structure point.
     * @param target MOID moid of target MO to install structure on.
     * @return List containing MoModification for Mo changes.
     */
    public abstract java.util.List<MoModification> getApplyCommands(MOID target);

    /**
     * This method merges the supplied point into this one.
     * @param oldPt the CommonAbstractStructurePoint subclass instance to merge.
     */
    public abstract void assimilate(CommonAbstractStructurePoint oldPt);

    /**
     * Gets the cbklm.
     * @return CBKLM Returns the cbklm.
     */
    public CBKLM getCbklm() {
        return this.cbklm;
    }

    /**
     * Sets the cbklm.
     * @param cbklm CBKLM the CBKLM to set.
     */
    public void setCbklm(CBKLM cbklm) {
        this.cbklm = cbklm;
    }

    /**
     * Gets the dcbklm.
     * @return DCBKLM Returns the dcbklm.
     */
    public DCBKLM getDcbklm() {
        return dcbklm;
    }

    /**
     * Sets the dcbklm.
     * @param dcbklm DCBKLM the DCBKLM to set.
     */
    public void setDcbklm(DCBKLM dcbklm) {
        this.dcbklm = dcbklm;
    }

    /**
     * This method return the child on the supplied index.
     * @param idx int index of requested child.
     * @return CommonAbstractStructurePoint at index, or null if idx out of range.
     */
    public CommonAbstractStructurePoint getChildAt(int idx) {
        CommonAbstractStructurePoint rc = null;
        // A negative or too-large index gives null rather than an exception.
        if (-1 < idx && this.currentChildren.size() > idx) {
            rc = this.currentChildren.get(idx);
        }
        return rc;
    }

    /**
     * This method return the index of the supplied child.
     * @param child StructurePoint structure point to find an index for
     * @return int Index of the supplied child, or -1 if not found.
     */
    public int getChildIndex(StructurePoint child) {
        // Lookup uses equals, which adoptChildren relies on for matching.
        return this.currentChildren.indexOf(child);
    }

    /**
     * This method returns the class name of the intended MOID.
     * @return String representing the class name of the Mo instance.
     */
    public abstract String getMoidClass();
}
