package no.dravivio.im.mgttable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.ui.UIAttributeInfo;
import no.dravivio.mgt.ui.UIClassInfo;
import no.dravivio.mgt.ui.UIClassRepository;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.Transformer;

/**
 * A table whose rows are put together from several managed objects and their tables, read in
 * batches from the management server. Helpers read the attributes, children and table rows of
 * objects; the nested closures and transformers reshape the rows before they are turned into
 * name/value pairs ("Name", "Value").
 */
public abstract class BatchTable extends SimpleLoader {

    public BatchTable(String name) {
        super(name);
    }

    /**
     * @return a proxy of the table the object's attribute refers to
     */
    protected AxxMBTableMBean getTable(MOID moid, String tableAtt) {
        try {
            // The attribute must hold a TableRef. Any other value throws ClassCastException, which
            // is wrapped.
            TableRef ref = (TableRef) getManagementServer().getAttribute(moid, tableAtt);
            return (AxxMBTableMBean) MBeanProxy.createInstance(ref.getMoid(), getManagementServer());
        } catch (Exception e) {
            throw new ApplicationException("Could not read table " + tableAtt + " of " + moid, e);
        }
    }

    /**
     * @return the rows (MoAttributeLists) of the table the object's attribute refers to
     */
    protected List loadTable(MOID moid, String tableAtt, String[] cols) {
        try {
            return loadTable((TableRef) getManagementServer().getAttribute(moid, tableAtt), cols);
        } catch (ApplicationException e) {
            throw e;
        } catch (Exception e) {
            throw new ApplicationException("Could not read table " + tableAtt + " of " + moid, e);
        }
    }

    /**
     * @return all columns of the rows of the table
     */
    protected List loadTable(TableRef ref) {
        // Null columns ask for all columns of the rows.
        return loadTable(ref, null);
    }

    /**
     * @return the rows (MoAttributeLists) of the table with the given columns; none if the
     *         reference is empty
     */
    protected List loadTable(TableRef ref, String[] cols) {
        List rows = new ArrayList();
        // An empty reference gives a new empty list without calling the server.
        if (ref == null || ref.getMoid() == null) {
            return rows;
        }
        AxxIterator it;
        try {
            it = ((AxxMBTableMBean) MBeanProxy.createInstance(ref.getMoid(), getManagementServer())).getRowIterator(cols);
        } catch (ClassNotFoundException e) {
            throw new ApplicationException("No proxy class for table " + ref.getMoid(), e);
        }
        try {
            while (it.hasNext()) {
                // Reads in the iterator's preferred batch size until it is exhausted, keeping row
                // order.
                Object[] objs = it.next_n(it.getPreferredBatchSize());
                for (int i = 0; i < objs.length; i++) {
                    rows.add(objs[i]);
                }
            }
        } finally {
            // The iterator is always closed, even when reading fails partway.
            it.close();
        }
        return rows;
    }

    /**
     * @return the children of the object ("AXXRelation", parent to child)
     */
    protected MOIDList getAllChildren(MOID moid) {
        MOIDList children = new MOIDList();
        try {
            RelationResult[] rr = IMLookup.getRS()
                .getReferencedMBeans("AXXRelation", "parent", moid, "child", "*");
            for (int i = 0; i < rr.length; i++) {
                children.add(rr[i].getMOID());
            }
        } catch (Exception e) {
            throw new ApplicationException("Could not read children of " + moid, e);
        }
        return children;
    }

    protected List getAllAttributes(MOIDList moids, int depth) {
        return getAllAttributes(moids, depth, Collections.<String>emptySet());
    }

    /**
     * @return one MoAttributeList of all attributes (except the excluded) per object
     * @see #getAllAttributes(MOID, int, Set)
     */
    protected List getAllAttributes(MOIDList moids, int depth, Set<String> exclude) {
        // One MoAttributeList per MOID, in list order.
        List result = new ArrayList(moids.size());
        for (Iterator it = moids.iterator(); it.hasNext();) {
            result.add(getAllAttributes((MOID) it.next(), depth, exclude));
        }
        return result;
    }

    protected MoAttributeList getAllAttributes(MOID moid, int depth) {
        return getAllAttributes(moid, depth, Collections.<String>emptySet());
    }

