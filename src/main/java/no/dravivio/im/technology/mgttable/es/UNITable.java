/*
 * Builds the UNI table for a source resource as a chain of closures and transformers over one
 * attribute list per UNI. The UNI attributes are read with some names excluded, and ingress totals
 * are reformatted as text. Bandwidth profile links are moved to the end and expanded, and
 * referenced tables are inlined into each row as extra attributes: per-CoS bandwidth profiles,
 * storm protection, L2CP ranges and layer-2 control protocols. Labels, prefixes and name/value
 * conversion come last. The steps depend on their order, because later closures expect values and
 * names produced by earlier ones.
 */
package no.dravivio.im.technology.mgttable.es;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.mgttable.BatchTable;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.TableRef;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;

public class UNITable extends EtherTable {

    public UNITable(String name) {
        super(name);
    }

    public AxxIterator loadData(MOID source) {
        List result = new ArrayList(0);
        try {
            MOIDList unis = getUNIs(source.getResourceId());
            // Attributes with these names are not read into the UNI rows at all.
            Set<String> exclude = new HashSet<String>();
            exclude.add("CeVlanIdToEVCSettings");
            exclude.add("IngressEsPm");
            exclude.add("EgressEsPm");
            exclude.add("IngressUniBandwidthProfile");
            exclude.add("ClearCounters");
            result = getAllAttributes(unis, -1, exclude);
            // Reformats the CurrentTotalIngress values on each top-level row before any grouping
            // or expansion.
            CollectionUtils.forAllDo(result, new ValueClosure());
            CollectionUtils.forAllDo(result, new BatchTable.GroupClosure(1, new String[]{"UniName"}));
            CollectionUtils.forAllDo(result, new BatchTable.GroupClosure(5, new String[]{"MultiplexingBundling"}));
            final String[] expAttRefs = {"IngressBWPLink", "EgressBWPLink"};
            // The two bandwidth profile links are moved to the end of the row and then expanded.
            // After expansion, their values can be attribute lists, which is what
            // CirEirValueClosure checks for, so these steps must run before the two Cir/Eir
            // passes.
            CollectionUtils.forAllDo(result, new BatchTable.MoveToEndClosure(this, expAttRefs));
            CollectionUtils.forAllDo(result, new BatchTable.ExpandAttRefClosure(this, expAttRefs));
            CollectionUtils.forAllDo(result, new CirEirValueClosure("IngressBWPLink"));
            CollectionUtils.forAllDo(result, new CirEirValueClosure("EgressBWPLink"));
            // Each per-CoS table reference is replaced by prefixed columns. The IBPDC and EBPDC
            // prefixes keep ingress and egress entries apart when the column names are the same.
            CollectionUtils.forAllDo(result, new ExpandBWProfilePerCosClosure("IBPDC", "IngressCosBWPs"));
            CollectionUtils.forAllDo(result, new ExpandBWProfilePerCosClosure("EBPDC", "EgressCosBWPs"));
            CollectionUtils.forAllDo(result, new ExpandStormProtectionClosure(new String[]{"StormProtection"}));
            CollectionUtils.forAllDo(result, new ExpandL2CpTableRefClosure(new String[]{"L2cpRange"}));
            CollectionUtils.forAllDo(result, new BatchTable.ExpandTableRefToNameValueClosure(this, new String[]{"Layer2ControlProtocolUNI"}, "Protocol", "Disposition"));
            CollectionUtils.transform(result, new BatchTable.UserLabelTransformer());
            // The keys are label-form names, so this map is applied only after the user-label
            // transformation above.
            Map preFixMap = new HashMap();
            preFixMap.put("Ingress Bandwidth Profile Details", "IBPD");
            preFixMap.put("Egress Bandwidth Profile Details", "EBPD");
            CollectionUtils.transform(result, new BatchTable.PrefixAttRefTransformer(preFixMap));
            result = transformResultToNameValuePair(result);
            // This runs on the name/value-pair rows produced by the conversion just before it.
            CollectionUtils.forAllDo(result, new BatchTable.ReplaceDanglingAttRefsClosure());
        } catch (Exception e) {
            throw new ApplicationException("Error loading UNI data", e);
        }

        return new AxxIteratorWrapper(result.iterator());
    }

    /**
     * Applies the inherited Cir/Eir formatting to the nested attribute list stored under one
     * attribute name. This happens only when that value is an AttributeList; any other value, or a
     * missing one, is left untouched. Because execute is overridden, the parent's
     * CurrentTotalIngress formatting is not repeated here.
     */
    protected static class CirEirValueClosure extends ValueClosure {

        private final String attName;

        public CirEirValueClosure(String attName) {
            this.attName = attName;
        }

