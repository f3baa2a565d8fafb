/*
 * Every call turns the MOID into an XmlRpcOID through the mapper and passes its class id, object
 * id, index pattern and numbers to the adapter. Device values come back keyed by attribute id and
 * are converted with the class's bean mapping. The mapper is built in init from the "xmlrpc" type
 * manager's container for the equipment type, so init must run before any read, write or create.
 * Row adds, row deletes and operations that have a strategy go to an OperationStrategy. Batch
 * operations reuse the single-object methods, and multi-object reads go through RowIterator, which
 * fetches a batch of ids per device call.
 */
package no.dravivio.il.xmlrpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.AbstractAxxIterator;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.SystemException;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.avlf.AVLFExpression;
import no.dravivio.il.xmlrpc.strategy.ComplexScalarEntry;
import no.dravivio.il.xmlrpc.strategy.DefaultAddRowStrategy;
import no.dravivio.il.xmlrpc.strategy.DefaultDeleteRowStrategy;
import no.dravivio.il.xmlrpc.strategy.OperationEntry;
import no.dravivio.il.xmlrpc.strategy.OperationStrategy;
import no.dravivio.il.xmlrpc.strategy.SimpleEntry;
import no.dravivio.il.xmlrpc.strategy.TableEntry;
import no.dravivio.il.xmlrpc.strategy.XmlRpcBeanMapping;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingEntry;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingTable;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchCreate;
import no.dravivio.mgt.BatchGet;
import no.dravivio.mgt.BatchInvoke;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.BatchSet;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.impl.AbstractManagedResource;

/**
 * The managed resource of a device reached over XML-RPC: MBean attributes, rows and operations
 * are read from and written to the device through the mapping of its equipment type (config type
 * "xmlrpc").
 */
public class XmlRpcResource extends AbstractManagedResource {

    /**
     * These are the operation names looked up in the row class's mapping. When the mapping has
     * such an entry with a strategy, that strategy replaces the default row strategy.
     */
    private static final String ADD_ROW = "addRow";
    private static final String DELETE_ROW = "deleteRow";

    private XmlRpcAdapter adapter;
    private AxxRpcMapper mapper;

    public XmlRpcResource(RID rid, String eqType, XmlRpcAdapter adapter) {
        setRID(rid);
        setEquipmentType(eqType);
        this.adapter = adapter;
    }

    public void init(Properties properties, MBeanContainer cont) {
        super.init(properties, cont);
        // The mapper is created only after super.init and initFeatures, and it stays null until
        // then.
        initFeatures();
        XmlRpcMappingTable table = (XmlRpcMappingTable) ConfigManager.Default.lookup().getTypeManager("xmlrpc")
                .getContainer(getEquipmentType(), true);
        mapper = new AxxRpcMapper(table, getRID(), cont);
    }

    public XmlRpcAdapter getAdapter() {
        return adapter;
    }

    public AxxRpcMapper getMapper() {
        return mapper;
    }

    public boolean isConnected() {
        return adapter != null && adapter.isConnected();
    }

    /**
     * An attribute that the class's mapping has as an operation (as the alarm resynchronization)
     * is the result of that operation.
     */
    public Object getAttribute(MOID moid, String attribute, boolean supressError) {
        // An attribute is treated as an operation only when the class has no attribute entry of
        // that name. A class with no mapping falls through to the normal read.
        XmlRpcBeanMapping m = mapper.getMappingTable().getBeanMapping(moid.getClassname());
        if (m != null && m.get(attribute) == null && m.getOperationEntry(attribute) != null)
            return invoke(moid, attribute, new AttributeList());
        // A one-name read reuses getAttributes, so an unmapped name throws unless supressError is
        // set.
        return getAttributes(moid, new String[] {attribute}, supressError).getValue(attribute);
    }