    /**
     * Reads all attributes of the object but the excluded. Object references (not table
     * references) are followed down to depth levels (all for -1, none for 0): each is replaced by
     * the MoAttributeList of the object it refers to.
     */
    protected MoAttributeList getAllAttributes(MOID moid, int depth, Set<String> exclude) {
        MoAttributeList result = new MoAttributeList(moid);
        try {
            ManagementServer server = getManagementServer();
            MBeanAttributeInfo[] infos = server.getMBeanInfo(moid).getAttributes();
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < infos.length; i++) {
                // Excluded names are not requested from the server at all.
                if (!exclude.contains(infos[i].getName())) {
                    names.add(infos[i].getName());
                }
            }
            result.addAll(server.getAttributes(moid, names.toArray(new String[names.size()])));
        } catch (Exception e) {
            throw new ApplicationException("Could not read attributes of " + moid, e);
        }
        // A negative depth counts down as -2, -3 and so on and never reaches 0, so all levels are
        // followed. Depth 2 expands references and the references inside those.
        if (depth != 0) {
            for (int i = 0; i < result.size(); i++) {
                Object value = result.getAttribute(i).getValue();
                // Table references and null or empty references are left as they are.
                if (value instanceof AttRef && !(value instanceof TableRef) && ((AttRef) value).getMoid() != null
                    && !((AttRef) value).getMoid().isNull()) {
                    MoAttributeList ref = getAllAttributes(((AttRef) value).getMoid(), depth - 1,
                                                           Collections.<String>emptySet());
                    // Replaced at the same index under the same name, so attribute order is kept.
                    result.set(i, new Attribute(result.getAttribute(i).getName(), ref));
                }
            }
        }
        return result;
    }

    protected List transformResultToNameValuePair(List rows) {
        return transformResultToNameValuePair(rows, false);
    }

    /**
     * Turns each attribute of the rows into a row of "Name" and "Value".
     *
     * @param expandNested if true an attribute list value gives the rows of its own attributes,
     *                     named "name.attribute"; else it is one row with its text
     */
    protected List transformResultToNameValuePair(List rows, boolean expandNested) {
        List result = new ArrayList();
        for (Iterator it = rows.iterator(); it.hasNext();) {
            addNameValuePairs(result, "", (AttributeList) it.next(), expandNested);
        }
        return result;
    }

    private static void addNameValuePairs(List result, String prefix, AttributeList row, boolean expandNested) {
        for (Iterator it = row.iterator(); it.hasNext();) {
            Attribute att = (Attribute) it.next();
            // Nested lists flatten recursively. For example, "Port" holding "Slot" and "Nr" gives
            // rows "Port.Slot" and "Port.Nr".
            if (expandNested && att.getValue() instanceof AttributeList) {
                addNameValuePairs(result, prefix + att.getName() + ".", (AttributeList) att.getValue(), true);
            } else {
                AttributeList pair = new AttributeList(2);
                pair.add("Name", prefix + att.getName());
                pair.add("Value", att.getValue());
                result.add(pair);
            }
        }
    }

    /**
     * Names the attributes of an MoAttributeList by their user labels (of the object's class), in
     * place; attributes without a label keep their names.
     */
    public static class UserLabelTransformer implements Transformer {
        public Object transform(Object input) {
            MoAttributeList row = (MoAttributeList) input;
            UIClassInfo info = UIClassRepository.getInstance().get(row.getClassname());
            // A class with no UI info leaves the row unchanged.
            for (int i = 0; info != null && i < row.size(); i++) {
                Attribute att = row.getAttribute(i);
                UIAttributeInfo attInfo = info.getAttributes().getAttributeInfo(att.getName());
                if (attInfo != null && attInfo.getUserLabel() != null) {
                    // Only the name changes; the value and position stay.
                    row.set(i, new Attribute(attInfo.getUserLabel(), att.getValue()));
                }
            }
            return row;
        }
    }

    /**
     * Moves the named attributes of a row to a position, in the given order.
     */
    public static class GroupClosure implements Closure {
        private final int pos;
        private final String[] names;

        public GroupClosure(int pos, String[] names) {
            this.pos = pos;
            this.names = names;
        }

        public void execute(Object o) {
            AttributeList row = (AttributeList) o;
            // All are taken out first, so removing one cannot shift those already moved.
            List<Attribute> moved = new ArrayList<Attribute>();
            for (int i = 0; i < names.length; i++) {
                Attribute att = row.removeAttribute(names[i]);
                // Names not in the row are skipped.
                if (att != null) {
                    moved.add(att);
                }
            }
            // A position past the end is clamped. For example, rows A,B,C,D with names {D,B} and
            // pos 1 become A,D,B,C, and pos 10 would give A,C,D,B.
            int at = Math.min(pos, row.size());
            for (int i = 0; i < moved.size(); i++) {
                row.add(at++, moved.get(i));
            }
        }
    }

    /**
     * Moves the named attributes of a row to its end.
     */
    public static class MoveToEndClosure implements Closure {
        private final String[] names;

        public MoveToEndClosure(BatchTable table, String[] names) {
            this.names = names;
        }

        public void execute(Object o) {
            AttributeList row = (AttributeList) o;
            for (int i = 0; i < names.length; i++) {
                // Moved in the order of names, so names {X,Y} end the row with X, Y. Absent names
                // are skipped.
                Attribute att = row.removeAttribute(names[i]);
                if (att != null) {
                    row.add(att);
                }
            }
        }
    }

    /**
     * Replaces the named object references of a row by the attributes of the objects they refer
     * to; empty references are left.
     */
    public static class ExpandAttRefClosure implements Closure {
        private final BatchTable table;
        private final String[] names;

        public ExpandAttRefClosure(BatchTable table, String[] names) {
            this.table = table;
            this.names = names;
        }

        public void execute(Object o) {
            AttributeList row = (AttributeList) o;
            for (int i = 0; i < names.length; i++) {
                Object value = row.getValue(names[i]);
                if (value instanceof AttRef && ((AttRef) value).getMoid() != null && !((AttRef) value).getMoid().isNull()) {
                    // Depth 0, so references inside the referred object stay as references. The
                    // expanded list keeps the attribute's name.
                    row.set(names[i], table.getAllAttributes(((AttRef) value).getMoid(), 0));
                }
            }
        }
    }

    /**
     * Replaces the named table references of a row by one attribute per table row, named by the
     * row's name column (an enum's label) and holding its value column.
     */
    public static class ExpandTableRefToNameValueClosure implements Closure {
        private final BatchTable table;
        private final String[] names;
        private final String nameCol;
        private final String valueCol;

        public ExpandTableRefToNameValueClosure(BatchTable table, String[] names, String nameCol, String valueCol) {
            this.table = table;
            this.names = names;
            this.nameCol = nameCol;
            this.valueCol = valueCol;
        }

        public void execute(Object o) {
            AttributeList row = (AttributeList) o;
            for (int i = 0; i < names.length; i++) {
                // The attribute is removed whether or not it holds a TableRef, so any other value
                // is dropped from the row.
                Attribute ref = row.removeAttribute(names[i]);
                if (ref != null && ref.getValue() instanceof TableRef) {
                    List rows = table.loadTable((TableRef) ref.getValue(), new String[] {nameCol, valueCol});
                    for (Iterator it = rows.iterator(); it.hasNext();) {
                        AttributeList tblRow = (AttributeList) it.next();
                        Object name = tblRow.getValue(nameCol);
                        // New attributes are appended at the end of the row. A null name becomes
                        // "null" through String.valueOf.
                        row.add(name instanceof AxxEnum ? ((AxxEnum) name).getLabel() : String.valueOf(name),
                                tblRow.getValue(valueCol));
                    }
                }
            }
        }
    }

    /**
     * Puts the attributes of an expanded attribute list in its place, each named
     * "prefix.name", for the attribute names mapped to a prefix.
     */
    public static class PrefixAttRefTransformer implements Transformer {
        private final Map prefixes;

        public PrefixAttRefTransformer(Map prefixes) {
            this.prefixes = prefixes;
        }

        public Object transform(Object input) {
            AttributeList row = (AttributeList) input;
            for (int i = 0; i < row.size(); i++) {
                Attribute att = row.getAttribute(i);
                String prefix = (String) prefixes.get(att.getName());
                if (prefix != null && att.getValue() instanceof AttributeList) {
                    // For example, "Addr" with prefix "A" holding {Ip, Mask} at index 2 becomes
                    // "A.Ip" at 2 and "A.Mask" at 3.
                    row.remove(i);
                    AttributeList nested = (AttributeList) att.getValue();
                    for (int j = 0; j < nested.size(); j++) {
                        Attribute n = nested.getAttribute(j);
                        row.add(i++, new Attribute(prefix + "." + n.getName(), n.getValue()));
                    }
                    // Steps back so the loop's increment lands just past the inserted attributes,
                    // which are not re-examined. When the nested list is empty, the loop lands on
                    // the attribute that moved into the removed slot.
                    i--;
                }
            }
            return row;
        }
    }

    /**
     * Replaces object references left in name/value rows by the text of the referred MOID, or ""
     * for an empty reference.
     */
    public static class ReplaceDanglingAttRefsClosure implements Closure {
        public void execute(Object o) {
            AttributeList row = (AttributeList) o;
            // Only the "Value" attribute is examined; "Name" is left alone.
            Object value = row.getValue("Value");
            if (value instanceof AttRef) {
                MOID moid = ((AttRef) value).getMoid();
                row.set("Value", moid == null || moid.isNull() ? "" : moid.toString());
            }
        }
    }
}
