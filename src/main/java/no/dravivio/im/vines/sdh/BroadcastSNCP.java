/*
 * Presents an SNCP on the network element as OSS attributes by fetching raw values and rewriting
 * them into the names and types the OSS expects. Every read, single or list, goes through
 * getAttributes. It first fetches from the element, always including ActiveTP and ActiveCommand,
 * plus the statistics object when a switch statistic is asked for. It then runs each transform on
 * the shared AttributeList and finally copies back only the requested names. Writes of SncpCommand
 * become an invoke on the element, and the statistics object's MOID is built once from this
 * object's index and cached.
 */
package no.dravivio.im.vines.sdh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.common.ElapsedTime;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.vines.xc.XCStructureManager;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeOperationException;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

public class BroadcastSNCP extends DefaultDynamicMBean {
    private static final long serialVersionUID = -32672989685121380L;

    private static final String ENUM_SNCP_COMMAND = "SNCP_COMMAND_INVOKE";

    private static final String ATTR_ACTIVE_COMMAND = "ActiveCommand";
    private static final String ATTR_ACTIVE_TP = "ActiveTP";
    private static final String ATTR_SWITCH_COUNT = "SwitchCount";
    private static final String ATTR_SWITCH_DURATION = "SwitchDuration";
    private static final String ATTR_SWITCH_UPTIME = "TimeSinceSNCPEnabled";
    private static final String ATTR_STAT_SC = "ProtectionSwitchCount";
    private static final String ATTR_STAT_DUR = "ProtSwitchDuration";
    private static final String ATTR_STAT_MT = "ProtSwitchMeasuredTime";
    private static final String ATTR_STATUS = "Status";

    private static final String ATTR_SNCP_COMMAND = "SncpCommand";

    /**
     * Always fetched, because transformTP and transformSncpCommand read them even when the caller
     * did not ask for them.
     */
    private static String[] mandatory_atts = { ATTR_ACTIVE_TP, ATTR_ACTIVE_COMMAND };
    /**
     * Calculated locally, so these names are stripped from the element request.
     */
    private static String[] tmn_atts = { ATTR_STATUS, ATTR_SNCP_COMMAND };
    /**
     * OSS names filled from ne_stat_atts on the statistics object: SwitchCount from
     * ProtectionSwitchCount, SwitchDuration from ProtSwitchDuration and TimeSinceSNCPEnabled from
     * ProtSwitchMeasuredTime.
     */
    private static String[] stat_atts = {
        ATTR_SWITCH_COUNT, ATTR_SWITCH_DURATION, ATTR_SWITCH_UPTIME};
            private static String[] ne_stat_atts = {
    ATTR_STAT_SC, ATTR_STAT_DUR, ATTR_STAT_MT};

            private MOID statisticsMoid = null;
            
            public BroadcastSNCP(MBeanInfo info) {
                super(info);
            }
            
            /**
             * Routed through getAttributes so a single read gets the same transforms as a list
             * read.
             */
            public Object getAttribute(String attribute) throws AttributeOperationException {
                AttributeList rc = getAttributes(new String[] {attribute});
                return rc.getValue(attribute);
            }
            
            public AttributeList getAttributes(String[] attributes) {
                AttributeList data = fetchAllAttributesFromNe(attributes);
                // transformSncpCommand depends on ActiveCommand, which fetchAllAttributesFromNe
                // always adds; the three statistic transforms run even when no statistic was
                // requested and then fall back to their defaults.
                transformStatus(data);
                transformTP(data, ATTR_ACTIVE_TP);
                transformSncpCommand(data);
                transformSwitchCount(data);
                transformSwitchDuration(data);
                transformTimeSinceSNCPEnabled(data);
                
                /*
                 * Return the transformed attributes as requested.
                 */
                AttributeList rc = new AttributeList();
                // Only requested names are returned, in request order, so helper values such as
                // ActiveCommand or the raw statistics drop out unless asked for.
                for (int i = 0 ; i < attributes.length ; i++) {
                    rc.add(attributes[i], data.getValue(attributes[i]));
                }
                return rc;
            }
            