        @Override
        public void execute(Object o) {
            AttributeList row = (AttributeList) o;
            Object oVal = row.getValue(attName);
            if (oVal instanceof AttributeList) {
                AttributeList atts = (AttributeList) row.getValue(attName);
                if (atts != null) {
                    transformCirEir("Cir", atts);
                    transformCirEir("Eir", atts);
                }
            }
        }
    }

    protected static class ValueClosure implements Closure {
        // Halves the raw value and truncates it to one decimal, shown in M
        protected void transformCirEir(String attName, AttributeList atts) {
            // A missing attribute leaves the list unchanged. A present one must hold an Integer,
            // and that value is replaced by a String, so a second pass over the same attribute
            // would fail the Integer cast. Example: 25 becomes 12.5, then 125 after scaling, then
            // 12.5 again, giving "12.5 M".
            Attribute att = atts.getAttribute(attName);
            if (att != null) {
                Integer intVal = (Integer) att.getValue();
                double value = intVal.intValue() / 2.0;
                int v = (int) (value * 10);
                value = v / 10.0;
                String newVal = value + " M";
                atts.set(attName, newVal);
            }
        }

        /**
         * Writes the Integer value back as text with a unit, for example 1500 becomes "1500
         * bytes". A missing attribute is skipped.
         */
        private void transformCbsEbs(String attName, AttributeList atts) {
            Attribute att = atts.getAttribute(attName);
            if (att != null) {
                Integer intVal = (Integer) att.getValue();
                String newVal = intVal.intValue() + " bytes";
                atts.set(attName, newVal);
            }
        }

        /**
         * Each of the four totals is formatted only if the row has it. Cir and Eir use the halving
         * rule, while Cbs and Ebs only get the bytes unit.
         */
        public void execute(Object o) {
            AttributeList atts = (AttributeList) o;
            transformCirEir("CurrentTotalIngressCir", atts);
            transformCirEir("CurrentTotalIngressEir", atts);
            transformCbsEbs("CurrentTotalIngressCbs", atts);
            transformCbsEbs("CurrentTotalIngressEbs", atts);
        }
    }

    /**
     * Replaces one per-CoS table reference with flat, prefixed attributes. Each ordinary column of
     * every table row is appended as "prefix.label". Each "Bandwidth Profile Details" reference is
     * resolved instead, and the referenced object's attributes other than Id are appended as
     * "prefix.DETAIL.label". For each table row, its plain columns come first, followed by its
     * detail attributes. Several CoS rows therefore repeat the same names in table order.
     */
    protected class ExpandBWProfilePerCosClosure implements Closure {

        private String attToExpand;
        private final String preFix;

        public ExpandBWProfilePerCosClosure(String preFix, String attToExpand) {
            this.preFix = preFix;
            this.attToExpand = attToExpand;
        }

        public void execute(Object o) {
            AttributeList atts = (AttributeList) o;
            // The reference is removed before its MOID is checked, so it leaves the row even when
            // its MOID is null and nothing gets expanded.
            Attribute cosRef = atts.removeAttribute(attToExpand);
            if (cosRef != null) {
                TableRef tblRef = (TableRef) cosRef.getValue();
                MOID refMoid = tblRef.getMoid();
                if (refMoid != null) {
                    List tblList = loadTable(tblRef, new String[]{"Id", "CosTypeValues", "ColourToPriorityMapping", "BWPLink"});
                    // Labels are applied first because the detail column is matched by its label
                    // text, not by a column name.
                    CollectionUtils.transform(tblList, new BatchTable.UserLabelTransformer());
                    for (Iterator iter = tblList.iterator(); iter.hasNext();) {
                        MoAttributeList tblAtts = (MoAttributeList) iter.next();
                        List tmpList = new ArrayList();
                        for (Iterator iterator = tblAtts.iterator(); iterator.hasNext();) {
                            Attribute tblAtt = (Attribute) iterator.next();
                            if (tblAtt.getName().equals("Bandwidth Profile Details")) {
                                iterator.remove();
                                AttRef attRef = (AttRef) tblAtt.getValue();
                                // A null reference, or one whose MOID is missing or null,
                                // contributes no detail attributes. The detail column is still
                                // dropped from the loaded row.
                                if (attRef != null && attRef.getMoid() != null && !attRef.getMoid().isNull()) {
                                    MoAttributeList bwpAtts = getAllAttributes(attRef.getMoid(), -1);
                                    // The single attribute list is wrapped in a one-element list
                                    // so the collection-based label transformer can relabel it.
                                    List moList = new ArrayList(1);
                                    moList.add(bwpAtts);
                                    CollectionUtils.transform(moList, new BatchTable.UserLabelTransformer());
                                    for (Iterator it = bwpAtts.iterator(); it.hasNext();) {
                                        Attribute bwpAtt = (Attribute) it.next();
                                        if (!bwpAtt.getName().equals("Id")) {
                                            Attribute transAtt = new Attribute(preFix + ".DETAIL." + bwpAtt.getName(), bwpAtt.getValue());
                                            tmpList.add(transAtt);
                                        }
                                    }
                                }
                            } else {
                                Attribute transAtt = new Attribute(preFix + "." + tblAtt.getName(), tblAtt.getValue());
                                atts.add(transAtt);
                            }
                        }
                        // Detail attributes are held back in tmpList until the row's own columns
                        // have been appended.
                        atts.addAll(tmpList);
                    }
                }
            }
        }
    }