    public AttributeList getAttributes(MOID moid, String[] attributes, boolean supressError) {
        XmlRpcOID oid = mapper.toOid(moid);
        // One device call returns all values of the object; only the requested names are converted
        // afterwards.
        Map<String, Object> values = adapter.getAttributes(oid.getClassId(), oid.getObjectId(), oid.getOidPattern(),
                oid.getOidNumbers());
        return toAttributeList(moid, mapper.getBeanMapping(moid.getClassname()), values, attributes, supressError);
    }

    public void setAttribute(MOID moid, String attribute, Object value) {
        AttributeList atts = new AttributeList();
        atts.add(attribute, value);
        setAttributes(moid, atts);
    }

    public void setAttributes(MOID moid, AttributeList attributes) {
        XmlRpcOID oid = mapper.toOid(moid);
        adapter.setAttributes(oid.getClassId(), oid.getObjectId(), oid.getOidPattern(), oid.getOidNumbers(),
                mapper.toXmlRpc(moid.getClassname(), attributes));
        // The relation service is updated only after the device write returns; if the adapter
        // throws, it is left as it was.
        updateRelationService(moid, attributes);
    }

    /**
     * The objects of a class as MoAttributeLists, read in batches. The index filter of the where
     * clause (else oidFilter) selects objects on the device; its AVLF expressions are applied to
     * the rows here.
     */
    public AxxIterator getIterator(String className, String oidFilter, IWhere where, String[] attNames) {
        XmlRpcBeanMapping m = mapper.getBeanMapping(className);
        ManagedResourceWhere mrWhere = where instanceof ManagedResourceWhere ? (ManagedResourceWhere) where : null;
        // A ManagedResourceWhere index filter overrides oidFilter. For example, a filter of "1.2"
        // wins over an oidFilter of "3". A where clause of any other IWhere type is ignored,
        // including its AVLF expressions and row limit.
        String indexFilter = mrWhere != null && mrWhere.getIndexFilter() != null ? mrWhere.getIndexFilter() : oidFilter;
        AxxIterator oids = adapter.getInstances(m.getClassId(), indexFilter, m.getOidPattern(), m.getOidNumbers());
        // The RowIterator owns the device instance iterator, and closing the RowIterator closes
        // it.
        return new RowIterator(m, oids, mrWhere, attNames);
    }

    /**
     * Asks the device whether it has the object: the instance loaders check an object this way
     * before they read its class, so it does not go through them.
     */
    public boolean exists(MOID moid) {
        if (moid.getObjectId() == null) {
            return false;
        }
        // The search uses the object's own index as filter and asks for no attribute names, so
        // only ids are built. Because the result is then compared MOID by MOID, a filter that
        // returns more objects still gives the right answer.
        ManagedResourceWhere where = new ManagedResourceWhere();
        where.setIndexFilter(MOIDUtil.getIndexPart(moid));
        AxxIterator iter = getIterator(moid.getClassname(), null, where, new String[0]);
        try {
            while (iter.hasNext()) {
                Object[] next = iter.next_n(25);
                for (int i = 0; i < next.length; i++) {
                    if (moid.equals(((MoAttributeList) next[i]).getMOID())) {
                        return true;
                    }
                }
            }
        } finally {
            // The iterator is closed on every path, including the early return true.
            iter.close();
        }
        return false;
    }

    /**
     * Creates an object of a class (name or class id) under the parent object (null at top level).
     */
    public MOID create(String className, String parentOid, AttributeList atts) {
        XmlRpcBeanMapping m = mapper.getBeanMapping(className);
        XmlBatch batch = new XmlBatch();
        // Attributes are converted under the mapping's class name, so className may also be a
        // class id. The parent is wrapped with no pattern or numbers.
        batch.create(m.getClassId(), mapper.toXmlRpc(m.getClassName(), atts),
                parentOid == null ? null : new XmlRpcOID(parentOid, null, null));
        adapter.executeBatch(batch);
        // Errors are checked before the result is read, so a failed create never reaches the
        // result lookup.
        if (batch.hasError())
            throw batch.getError();
        // The created object's id is taken from the first batch result, a map whose key "0" holds
        // the new XmlRpcOID.
        return mapper.toMOID((XmlRpcOID) ((Map) batch.getResult(0)).get("0"));
    }