            /**
             * OSS and NE may look a bit different on some ID's. This method will make them look the same.
             * Need to ask the VC4 to find slot number for sever layer.
             */
            private void transformTP(AttributeList data, String tpAtt) {
                Attribute a_tp = data.getAttribute(tpAtt);
                if (a_tp != null) {
                    MOID tp_moid = resolveTPMapping(a_tp);
                    data.set(tpAtt, tp_moid);
                }
            }
            
            private MOID resolveTPMapping(Attribute tpAtt) {
                MOID cTp = (MOID)tpAtt.getValue();
                if (cTp != null) {
                    // A slot of 0 at index position 1 marks a phantom TP whose real index has to
                    // come from the VC4 above it; any other slot returns the TP unchanged.
                    int slotNr = MOIDUtil.parseIntIndexAt(cTp, 1);
                    if (slotNr == 0) { // fantom indicator
                        String idxPart = MOIDUtil.getIndexPart(cTp);
                        // Both index strings need at least six characters or substring throws.
                        // With a TP index of X123456 the VC4 is looked up at 202:X000000; if its
                        // AdjacentTP index is Y000000, the result keeps the TP's class and base
                        // and gets index Y123456.
                        idxPart = idxPart.substring(0, idxPart.length()-6)+"000000";
                        MOID vc4Ghost = new MOID("no.dravivio.im.vines.sdh.VC4", "202:"+idxPart, cTp.getResourceId());
                        MOID adjTp = (MOID)resource.getAttribute(vc4Ghost, "AdjacentTP");
                        if (adjTp == null || adjTp.isNull()) return cTp; // Cannot help anyway.
                        String cTpIdx = MOIDUtil.getIndexPart(cTp);
                        String adjIdx = MOIDUtil.getIndexPart(adjTp);
                        String newIdx = adjIdx.substring(0, adjIdx.length()-6)+
                                        cTpIdx.substring(cTpIdx.length()-6);
                        String newBase = MOIDUtil.getOidWithoutIndex(cTp);
                        return new MOID(cTp.getClassname(), newBase+newIdx, cTp.getResourceId());
                    }
                }
                return cTp;
            }

            /**
             * (Calculated attribute) status in OSS should be used to describe if
             * NE contains normal connection or connection in protection.
             */
            private void transformStatus(AttributeList data) {
                data.set(ATTR_STATUS, getStatus());
            }
            
            public AxxEnum getStatus() {
                // Status 2 when ActiveTP equals PEnd, otherwise 1. Both are read straight from the
                // resource, not from the fetched list, and a failed read or a null ActiveTP, whose
                // equals call throws, leaves 1.
                int status = 1;
                try {
                    MOID activeTp = (MOID)resource.getAttribute(moid, ATTR_ACTIVE_TP);
                    MOID pTp = (MOID)resource.getAttribute(moid, "PEnd");
                    if (activeTp.equals(pTp)) status = 2;
                } catch (Throwable t) { // Keep the default status if reading fails.
                    t.printStackTrace();
                }
                return new AxxEnum(status, "REQUEST_CHANNEL");
            }

            /**
             * Maps the active command read from the NE onto the OSS SNCP command enum.
             */
            private void transformSncpCommand(AttributeList data) {
                // ActiveCommand may arrive as an AxxEnum or an Integer; anything else, including
                // null, maps to command 1.
                int cmd_val = 1; // default
                Object activeCmd = data.getValue(ATTR_ACTIVE_COMMAND); // from NE.
                if (activeCmd instanceof AxxEnum) cmd_val = ((AxxEnum)activeCmd).value();
                if (activeCmd instanceof Integer) cmd_val = ((Integer)activeCmd).intValue();
                data.set(ATTR_SNCP_COMMAND, new AxxEnum(cmd_val, ENUM_SNCP_COMMAND));
            }

