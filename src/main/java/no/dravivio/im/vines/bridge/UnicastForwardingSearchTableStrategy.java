/*
 * Builds the unicast forwarding search table from the static and dynamic forwarding classes. The
 * row provider reads the search parameters from the handler bean, falling back to defaults when
 * reading fails. It queries the dynamic class, the static class or both with one shared filter:
 * the VLAN index, a minimum MAC and a row cap. Each query's rows are buffered into a list, and the
 * lists are chained in that order. A transformer turns each row into an attribute list of the
 * result class and registers it in the container as an instance.
 */
package no.dravivio.im.vines.bridge;

import java.util.ArrayList;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.il.xmlrpc.strategy.ComplexTableStrategy;
import no.dravivio.im.common.MacAddress;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.query.avlf.AVLFExpression;

import org.apache.commons.collections.Transformer;

public class UnicastForwardingSearchTableStrategy extends ComplexTableStrategy {

    private static Logger log = Logger.getLogger();

    private static final String DU_CLASS = "no.dravivio.im.vines.bridge.DynamicUnicastForwarding";
    /**
     * Both source arrays are positional, VLAN, MAC, slot, port, and transform reads them by index,
     * so their order must stay matched.
     */
    private static final String DU_ATTS[] = {"VlanId", "MacAddress", "EgressSlot", "EgressPort"};
    private static final String DU_UNICASTTYPE = "dynamic";
    private static final String SU_CLASS = "no.dravivio.im.vines.bridge.StaticUnicastForwarding";
    private static final String SU_ATTS[] = {"VlanId", "MacAddress", "Slot", "Port"};
    private static final String SU_UNICASTTYPE = "static";

    private static final String RESULT_CLASS = "no.dravivio.im.vines.bridge.UnicastForwardingSearchEntry";
    /**
     * These names match those the result entry's list constructor reads.
     */
    private static final String RESULT_ATTS[] = {"VlanId", "MacAddress", "Port", "UnicastType"};
    /**
     * Result ids are this prefix plus the source object id, so removing everything up to the first
     * dot gives the source id back.
     */
    private static final String RESULT_OID_PREFIX = "unicastresult.";

    private static final String FILTER_MAC = "MacAddress";
    
    //determine what type to search for, possibly do both.
    private static final int UNICASTTYPE__NONE = 0;
    /**
     * Compared with the value of the handler's Unicast enum; 3 searches both classes and 0
     * searches neither.
     */
    private static final int UNICASTTYPE__STATIC = 1;
    private static final int UNICASTTYPE__DYNAMIC = 2;
    private static final int UNICASTTYPE__STATIC_AND_DYNAMIC = 3;

    // get search parameter class
    private static final String UNICAST_HANDLER_CLASS = "no.dravivio.im.vines.bridge.UnicastForwardingHandler";
    private static final String UNICAST_HANDLER_OID = "UnicastForwardingHandler.176";
    private static final String UNICAST_HANDLER_ATT_VLANID = "VlanId";
    private static final String UNICAST_HANDLER_ATT_MAC = "MACAddress";
    private static final String UNICAST_HANDLER_ATT_TYPE = "Unicast";
    private static final String UNICAST_HANDLER_ATT_PORT = "PortEnum";
    private static final String UNICAST_HANDLER_ATT_MAXROWS = "MaxRows";

    protected AxxMBTable.RowProvider getRowProvider(String rowclass, String oidPrefix, String classId, String parentIndex, String filter) {
        // All arguments are ignored; the same provider type is returned for any row class or
        // filter.
        return new UnicastForwardingSearchRowProvider();
    }

    public static class UnicastForwardingSearchRowProvider extends ComplexTableStrategy.ComplexTableRowProvider {

        public UnicastForwardingSearchRowProvider() {
            super(RESULT_CLASS, null, null, null, null);
        }