    public void delete(MOID moid) {
        XmlRpcOID oid = mapper.toOid(moid);
        XmlBatch batch = new XmlBatch();
        batch.delete(oid.getClassId(), oid.getObjectId(), oid.getOidPattern(), oid.getOidNumbers());
        adapter.executeBatch(batch);
        if (batch.hasError())
            throw batch.getError();
    }

    public Object invoke(MOID moid, String operation, AttributeList params) {
        OperationEntry op = mapper.getBeanMapping(moid.getClassname()).getOperationEntry(operation);
        if (op == null)
            throw new AttributesOperationException(moid, "No device mapping for operation " + operation);
        // The strategy gets the MOID, the parameters and the mapper in one array. Without a
        // strategy, the operation id and converted parameters go straight to the device.
        if (op.getStrategy() != null)
            return op.getStrategy().invoke(new Object[] {moid, params, mapper}, adapter, op);
        XmlRpcOID oid = mapper.toOid(moid);
        Object result = adapter.invoke(oid.getClassId(), oid.getObjectId(), oid.getOidPattern(), oid.getOidNumbers(),
                op.getOperationId(), mapper.toParams(op, params));
        // A returned XmlRpcOID is turned into a MOID; any other result is returned as the device
        // gave it.
        return result instanceof XmlRpcOID ? mapper.toMOID((XmlRpcOID) result) : result;
    }

    public MOID addRow(MOID tableMoid, AttributeList attributes, String rowClassname) {
        List<AttributeList> rows = new ArrayList<AttributeList>();
        rows.add(attributes);
        // The single row is sent through the multi-row path, and firstResult throws if the first
        // result is a SystemException.
        return (MOID) firstResult(addRows(tableMoid, rows, rowClassname));
    }

    public AxxIterator addRows(MOID tableMoid, List<AttributeList> attributes, String rowClassname) {
        OperationEntry op = mapper.getBeanMapping(rowClassname).getOperationEntry(ADD_ROW);
        // When the class has no addRow entry, op is null and is passed to the default strategy as
        // null.
        OperationStrategy strategy = op != null && op.getStrategy() != null ? op.getStrategy()
                : new DefaultAddRowStrategy();
        // The strategy gets a copy of the row list, so changes it makes to the list do not reach
        // the caller's list.
        return (AxxIterator) strategy.invoke(new Object[] {tableMoid, new ArrayList<AttributeList>(attributes),
                rowClassname, mapper}, adapter, op);
    }

    public void deleteRow(MOID rowMoid, String rowClassname) {
        MOIDList rows = new MOIDList();
        rows.add(rowMoid);
        firstResult(deleteRows(rows, rowClassname));
    }

    public AxxIterator deleteRows(MOIDList rowMoids, String rowClassname) {
        OperationEntry op = mapper.getBeanMapping(rowClassname).getOperationEntry(DELETE_ROW);
        OperationStrategy strategy = op != null && op.getStrategy() != null ? op.getStrategy()
                : new DefaultDeleteRowStrategy();
        // Unlike addRows, the delete strategy receives the mapping table rather than the mapper.
        return (AxxIterator) strategy.invoke(new Object[] {rowMoids, rowClassname, mapper.getMappingTable()},
                adapter, op);
    }

