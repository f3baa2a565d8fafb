/*
 * A dynamic MBean that describes, for one service, which UNI ports it uses and which transport its
 * flow control points share. getFCPs finds the FlowControlPoint instances whose index ends with
 * this view's index part. findTransport reads the Transport attribute of each and throws
 * IllegalTransportException if they differ. getTransportConnections and getTransportPorts turn the
 * result into text and return a message on a mismatch; the latter also resolves a VLAN transport
 * into its non-UNI member ports through VlanPort, UNI and SwitchPort queries on the managed
 * resource.
 */
package no.dravivio.im.vines.es;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.query.avlf.AVLFExpression;

public class EthernetServiceTransportView extends DefaultDynamicMBean {

    public EthernetServiceTransportView(MBeanInfo info) {
        super(info);
    }

    public MOID getService() {
        // The service MOID joins "309:" to this view's index part, on the same resource.
        String idx = MOIDUtil.getIndexPart(moid);
        return new MOID("no.dravivio.im.vines.es.EthernetService",
                        "309:" + idx, moid.getResourceId());
    }

    public String getUNIs() {
        StringBuilder sb = new StringBuilder();
        AxxIterator iter = getFCPs(new String [0]);
        while (iter.hasNext()) {
            Object [] next_n = iter.next_n(25);
            for (int i = 0; i < next_n.length; i++) {
                MOID fcpmoid = ((MoAttributeList)next_n[i]).getMOID();
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                // Index parts 1 to 2 of each FCP form the label, e.g. "uni:3.2", joined with ", ";
                // no matching FCPs give an empty string.
                sb.append("uni:" + MOIDUtil.getIndexPart(fcpmoid, 1, 2));
            }
        }
        return sb.toString();
    }

    public String getTransportConnections() {
        MOID transport = null;
        try {
            transport = findTransport();
            return prettyPrintTransport(transport);
        } catch (IllegalTransportException ite) {
            // The mismatch message lists every FCP with its transport after the prefix "MISMATCH:
            // ".
            return ite.getMessage();
        }
    }

    public String getTransportPorts() {
        MOID transport = null;
        try {
            transport = findTransport();
            // A null or null-valued transport, which also covers the case of no FCPs, yields the
            // fixed text.
            if (transport == null || transport.isNull()) {
                return "No transport ports";
            }
            if ("no.dravivio.im.vines.ethernet.L1VlanMux".equals(transport.getClassname())) {
                // Index part 2 picks the prefix: above 10 gives "wan:", otherwise "lan:", so 3.12
                // gives "wan:3.12" and 3.4 gives "lan:3.4".
                int pnr = MOIDUtil.parseIntIndexAt(transport, 2);
                String prefix = (pnr > 10?"wan:":"lan:");
                return prefix + MOIDUtil.getIndexPart(transport, 1, 2);
            }
            else if ("no.dravivio.im.vines.bridge.VLAN".equals(transport.getClassname())) {
                List<String> vlanport_holder = new ArrayList<String>();
                // VlanPort instances are fetched with the VLAN id, index part 3 of the transport,
                // as index filter; parts 2 to 3 of each VlanPort MOID, a dotted pair, are
                // collected.
                String vid = MOIDUtil.getIndexPart(transport, 3, 3);
                ManagedResourceWhere vlanport_where = new ManagedResourceWhere();
                vlanport_where.setIndexFilter(vid);
                AxxIterator vlanport_iter = resource.getIterator("no.dravivio.im.vines.bridge.VlanPort", null, vlanport_where, new String [0]);
                while (vlanport_iter.hasNext()) {
                    Object [] next_n = vlanport_iter.next_n(25);
                    for (int i = 0; i < next_n.length; i++) {
                        vlanport_holder.add(MOIDUtil.getIndexPart(((MoAttributeList)next_n[i]).getMOID(), 2, 3));
                    }
                }

                ManagedResourceWhere uni_where = new ManagedResourceWhere();
                List<AVLFExpression> uni_exp_holder = new ArrayList<AVLFExpression>();
                Iterator<String> iterator = vlanport_holder.iterator();
                while (iterator.hasNext()) {
                    String sp = iterator.next();
                    int dot_idx = sp.indexOf(".");
                    AVLFExpression next_exp = new AVLFExpression(1);
                    // Each pair is split at its first dot into Slot and Port; a pair with no dot
                    // or non-numeric parts throws from substring or parseInt.
                    next_exp.addEquals("Slot", Integer.parseInt(sp.substring(0, dot_idx)));
                    next_exp.addEquals("Port", Integer.parseInt(sp.substring(dot_idx + 1)));
                    uni_exp_holder.add(next_exp);
                }
                uni_where.setAVLFExpressionType(2);
                // All slot/port expressions go into one where clause for a single UNI query.
                uni_where.setAVLFExpression(uni_exp_holder);
                AxxIterator uni_iter = resource.getIterator("no.dravivio.im.vines.es.UNI", null, uni_where, new String [0]);
                while (uni_iter.hasNext()) {
                    Object [] next_n = uni_iter.next_n(25);
                    for (int i = 0; i < next_n.length; i++) {
                        String idx = MOIDUtil.getIndexPart(((MoAttributeList)next_n[i]).getMOID());
                        // Removing each found UNI index from the list leaves only VLAN ports that
                        // are not UNIs.
                        vlanport_holder.remove(idx);
                    }
                }

                StringBuilder sb = new StringBuilder();
                if (vlanport_holder.size() > 0) {
                    // The PortType of each remaining port is read from the SwitchPort with prefix
                    // "177:" and the same index, all in one batch run against the resource.
                    Batch b = new Batch();
                    try {
                        Iterator<String> iterator1 = vlanport_holder.iterator();
                        while (iterator1.hasNext()) {
                            String sp = iterator1.next();
                            MOID sw_port_moid = new MOID("no.dravivio.im.vines.bridge.SwitchPort",
                                                            "177:"+sp,
                                                            resource.getRID());
                            b.getAttribute(sw_port_moid, "PortType");
                        }
                    } catch (MBeanException mbex) {
                        // ignored
                    }
                    resource.executeBatch(b);
                    Iterator<BatchOp> iterator1 = b.getBatchList().iterator();
                    while (iterator1.hasNext()) {
                        BatchOp next = iterator1.next();
                        String idx = MOIDUtil.getIndexPart(next.getMoid());
                        Integer pt = (Integer)((AttributeList)next.getResult()).getValue("PortType");
                        // PortType 1 gives "lan:", 2 gives "wan:", and 4 drops everything up to
                        // the first dot before adding "lag:", so "0.3" becomes "lag:3"; other
                        // values keep the bare index.
                        switch (pt.intValue()) {
                            case 1: idx = "lan:" + idx; break;
                            case 2: idx = "wan:" + idx; break;
                            case 4:
                                idx = idx.substring(idx.indexOf(".") + 1);
                                idx = "lag:" + idx;
                                break;
                            default : break;
                        }
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(idx);
                    }
                }
                // Also reached when every VLAN port was a UNI.
                if ( sb.length() == 0 ) {
                    return "No transport ports";
                }
                return sb.toString();
            }
            else {
                // Any other transport class gets the same text as getTransportConnections.
                return prettyPrintTransport(transport);
            }
        } catch (IllegalTransportException ite) {
            return "No information due to illegal transport setup";
        }
    }