            /**
             * Will filter out instructions to tmn and get from statistics where required.
             * The rest will be passed to SuperClass and supplied from network element.
             */
            private AttributeList fetchAllAttributesFromNe(String[] attributes) {
                List to_be_cloned_list = Arrays.asList(attributes);
                // Arrays.asList returns a fixed-size list whose remove throws, hence the copy.
                ArrayList all_list = new ArrayList(to_be_cloned_list); // Ensure that this one is modifyable!
                boolean getFromStatistics = false;
                // getFromStatistics ends true if any statistic name was requested; those names are
                // served later from the statistics object.
                for (int i = 0; i < stat_atts.length; i++) {
                    boolean test = all_list.remove(stat_atts[i]);
                    if (!getFromStatistics) getFromStatistics = test;
                }
                for (int i = 0; i < tmn_atts.length; i++) {
                    all_list.remove(tmn_atts[i]);
                }
                for (int i = 0; i < mandatory_atts.length; i++) {
                    all_list.add(mandatory_atts[i]);
                }
                String[] sncp_atts = new String[0];
                sncp_atts = (String[])all_list.toArray(sncp_atts);
                AttributeList rc = super.getAttributes(sncp_atts);
                if (getFromStatistics) {
                    // Statistics are merged into the element result under their element names; the
                    // transforms then copy them to the OSS names.
                    AttributeList stat = resourceGetAttributes(statisticsMoid(), ne_stat_atts);
                    rc.addAll(stat);
                }
                return rc;
            }

            /**
             * Switch count (Protection switch count) defaults to 0 and not null.
             */

            private void transformSwitchCount(AttributeList data) {
                // A Long is passed through; null or any other type becomes 0.
                Long value = null;
                Object test = data.getValue(ATTR_STAT_SC);
                if (test != null && test instanceof Long) {
                    value = (Long)test;
                } else {
                    value = new Long(0);
                }
                data.set(ATTR_SWITCH_COUNT, value);
            }
            
            private void transformSwitchDuration(AttributeList data) {
                ElapsedTime value = null;
                Object test = data.getValue(ATTR_STAT_DUR);
                if (test != null && test instanceof ElapsedTime) {
                    value = (ElapsedTime)test;
                } else if (test != null && test instanceof Long){
                    // A raw Long is wrapped as ElapsedTime with factor 1000.0; a missing or other
                    // value becomes ElapsedTime 0 with the same factor.
                    value = new ElapsedTime((Long)test, 1000.0);
                } else {
                    value = new ElapsedTime(new Long(0), 1000.0);
                }
                data.set(ATTR_SWITCH_DURATION, value);
            }
            
            private void transformTimeSinceSNCPEnabled(AttributeList data) {
                ElapsedTime value = null;
                Object test = data.getValue(ATTR_STAT_MT);
                if (test != null && test instanceof ElapsedTime) {
                    value = (ElapsedTime)test;
                } else if (test != null && test instanceof Long){
                    // Same rule as transformSwitchDuration, reading ProtSwitchMeasuredTime into
                    // TimeSinceSNCPEnabled.
                    value = new ElapsedTime((Long)test, 1000.0);
                } else {
                    value = new ElapsedTime(new Long(0), 1000.0);
                }
                data.set(ATTR_SWITCH_UPTIME, value);
            }
            /***************************************************************************
             ***                  END OF TRANSFORM PART                              ***
             ***************************************************************************/
        /**
         * Invokes the SNCP command on the NE.
         */
        public void setSncpCommand(AxxEnum value) {
            // Any other value, for example 3, is sent as INVOKE_ID 3 through the sncpCommand
            // operation; the cast requires the resource to be an XmlRpcResource.
            if (value != null && value.value() != 1) { // 1 - we do nothing on NE in that case
                AttributeList params = new AttributeList();
                params.add("INVOKE_ID", new Integer(value.value()));

                ((XmlRpcResource)resource).invoke(moid, "sncpCommand", params);
            }
        }

        /**
         * Returns the logical TP of the physical active TP.
         */
        public MOID getActiveTP() {
            // Reads ActiveTP directly from the resource, then XCStructureManager maps that
            // physical endpoint to its logical one.
            MOID physTp = (MOID)resource.getAttribute(moid, "ActiveTP");
            SPDCBKLM logTp = XCStructureManager.getLogical(this.context.getResource(), new SPDCBKLM(physTp));
            return logTp.getMOID();
        }
            
        private MOID statisticsMoid() {
            // Built on first use and cached: prefix 536 plus this object's index on the same
            // resource, so index 4.2 gives 536:4.2; later changes to moid are not reflected.
            if (statisticsMoid == null) {
                String idx = ":"+MOIDUtil.getIndexPart(moid);
                statisticsMoid = new MOID("no.dravivio.im.vines.sdh.BroadcastSNCPStatistics", "536"+idx, moid.getResourceId());
            }
            return statisticsMoid;
        }
 }