    /**
     * Runs the operations in order; an operation's error is kept in it, and ends a fail-fast batch.
     */
    public void executeBatch(Batch batch) {
        // Each operation stores its own result or exception. Only SystemException is caught, so
        // any other exception ends the whole batch.
        for (BatchOp op : batch.getBatchList()) {
            try {
                MOID moid = op.getMoid();
                switch (op.getType()) {
                    case BatchOp.CREATE:
                        // Batch creates are always made at top level, with a null parent.
                        op.setResult(create(moid.getClassname(), null, ((BatchCreate) op).getAttributeList()));
                        break;
                    case BatchOp.DELETE:
                        delete(moid);
                        break;
                    case BatchOp.SET:
                        setAttributes(moid, ((BatchSet) op).getAttributes().getAttributeList());
                        break;
                    case BatchOp.INVOKE:
                        Object[] args = ((BatchInvoke) op).getArgs();
                        // The list in args[0] is used itself, not a copy. For example, args {L, a}
                        // appends Attribute a to list L and invokes with L.
                        AttributeList params = args != null && args.length > 0 && args[0] instanceof AttributeList
                                ? (AttributeList) args[0] : new AttributeList();
                        // Arguments given as the attributes of a parameter list, in its order
                        for (int i = 0; args != null && i < args.length; i++) {
                            if (args[i] instanceof Attribute)
                                params.add((Attribute) args[i]);
                        }
                        op.setResult(invoke(moid, ((BatchInvoke) op).getMethod(), params));
                        break;
                    case BatchOp.GET:
                        op.setResult(getAttributes(moid, ((BatchGet) op).getAttributes(), false));
                        break;
                }
            } catch (SystemException e) {
                op.setException(e);
                // In any other mode the loop goes on to the next operation.
                if (batch.getOperationMode() == Batch.OPMODE_FAIL_FAST)
                    return;
            }
        }
    }

    /**
     * The attributes of the class the device serves.
     */
    public String[] getMappedAttributes(MOID moid, String[] names) {
        // A class with no mapping gives an empty array.
        XmlRpcBeanMapping m = mapper.getMappingTable().getBeanMapping(moid.getClassname());
        List<String> mapped = new ArrayList<String>();
        for (String name : names) {
            if (m != null && m.containsKey(name))
                mapped.add(name);
        }
        return mapped.toArray(new String[mapped.size()]);
    }

    /**
     * A device object of a class (name or class id) from its device values by attribute id, as a
     * trap carries them.
     */
    public MoAttributeList toMoAttributeList(String className, String objectId, Map<String, Object> values) {
        XmlRpcBeanMapping m = mapper.getBeanMapping(className);
        // The MOID uses the mapping's class name, so a class id given as className still yields a
        // named MOID. With names null and errors suppressed, only simple attributes present in
        // values are included.
        MOID moid = new MOID(m.getClassName(), objectId, getRID());
        return new MoAttributeList(moid, toAttributeList(moid, m, values, null, true));
    }

    private static Object firstResult(AxxIterator it) {
        // Only the first element is taken; a SystemException there is thrown, and any other value
        // is returned.
        Object result = it.next_n(1)[0];
        if (result instanceof SystemException)
            throw (SystemException) result;
        return result;
    }

    /**
     * The Java values of the named attributes (all simple attributes when names is null) from the
     * device values of an object; unmapped names fail unless errors are suppressed.
     */
    private AttributeList toAttributeList(MOID moid, XmlRpcBeanMapping m, Map<String, Object> values,
                                          String[] names, boolean supressError) {
        AttributeList list = new AttributeList();
        if (names == null) {
            // With no names given, only simple entries whose attribute id has a value are
            // converted. Table and complex scalar entries are left out.
            for (XmlRpcMappingEntry e : m.values()) {
                if (e instanceof SimpleEntry && values.containsKey(((SimpleEntry) e).getAttributeId()))
                    list.add(e.getAttribute(), toJava(m, (SimpleEntry) e, values));
            }
            return list;
        }
        for (String name : names) {
            // "Id" gives the MOID only when the mapping has no entry of that name. Table and
            // complex scalar entries delegate to their strategy with the adapter and pass
            // supressError on.
            XmlRpcMappingEntry e = m.get(name);
            if (e == null && "Id".equals(name))
                list.add(name, moid); // the object's own id, "0" on the device
            else if (e instanceof SimpleEntry)
                list.add(name, toJava(m, (SimpleEntry) e, values));
            else if (e instanceof TableEntry)
                list.add(name, ((TableEntry) e).getStrategy().get(moid, name, e, supressError, adapter));
            else if (e instanceof ComplexScalarEntry)
                list.add(name, ((ComplexScalarEntry) e).getStrategy().get(moid, name, e, supressError, adapter));
            else if (!supressError)
                throw new AttributesOperationException(moid, "No device mapping for attribute " + name);
        }
        return list;
    }