        @Override
        public AxxIterator getRowIterator(ManagedResource mr, String[] fields) {
            AxxMOIDEnumConstraint vlans = null;
            AxxMOIDEnumConstraint ports = null;
            // 0 means no VLAN filter, since the index filter is only set for values of 1 and
            // above.
            Integer vlanId = 0;
            MacAddress fromMac = new MacAddress("00:00:00:00:00:00");
            Integer unicastType = UNICASTTYPE__STATIC_AND_DYNAMIC; // default to both static and dynamic
            // Stays -1 when MaxRows cannot be read, and is passed on as is to setMaxRows and to
            // next_n.
            int maxRows = -1;
            
            try {
                // One getAttributes call reads every parameter; if it throws, all stay at their
                // defaults, and a later failure keeps the values already read.
                MOID m = new MOID(UNICAST_HANDLER_CLASS, UNICAST_HANDLER_OID, mr.getRID());
                AttributeList searchAtts = mr.getMBeanContainer().getAttributes(m, new String[]{UNICAST_HANDLER_ATT_VLANID,
                    UNICAST_HANDLER_ATT_MAC, UNICAST_HANDLER_ATT_TYPE, UNICAST_HANDLER_ATT_PORT, UNICAST_HANDLER_ATT_MAXROWS});
                AxxMOIDEnum vlanEnum = (AxxMOIDEnum)searchAtts.getValue(UNICAST_HANDLER_ATT_VLANID);
                if (vlanEnum != null) {
                    // A VLAN enum value that is not a decimal string leaves vlanId at 0 (all VLANs);
                    // the remaining parameters are still read.
                    try {
                        // The enum value must be a decimal string, e.g. "12" gives 12.
                        vlanId = new Integer((String) vlanEnum.getValue());
                    } catch (NumberFormatException ex) {
                        log.error("Invalid VLAN search parameter", ex);
                    }
                    vlans = (AxxMOIDEnumConstraint)vlanEnum.getConstraint();
                }
                MacAddress macValue = (MacAddress)searchAtts.getValue(UNICAST_HANDLER_ATT_MAC);
                if (macValue != null)
                    fromMac = macValue;
                AxxEnum typeEnum = (AxxEnum)searchAtts.getValue(UNICAST_HANDLER_ATT_TYPE);
                if (typeEnum != null)
                    unicastType = typeEnum.value();
                AxxMOIDEnum portEnum = (AxxMOIDEnum)searchAtts.getValue(UNICAST_HANDLER_ATT_PORT);
                if (portEnum != null)
                    ports = (AxxMOIDEnumConstraint)portEnum.getConstraint();
                
                
                // read maxRows attribute, used for getLimitedIterator
                Integer maxR = (Integer)searchAtts.getValue(UNICAST_HANDLER_ATT_MAXROWS);
                // Unboxing a null MaxRows throws a NullPointerException, which the catch below
                // logs, keeping -1.
                maxRows = maxR;
                
            } catch (Exception ex) {
                log.error("Failed to retreive search parameters", ex);
            }                        
            ManagedResourceWhere where = new ManagedResourceWhere();
            if (vlanId.intValue() >= 1)
                where.setIndexFilter(vlanId.toString());
            AVLFExpression macexp = new AVLFExpression(1);
            // Inclusive lower bound: only entries with a MAC at or above fromMac are listed.
            macexp.addGreaterThanOrEqual(FILTER_MAC,fromMac);
            where.addAVLFExpression(macexp);
            where.setMaxRows(maxRows);

            ChainedAxxIterator chain = new ChainedAxxIterator();
            if (unicastType.intValue() != UNICASTTYPE__NONE) {
                // Dynamic rows are chained ahead of static ones when both are searched.
                if (unicastType.intValue() == UNICASTTYPE__DYNAMIC || unicastType.intValue() == UNICASTTYPE__STATIC_AND_DYNAMIC){
                	AxxIterator iter = mr.getIterator(DU_CLASS, null, where, fields);
                	iter = getLimitedIterator(iter, maxRows);
                	chain.add(iter);
                }                
                if (unicastType.intValue() == UNICASTTYPE__STATIC || unicastType.intValue() == UNICASTTYPE__STATIC_AND_DYNAMIC){
                    
                	AxxIterator iter = mr.getIterator(SU_CLASS, null, where, fields);
                	iter = getLimitedIterator(iter, maxRows);
                	chain.add(iter);
                }
            }
            return new AxxIteratorWrapper(chain, new UnicastForwardingSearchTransformer(mr, vlans, ports));
        }       
        