    /**
     * For each given name, expands the first attribute with that name whose table reference has a
     * MOID. The referenced table is loaded and labelled, "Number of Dropped Packets" is dropped,
     * Id is renamed StormProtectionId, and every remaining column of every row is appended to the
     * UNI row. The reference itself is then removed. If the MOID is null, the reference stays and
     * the scan continues.
     */
    protected class ExpandStormProtectionClosure implements Closure {
        private String[] attsToExpand;

        public ExpandStormProtectionClosure(String[] attsToExpand) {
            this.attsToExpand = attsToExpand;
        }

        public void execute(Object o) {
            AttributeList atts = (AttributeList) o;
            for (int i = 0; i < attsToExpand.length; i++) {
                String attToExpand = attsToExpand[i];
                // The length is captured before anything is appended, so the scan never looks at
                // the attributes added by the expansion.
                final int size = atts.size();
                for (int j = 0; j < size; j++) {
                    Attribute att = atts.getAttribute(j);
                    if (att.getName().equals(attToExpand)) {
                        TableRef tblRef = (TableRef) att.getValue();
                        MOID refMoid = tblRef.getMoid();
                        if (refMoid != null) {
                            List tblList = loadTable(tblRef);
                            CollectionUtils.transform(tblList, new BatchTable.UserLabelTransformer());
                            for (Iterator iter = tblList.iterator(); iter.hasNext();) {
                                MoAttributeList tblAtts = (MoAttributeList) iter.next();
                                tblAtts.removeAttribute("Number of Dropped Packets");
                                for (Iterator iterator = tblAtts.iterator(); iterator.hasNext();) {
                                    Attribute tblAtt = (Attribute) iterator.next();
                                    if (tblAtt.getName().equals("Id")) {
                                        tblAtt = new Attribute("StormProtectionId", tblAtt.getValue());
                                    }
                                    // A fresh Attribute is appended rather than the loaded one, so
                                    // the UNI row does not share instances with the loaded table.
                                    Attribute transAtt = new Attribute(tblAtt.getName(), tblAtt.getValue());
                                    atts.add(transAtt);
                                }
                            }
                            // Removing the reference shifts later indexes, so the scan for this
                            // name stops here.
                            atts.removeAttribute(att.getName());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Expands each attribute with a given name into one attribute per row of its referenced table.
     * Each new attribute is named by the Range enum's label and valued "From - To", for example "0
     * - 15". Unlike the storm protection expansion, the scan does not stop after a match.
     */
    protected class ExpandL2CpTableRefClosure implements Closure {

        private String[] attsToExpand;

        public ExpandL2CpTableRefClosure(String[] attsToExpand) {
            this.attsToExpand = attsToExpand;
        }

        public void execute(Object o) {
            AttributeList atts = (AttributeList) o;
            for (int i = 0; i < attsToExpand.length; i++) {
                String attToExpand = attsToExpand[i];
                // The size is fixed before appending, so the newly added range attributes are not
                // rescanned.
                final int size = atts.size();
                for (int j = 0; j < size; j++) {
                    Attribute att = atts.getAttribute(j);
                    if (att.getName().equals(attToExpand)) {
                        TableRef tblRef = (TableRef) att.getValue();
                        MOID refMoid = tblRef.getMoid();
                        if (refMoid != null) {
                            List tblList = loadTable(tblRef);
                            for (Iterator iter = tblList.iterator(); iter.hasNext();) {
                                MoAttributeList l2CpAtts = (MoAttributeList) iter.next();
                                Attribute from = l2CpAtts.getAttribute("From");
                                Attribute to = l2CpAtts.getAttribute("To");
                                AxxEnum name = (AxxEnum) l2CpAtts.getValue("Range");
                                String value = from.getValue().toString() + " - " + to.getValue().toString();
                                Attribute transAtt = new Attribute(name.getLabel(), value);
                                atts.add(transAtt);
                            }
                        }
                    }
                }
            }
            // The attribute named L2cpRange is removed only after all scanning is done, so no
            // index shifts during the loop above.
            atts.removeAttribute("L2cpRange");
        }
    }
}