    private Object toJava(XmlRpcBeanMapping m, SimpleEntry e, Map<String, Object> values) {
        // Values are keyed by the device attribute id, not the attribute name. An absent id passes
        // null to the mapper.
        return mapper.toJava(m.getClassName(), e, values.get(e.getAttributeId()));
    }

    /**
     * Reads the objects of a class a batch at a time, skipping rows that do not meet the where
     * clause and stopping at its row limit.
     */
    private class RowIterator extends AbstractAxxIterator {

        private XmlRpcBeanMapping mapping;
        private AxxIterator oids;
        private ManagedResourceWhere where;
        private String[] names;
        /**
         * Rows converted and filtered but not yet handed out; delivered counts rows returned by
         * next_n, for the row limit.
         */
        private List<MoAttributeList> ready = new ArrayList<MoAttributeList>();
        private int delivered = 0;

        RowIterator(XmlRpcBeanMapping mapping, AxxIterator oids, ManagedResourceWhere where, String[] names) {
            this.mapping = mapping;
            this.oids = oids;
            this.where = where;
            this.names = names;
        }

        public boolean hasNext() {
            // This loops because a batch can yield no rows when every id lacks values or fails the
            // filter. It stops at the first ready row, when the ids run out, or at the limit.
            while (ready.isEmpty() && oids.hasNext() && !limitReached())
                readBatch(getPreferredBatchSize());
            // A negative maxRows means no limit. For example, with maxRows 10 and 10 delivered,
            // this is false even with rows ready, and a maxRows of 0 gives false at once.
            return !ready.isEmpty() && !limitReached();
        }

        public Object[] next_n(int n) {
            List<MoAttributeList> rows = new ArrayList<MoAttributeList>();
            // hasNext runs before each row, so one call can read several device batches.
            while (rows.size() < n && hasNext()) {
                rows.add(ready.remove(0));
                delivered++;
            }
            return rows.toArray();
        }

        public int size() {
            // This is the count of device instances, before where filtering and the row limit.
            return oids.size();
        }

        public void close() {
            oids.close();
        }

        private boolean limitReached() {
            return where != null && where.getMaxRows() >= 0 && delivered >= where.getMaxRows();
        }

        private void readBatch(int n) {
            Object[] next = oids.next_n(n);
            String[] ids = new String[next.length];
            for (int i = 0; i < next.length; i++)
                ids[i] = ((XmlRpcOID) next[i]).getObjectId();
            // One device call per batch returns a map of each object id to that object's value
            // map.
            Map<String, Object> all = adapter.multipleGetAttributes(mapping.getClassId(), ids,
                    mapping.getOidPattern(), mapping.getOidNumbers());
            for (String id : ids) {
                Map<String, Object> values = (Map<String, Object>) all.get(id);
                // Ids the device returned no values for are skipped.
                if (values == null)
                    continue;
                MOID moid = new MOID(mapping.getClassName(), id, getRID());
                // The filter is evaluated on all simple attributes, not only the requested names,
                // so a condition may use an attribute the caller did not ask for.
                if (where != null && !where.getAVLFExpressions().isEmpty()) {
                    Map<String, Object> row = new HashMap<String, Object>();
                    for (Iterator it = toAttributeList(moid, mapping, values, null, true).iterator(); it.hasNext();) {
                        Attribute a = (Attribute) it.next();
                        row.put(a.getName(), a.getValue());
                    }
                    if (!AVLFExpression.matches(where, row, mapper.getMappingTable()))
                        continue;
                }
                ready.add(new MoAttributeList(moid, toAttributeList(moid, mapping, values, names, true)));
            }
        }
    }
}
