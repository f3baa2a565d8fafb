/*
 * Extends the SDH/PDH port-info query with Ethernet channel rows, chaining the superclass iterator
 * with a fabric query for VCG XC type 2 records. Those records are wrapped first with
 * PortInfoPredicate and then with PortInfoClosure, which redoes their select info, adding the leg
 * attribute infos, and sets a reduced LayerRate enum by layer. The enum map and leg infos are
 * built once in the constructor and only read afterwards.
 */
package no.dravivio.im.vines.xc;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.xc.PortInfo;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContext;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.Predicate;

public class BCPPortInfoHandler extends SdhPortInfoHandler {

    /**
     * Keys are layers 1 to 3; any other layer finds no entry here.
     */
    private Map enumMap = new HashMap();

    /**
     * MBeanAttributeInfo for LEG.
     */
    private MBeanAttributeInfo[] legSelectInfo = null;

    /**
     * Creates new instance.
     *
     * @param context the mbean context.
     * @param xcMBeanClass the full class name
     * @param xcLegMBeanClass the full class name of the xc leg
     */
    public BCPPortInfoHandler(MBeanContext context, String xcMBeanClass, String xcLegMBeanClass) {
        super(context, xcMBeanClass);
        this.legSelectInfo = getAttInfos(context, xcLegMBeanClass);
        // Each entry passes its own layer value plus the other values from 1 to 7, so layer 2
        // passes {1,3,4,5,6,7}.
        enumMap.put(new Integer(1), createReducedEnum(new AxxEnum(1, "LayerRate"), new int[] {2,3,4,5,6,7}, 1));
        enumMap.put(new Integer(2), createReducedEnum(new AxxEnum(2, "LayerRate"), new int[] {1,3,4,5,6,7}, 2));
        enumMap.put(new Integer(3), createReducedEnum(new AxxEnum(3, "LayerRate"), new int[] {1,2,4,5,6,7}, 3));
    }

    @Override
    public void addSelectInfo(PortInfo portInfo) {
        super.addSelectInfo(portInfo);
        // Runs after the superclass's select info, so the leg infos are set in addition to it.
        portInfo.setSelectInfo(legSelectInfo, -777);
    }

    @Override
    public AxxIterator query(String[] select, IWhere where) {
        ChainedAxxIterator chain = new ChainedAxxIterator();
        AxxIterator sdhPdhIt = super.query(select, where);
        AxxIterator etherIt = queryEthernetPortInfo(select, where);

        // The chain yields all SDH/PDH rows before any Ethernet row.
        chain.add(sdhPdhIt);
        chain.add(etherIt);
        return chain;
    }

    private AxxIterator queryEthernetPortInfo(String[] select, IWhere where) {
        AttributeList wanWhere = new AttributeList(1);
        wanWhere.add("VcgXcType", new Integer(2));
        AxxIterator it = getFabric().query(100, select, wanWhere);
        // The closure wrapper sits outside the predicate wrapper, so it receives what the
        // predicate wrapper yields.
        it = new AxxIteratorWrapper(it, new PortInfoPredicate());
        it = new AxxIteratorWrapper(it, new PortInfoClosure());
        return it;
    }

    /**
     * Evaluates Ethernet channels.
     */
    private class PortInfoPredicate implements Predicate {

        public boolean evaluate(Object o) {
            boolean res = true;
            AttributeList atts = (AttributeList) o;
            AxxEnum lcas = (AxxEnum) atts.getValue("LcasOperationalMode");
            // A row with no LcasOperationalMode is kept; only a present value other than 2 rejects
            // it.
            if (lcas != null) {
                if (lcas.value() != 2) {
                    res = false;
                }
            }
            return res;
        }
    }

    /**
     * Closure for setting reduced enums on layer.
     *
     */
    private class PortInfoClosure implements Closure {

        public void execute(Object o) {
            PortInfo info = (PortInfo) o;
            // All three SelectInfo attributes are cleared first, so addSelectInfo rebuilds the
            // select info without leftover entries.
            info.removeAttribute("SelectInfo");
            info.removeAttribute("SelectInfo_1");
            info.removeAttribute("SelectInfo_2");
            addSelectInfo(info);
            // A row at layer 3 gets the enum built from value 3 with {1,2,4,5,6,7}.
            AxxEnum layer = (AxxEnum) enumMap.get(new Integer(info.getLayer()));
            info.set("Groups", new Attribute("Layer", layer));
        }
    }
}