    //
    // private methods
    //
    private AxxIterator getFCPs(String[] atts) {
        ManagedResourceWhere where = new ManagedResourceWhere();
        where.setIndexFilter("*.*." + MOIDUtil.getIndexPart(moid));
        return resource.getIterator("no.dravivio.im.vines.es.FlowControlPoint", null, where, atts);
    }

    private MOID findTransport() {
        MOID transport = null;
        boolean transport_mismatch = false;
        boolean first_fcp = true;
        StringBuilder sb = new StringBuilder();
        // Only the Transport attribute is requested for each FCP.
        AxxIterator iter = getFCPs(new String [] {"Transport"});
        while (iter.hasNext()) {
            Object [] next_n = iter.next_n(25);
            for (int i = 0; i < next_n.length; i++) {
                MoAttributeList next = (MoAttributeList) next_n[i];
                // Every FCP is described before the comparison, so the mismatch message covers all
                // FCPs, not only those that differ.
                appendTCInfo(sb, next);
                if (first_fcp) {
                    first_fcp = false;
                    transport = (MOID) next.getValue("Transport");
                }
                else {
                    MOID new_transport = (MOID) next.getValue("Transport");
                    // Null-aware comparison: a null first transport matches only later nulls; with
                    // no FCPs the method returns null without throwing.
                    if (transport == null ? new_transport != null : !transport.equals(new_transport)) {
                        transport_mismatch = true;
                    }
                }
            }
        }
        if (transport_mismatch) {
            throw new IllegalTransportException("MISMATCH: "+sb.toString());
        }
        else {
            return transport;
        }
    }

    private void appendTCInfo(StringBuilder sb, MoAttributeList next) {
        if (sb.length() > 0) {
            sb.append(", ");
        }
        MOID fcpmoid = next.getMOID();
        MOID trmoid = (MOID) next.getValue("Transport");
        sb.append("uni:" + MOIDUtil.getIndexPart(fcpmoid, 1, 2)).append(" <-> ");
        sb.append(prettyPrintTransport(trmoid));
    }

    private String prettyPrintTransport(MOID trmoid) {
        // Null references and null MOIDs print as "none"; VLAN shows index part 3, L1VlanMux parts
        // 1 to 2, and any other class its full MOID string.
        if (trmoid != null && !trmoid.isNull()) {
            if ("no.dravivio.im.vines.bridge.VLAN".equals(trmoid.getClassname())) {
                return "vlan:" + MOIDUtil.getIndexPart(trmoid, 3, 3);
            }
            else if ("no.dravivio.im.vines.ethernet.L1VlanMux".equals(trmoid.getClassname())) {
                return "Vlan-Mux:" + MOIDUtil.getIndexPart(trmoid, 1, 2);
            }
            else {
                return trmoid.toString();
            }
        }
        else {
            return "none";
        }
    }


    /*inner classes*/
    private class IllegalTransportException extends AxxRuntimeException {
        public IllegalTransportException(String msg) {
            super(msg);
        }
    }
}