        /**
         * Drains the source iterator completely in batches of maxRows and returns an iterator over
         * every row collected in memory.
         */
        public AxxIteratorWrapper getLimitedIterator(AxxIterator iter, int maxRows){
        	
          ArrayList maxRowsHolder =  new ArrayList();
           
           // collect all rows, fetched maxRows at a time

           while (iter.hasNext()) {
               Object[] next_n = iter.next_n(maxRows);
               if (next_n.length <= 0)
                   continue;
               for (int i=0;i<next_n.length;i++) {
                   // Every row is expected to be an attribute list; any other type throws
                   // ClassCastException.
                   maxRowsHolder.add( (MoAttributeList)next_n[i]);
               }
           }
            
    	
    	
    	return new AxxIteratorWrapper(maxRowsHolder.iterator());
    }

        public class UnicastForwardingSearchTransformer implements Transformer {
            private ManagedResource res;
            private MBeanInfo info;
            private AxxMOIDEnumConstraint vlanConstraint;
            private AxxMOIDEnumConstraint portConstraint;

            public UnicastForwardingSearchTransformer(ManagedResource res, AxxMOIDEnumConstraint vlans, AxxMOIDEnumConstraint ports) {
                this.res = res;
                // The result class's MBean info is looked up once per transformer and reused for
                // each instance created.
                info = this.res.getMBeanContainer().getMBeanInfo(new MOID(RESULT_CLASS,null,null));
                this.vlanConstraint = vlans;
                this.portConstraint = ports;
            }

            public Object transform(Object o) {
                MoAttributeList org = (MoAttributeList)o;
                String org_class = org.getClassname();
                String[] org_atts = null;
                String unicast_type = null;

                // Any class other than the dynamic one is treated as static.
                if (DU_CLASS.equals(org_class)) {
                    org_atts = DU_ATTS;
                    unicast_type = DU_UNICASTTYPE;
                } else {
                    org_atts = SU_ATTS;
                    unicast_type = SU_UNICASTTYPE;
                }

                // now construct copy one to RESULT_CLASS
                MoAttributeList list = new MoAttributeList(new MOID(RESULT_CLASS, RESULT_OID_PREFIX + org.getObjectId(), org.getResourceId()));
                AxxMOIDEnum vlanValue = new AxxMOIDEnum();
                // The constraint captured from the handler may be null when its parameters could
                // not be read.
                vlanValue.setDynamicConstraint(vlanConstraint);
                vlanValue.setValue(org.getValue(org_atts[0]).toString());

                AxxMOIDEnum portValue = new AxxMOIDEnum();
                portValue.setDynamicConstraint(portConstraint);
                // Builds the "slot.port" key, e.g. slot 2 and port 5 give "2.5".
                portValue.setValue(org.getValue(org_atts[2]).toString() + "." + org.getValue(org_atts[3]).toString());

                list.add( new Attribute(RESULT_ATTS[0], vlanValue));
                list.add( new Attribute(RESULT_ATTS[1], org.getValue(org_atts[1])));
                list.add( new Attribute(RESULT_ATTS[2], portValue));
                list.add( new Attribute(RESULT_ATTS[3], unicast_type));

                // Each transformed row is also registered as an instance in the container.
                createInstance(list);
                return list;
            }

            private void createInstance(MoAttributeList list) {
                try {
                    // A repeated search yields the same MOID, so any existing instance is deleted
                    // first; a missing one is ignored.
                    try {
                        // try to delete new, in case it exist
                        res.getContainerDB().delete(list.getMOID());
                    } catch (InstanceNotFoundException ex) {
                        // ignore it
                    }
                    Object[] params = {info, list};
                    // The signature matches the result class's constructor taking the MBean info
                    // and the attribute list.
                    Class[] sigs = {MBeanInfo.class, list.getClass()};
                    res.getContainerDB().create(list.getMOID(), params, sigs);
                } catch (Exception ex) {
                    // A failed create is only logged; the row is still returned to the table.
                    log.error("Unable to create new unicast search result entry", ex);
                }
            }
        }

    }

}
