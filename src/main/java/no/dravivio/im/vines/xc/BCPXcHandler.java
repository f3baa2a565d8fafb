/*
 * Validates create, set and delete requests for broadcast cross connects, where one A termination
 * feeds several B legs, and turns them into batched operations on the XML-RPC resource. Creation
 * validates every request, structures all TPs involved, then queues one createBroadcastXC call per
 * cross connect with its extra legs, SNCP protection, protection legs and VCGroup XcType settings;
 * each cross connect is closed by a save point keyed by its MOID, and on failure the TPs are
 * unstructured again. Setting structures newly used TPs, queues attribute, leg and protection
 * changes, then resets VCGroup types and unstructures TPs that are no longer used. Deletion
 * invokes deleteBroadcastXC per cross connect and hands the unstructuring batch to the inherited
 * delete. Leg types 1, 2 and 3 are normal, continue working and continue protection legs; leg
 * Operation values 1, 2 and 3 are create, delete and set.
 */
package no.dravivio.im.vines.xc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.RemoteException;
import no.dravivio.common.msg.ValidationException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.il.xmlrpc.MOIDFilterWhere;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.SPHolder;
import no.dravivio.im.common.fabric.BatchResultIterator;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.query.AnyElement;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;

import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.TransformerUtils;

/**
 * Handler for broadcast cross connects.
 */
public class BCPXcHandler extends AbstractBatchHandler {

    /**
     * Operation names passed to Batch.invoke: createBroadcastXC and deleteBroadcastXC are invoked
     * on XCFabric.XCFABRIC, while the protect, unprotect and addProtectionLeg operations are
     * invoked on the cross connect MOID itself.
     */
    private static final String ADD_PROTECTION_LEG = "addProtectionLeg";
    private static final String PROTECT_BC_XC = "protectBroadcastXC";
    private static final String UNPROTECT_BC_XC = "unprotectBroadcastXC";
    private static final String CREATE_BC_XC = "createBroadcastXC";
    private static final String DELETE_BC_XC = "deleteBroadcastXC";
    /**
     * Attributes read back for each cross connect that batchSet reports as processed.
     */
    private static final String[] XC_ATTS = new String[]{"Id", "Description"};

    /**
     * VcgXcType values written to or compared against a VCGroup: 2 for an A termination, 3 for a
     * normal leg, 4 for a continue working leg, 5 for protection, 6 for a continue protection leg
     * and 1 for standard EOS mapping, as getUsageString words them. They are Integer objects so
     * they can key the usage maps and be compared with equals.
     */
    private static final Integer VCG_A_USAGE = new Integer(2);
    private static final Integer VCG_B_USAGE = new Integer(3);
    private static final Integer VCG_C_USAGE = new Integer(4);
    private static final Integer VCG_P_USAGE = new Integer(5);
    private static final Integer VCG_PC_USAGE = new Integer(6);
    private static final Integer VCG_PP_USAGE = new Integer(1);


    /**
     * Registers BroadcastXC as the class handled here and takes the select attribute info from the
     * BCPCrossConnect MBean. generateCreateResult later uses that info to choose which attributes
     * to return for a created cross connect.
     */
    public BCPXcHandler(MBeanContext context, XCLoader loader) {
        super(loader);
        addSupportedClass("no.dravivio.im.vines.sdh.BroadcastXC");
        setSelectInfoFromMBean("no.dravivio.im.vines.xc.BCPCrossConnect", context);
    }

    /**
     * Runs the per-request checks in a fixed order, then the check across all requests.
     * validateBasic must come first: it guarantees a non-null A and a non-empty Legs list with a B
     * on every leg, and validagePDH and addTPs dereference both without checking. Any failing
     * check throws, and batchCreate calls this before structuring, so one invalid request stops
     * the whole call before anything is structured or batched.
     */
    private void validateCreateParams(AttributeList[] parameters) throws ApplicationException {
        for (int i = 0; i < parameters.length; i++) {
            AttributeList xcAtts = parameters[i];

            // -------
            // Validate basic
            // -------
            validateBasic(xcAtts, i);
            // -------
            // Validate protection
            // -------
            validateProtection(xcAtts, i);
            // -------
            // Validate WAN channel reference
            // -------
            validateWANChannelUsage(xcAtts, i);
            // -------
            // Validate PDH reference
            // -------
            validagePDH(xcAtts, i);
        }
        // -------
        // Validate WAN channel usage through all XCs
        // -------
        validateWANChannelUsageThroughAllXCs(parameters);

    }

    /**
     * Ensures that, within one call, no VCGroup serves in two of the roles A termination, normal
     * leg B and continue working leg B. Each request adds its A group before its legs, and each
     * role is checked only against the other roles' groups collected so far, so request order
     * decides which request reports the clash. Example: request one has A on a channel of group G
     * and request two has a normal leg B in G; the second finds G in the A set and throws.
     * Repeating the same role is allowed, and other leg types are not tracked.
     */
    private void validateWANChannelUsageThroughAllXCs(AttributeList[] parameters) {
        Map vcGroupMap = new HashMap();
        vcGroupMap.put(VCG_A_USAGE, new HashSet());
        vcGroupMap.put(VCG_B_USAGE, new HashSet());
        vcGroupMap.put(VCG_C_USAGE, new HashSet());

        for (int i = 0; i < parameters.length; i++) {
            AttributeList xcAtts = parameters[i];
            // A is null-checked because validateSetParams also calls this with set requests, which
            // need not contain A.
            SPDCBKLM aTp = (SPDCBKLM) xcAtts.getValue("A");
            if (aTp != null && XcUtil.isWANChannel(aTp.getMOID())) {
                MOID vcGroup = getVcGroup(aTp.getMOID());
                if (((Set) vcGroupMap.get(VCG_B_USAGE)).contains(vcGroup) ||
                        ((Set) vcGroupMap.get(VCG_C_USAGE)).contains(vcGroup)) {
                    // This message is also raised when A itself is the later use, that is, when an
                    // earlier request already put the group in the normal or continue working set.
                    throw new ApplicationException("EOS channel ("
                            + aTp.toString()
                            + ") is already used as A termination and can not be used in normal legs or continue legs");
                }
                ((Set) vcGroupMap.get(VCG_A_USAGE)).add(vcGroup);
            }
            List allLegAtts = (List) xcAtts.getValue("Legs");
            if (allLegAtts != null) {
                Iterator legIt = allLegAtts.iterator();
                while (legIt.hasNext()) {
                    AttributeList legAtts = (AttributeList) legIt.next();
                    SPDCBKLM legTp = (SPDCBKLM) legAtts.getValue("B");
                    if (legTp != null && XcUtil.isWANChannel(legTp.getMOID())) {
                        MOID vcGroup = getVcGroup(legTp.getMOID());
                        // Type is cast without a null check, so every leg whose B is a WAN channel
                        // must carry a Type here.
                        int legType = ((AxxEnum) legAtts.getValue("Type")).value();
                        switch (legType) {
                            case 1:
                                if (((Set) vcGroupMap.get(VCG_A_USAGE)).contains(vcGroup) ||
                                        ((Set) vcGroupMap.get(VCG_C_USAGE)).contains(vcGroup)) {
                                    throw new ApplicationException("EOS channel ("
                                            + legTp.toString()
                                            + ") is already used in normal leg termination and can not be used as A termination or continue legs");
                                }
                                ((Set) vcGroupMap.get(VCG_B_USAGE)).add(vcGroup);
                                break;
                            case 2:
                                if (((Set) vcGroupMap.get(VCG_A_USAGE)).contains(vcGroup) ||
                                        ((Set) vcGroupMap.get(VCG_B_USAGE)).contains(vcGroup)) {
                                    throw new ApplicationException("EOS channel ("
                                            + legTp.toString()
                                            + ") is already used in continue working leg termination and can not be used as A termination or in normal leg termination");
                                }
                                ((Set) vcGroupMap.get(VCG_C_USAGE)).add(vcGroup);
                                break;
                            default:
                                break;
                        }
                    }
                }

            }
        }

    }

    /**
     * Checks each WAN channel TP against the role its VCGroup already holds on the resource, with
     * one remote read of VcgXcUsage and VcgXcType per TP. The role is compared only when
     * VcgXcUsage is not 1. In that case A needs type 2, a normal leg needs 3 and a continue
     * working leg needs 4, and a continue protection leg on a WAN channel is rejected outright. A
     * WAN channel given as Protection is rejected whatever the stored values are.
     */
    private void validateWANChannelUsage(AttributeList xcAtts, int i) {
        // Check VCGroup role of the A termination
        SPDCBKLM a = (SPDCBKLM) xcAtts.getValue("A");
        if (a != null && XcUtil.isWANChannel(a.getMOID())) {
            MOID vcGroup = getVcGroup(a.getMOID());
            AttributeList vcgUsageAtts = getResource().getAttributes(
                    vcGroup,
                    new String[]{"VcgXcUsage", "VcgXcType"});
            Integer xcUsage = (Integer) vcgUsageAtts.getValue("VcgXcUsage");
            // Example: when VcgXcUsage is 1 the comparison is skipped; when it is 0 and VcgXcType
            // is 3, an A termination on that group fails with a role mismatch naming the normal
            // leg termination.
            if (xcUsage.intValue() != 1) {
                Integer xcType = (Integer) vcgUsageAtts.getValue("VcgXcType");
                if (!xcType.equals(VCG_A_USAGE)) {
                    generateRoleMismatchException(vcGroup, xcType, VCG_A_USAGE);
                }
            }
        }
        // WAN Channel can not be protecting
        SPDCBKLM prot = (SPDCBKLM) xcAtts.getValue("Protection");
        if (prot != null &&
                !prot.isEmpty() &&
                XcUtil.isWANChannel(prot.getMOID())) {
            throw new ApplicationException("EOS channel ("
                    + prot.toString()
                    + ") can not be used as protection point");
        }
        // Check VCGroup role of the leg terminations
        List legList = (List) xcAtts.getValue("Legs");
        if (legList != null) {
            Iterator iter = legList.iterator();
            while (iter.hasNext()) {
                AttributeList legAtts = (AttributeList) iter.next();
                SPDCBKLM legTp = (SPDCBKLM) legAtts.getValue("B");
                if (legTp != null && XcUtil.isWANChannel(legTp.getMOID())) {
                    MOID vcGroup = getVcGroup(legTp.getMOID());
                    AttributeList vcgUsageAtts = getResource().getAttributes(
                            vcGroup,
                            new String[]{"VcgXcUsage", "VcgXcType"});
                    Integer xcUsage = (Integer) vcgUsageAtts.getValue("VcgXcUsage");
                    if (xcUsage.intValue() != 1) {
                        Integer xcType = (Integer) vcgUsageAtts.getValue("VcgXcType");
                        int legType = ((AxxEnum) legAtts.getValue("Type")).value();
                        switch (legType) {
                            case 1:
                                if (xcType.equals(VCG_B_USAGE) == false) {
                                    generateRoleMismatchException(vcGroup, xcType, VCG_B_USAGE);
                                }
                                break;
                            case 2:
                                if (xcType.equals(VCG_C_USAGE) == false) {
                                    generateRoleMismatchException(vcGroup, xcType, VCG_C_USAGE);
                                }
                                break;
                            // This case is reached only when the group's VcgXcUsage is not 1; with
                            // usage 1, a continue protection leg on a WAN channel passes this
                            // check.
                            case 3:
                                throw new ApplicationException("EOS channel ("
                                        + legTp.toString()
                                        + ") can not be used as B termination in a protection continue leg");
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * When A is a WAN channel, rejects the cross connect if any non-empty TP gathered by addTPs
     * (A, Protection and every leg B) is a VC according to XcUtil.isVC. A is used without a null
     * check, which validateBasic covers by running earlier in validateCreateParams.
     */
    private void validagePDH(AttributeList xcAtts, int i) {
        // When A is a WAN Channel, B can not be PDH
        SPDCBKLM a = (SPDCBKLM) xcAtts.getValue("A");
        if (XcUtil.isWANChannel(a.getMOID())) {
            List tpList = new ArrayList();
            addTPs(xcAtts, tpList);
            Iterator it = tpList.iterator();
            while (it.hasNext()) {
                SPDCBKLM tp = (SPDCBKLM) it.next();
                // Empty TPs, such as an empty Protection, are skipped before the VC test.
                if (!tp.isEmpty() && XcUtil.isVC(tp.getMOID())) {
                    throw new ApplicationException("PDH termination ("
                            + tp.toString()
                            + ") is not allowed if A termination is an EOS channel ("
                            + a.toString() + ")");
                }
            }
        }

    }

    /**
     * Always throws a ValidationException that names the group by part of its index and both
     * roles. Callers use it as a throwing branch, so reaching the statement after a call means the
     * role matched.
     */
    private void generateRoleMismatchException(MOID vcGroup, Integer currentUsage, Integer attemptedUsage) {
        throw new ValidationException("Role mismatch. VCGroup "
                + MOIDUtil.getIndexPart(vcGroup, 1, 2)
                + " is already used in "
                + getUsageString(currentUsage)
                + " and can not be used in "
                + getUsageString(attemptedUsage));
    }

    /**
     * Maps a VcgXcType value to the wording used in role mismatch messages, and any value without
     * a branch yields " unknown " with its spaces. Example: 4 gives "continue working
     * termination", so the message reads "...already used in continue working termination...".
     */
    private String getUsageString(Integer usage) {
        String usedTp = " unknown ";
        if (usage.equals(VCG_A_USAGE)) {
            usedTp = "A termination";
        } else if (usage.equals(VCG_B_USAGE)) {
            usedTp = "normal leg termination";
        } else if (usage.equals(VCG_C_USAGE)) {
            usedTp = "continue working termination";
        } else if (usage.equals(VCG_PC_USAGE)) {
            usedTp = "continue protection termination";
        } else if (usage.equals(VCG_PP_USAGE)) {
            usedTp = "standard EOS mapping";
        }
        return usedTp;
    }

    /**
     * A continue protection leg needs a protection TP to run from, so a request with such a leg
     * and no non-empty Protection is rejected.
     */
    private void validateProtection(AttributeList xcAtts, int i) {
        // It is not allowed to configure protection continue legs without
        // having defined protecting TP/path
        if (hasLegType(xcAtts,
                XcConstants.EV_LEG_TYPE__CONTINUE_PROTECTION) && !hasProtectionTP(xcAtts)) {
            throw new ValidationException("No protection TP is specified for protection continue legs");
        }


    }

    /**
     * A Protection that is present but empty counts as no protection; the create path and
     * addSetProtectionToBatch apply the same rule.
     */
    private boolean hasProtectionTP(AttributeList xcAtts) {
        boolean res = false;
        SPDCBKLM prot = (SPDCBKLM) xcAtts.getValue("Protection");
        if (prot != null && !prot.isEmpty()) {
            res = true;
        }
        return res;
    }

    /**
     * Returns false when Legs is absent instead of failing, so a request without legs simply has
     * no leg of any type.
     */
    private boolean hasLegType(AttributeList xcAtts, int type) {
        boolean res = false;
        List allLegAtts = (List) xcAtts.getValue("Legs");
        if (allLegAtts != null) {
            res = hasLegType(allLegAtts, type);
        }
        return res;
    }

    /**
     * Linear scan that stops at the first leg of the given type. Legs without a Type are skipped
     * rather than causing a failure.
     */
    private boolean hasLegType(List allLegAtts, int type) {
        boolean res;
        res = false;
        Iterator it = allLegAtts.iterator();
        while (it.hasNext()) {
            AttributeList legAtts = (AttributeList) it.next();
            AxxEnum legTypeEnum = (AxxEnum) legAtts.getValue("Type");
            if (legTypeEnum == null) {
                continue;
            }
            int legType = legTypeEnum.value();
            if (legType == type) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Enforces the minimum shape of a create request: a non-empty A, at least one leg, at least
     * one normal (1) or continue working (2) leg, and a non-empty B on every leg that no other leg
     * of the same request repeats. The normal-or-working rule matters because
     * addCreateOperationsToBatch needs one working leg to start createBroadcastXC.
     */
    private void validateBasic(AttributeList xcAtts, int i) {
        SPDCBKLM a = (SPDCBKLM) xcAtts.getValue("A");
        if (a == null || a.isEmpty()) {
            throw new ValidationException("TP A is not set in cross connect");
        }
        List legList = (List) xcAtts.getValue("Legs");
        if (legList == null || legList.isEmpty()) {
            throw new ValidationException("At least one broadcast leg must be defined in cross connect with TP A "
                    + a.toString());
        }
        // At least one normal or continue working leg must exist
        if (!hasLegType(legList, 1) &&
                !hasLegType(legList, 2)) {
            throw new ValidationException("At least one normal or continue working leg must be defined in cross connect with TP A "
                    + a.toString());
        }
        // Counts legs so that the error names a 1-based leg number; a missing B on the third leg
        // reports leg number 3.
        int legNum = 0;
        // Same B termination can not be used more then once
        HashSet legSet = new HashSet();
        Iterator iter = legList.iterator();
        while (iter.hasNext()) {
            AttributeList legAtts = (AttributeList) iter.next();
            SPDCBKLM b = (SPDCBKLM) legAtts.getValue("B");
            if (b == null || b.isEmpty()) {
                throw new ValidationException("TP B is not set in cross connect with TP A "
                        + a.toString()
                        + " leg number "
                        + (legNum + 1));
            }
            if (legSet.contains(b)) {
                throw new ValidationException("Broadcast leg "
                        + b.toString()
                        + " is already defined");
            } else {
                legSet.add(b);
            }
            legNum++;
        }

    }

    /**
     * Builds the BroadcastXC MOID from the physical A TP. The object id is 35, a colon and A's
     * index part, so an A whose index part is 4.1.7 gives 35:4.1.7; the cross connect is
     * identified by its A end alone.
     */
    private MOID createXCMOID(SPDCBKLM a, RID rid) {
        StringBuffer oid = new StringBuffer();
        oid.append("35");
        oid.append(":");
        oid.append(MOIDUtil.getIndexPart(a.getMOID()));
        return new MOID(
                "no.dravivio.im.vines.sdh.BroadcastXC",
                oid.toString(),
                rid);
    }


    /**
     * Builds the BasicXC MOID that a leg refers to: 32, a colon, the A index part, a dot and the
     * leg TP's index part. A at 4.1.7 with a leg at 4.2.1 gives 32:4.1.7.4.2.1. Passing the
     * protection TP as the first argument gives the basic cross connect of a protection leg.
     */
    private MOID createBasicXCLegMOID(SPDCBKLM a, SPDCBKLM leg, RID rid) {
        StringBuffer oid = new StringBuffer();
        oid.append("32");
        oid.append(":");
        oid.append(MOIDUtil.getIndexPart(a.getMOID()));
        oid.append(".");
        oid.append(MOIDUtil.getIndexPart(leg.getMOID()));
        return new MOID(
                "no.dravivio.im.vines.sdh.BasicXC",
                oid.toString(),
                rid);
    }

    /**
     * Flattens the TPs of all requests into one array in request order, keeping duplicates.
     * batchCreate structures exactly these TPs, rolls them back on failure and reads the layer
     * from the first one.
     */
    private SPDCBKLM[] getTPs(AttributeList[] parameters) {
        List tpList = new ArrayList();
        for (int i = 0; i < parameters.length; i++) {
            AttributeList xcAtts = parameters[i];
            addTPs(xcAtts, tpList);

        }
        return (SPDCBKLM[]) tpList.toArray(
                new SPDCBKLM[tpList.size()]);
    }

    /**
     * Appends A, then Protection when present even if empty, then each leg's B. Legs is iterated
     * without a null check, which relies on validateBasic having required a non-empty leg list.
     */
    private void addTPs(AttributeList xcAtts, List tpList) {
        SPDCBKLM a = (SPDCBKLM) xcAtts.getValue("A");
        tpList.add(a);
        SPDCBKLM prot = (SPDCBKLM) xcAtts.getValue("Protection");
        if (prot != null) {
            tpList.add(prot);
        }
        List allLegAtts = (List) xcAtts.getValue("Legs");
        Iterator legIt = allLegAtts.iterator();
        while (legIt.hasNext()) {
            AttributeList legAtts = (AttributeList) legIt.next();
            SPDCBKLM b = (SPDCBKLM) legAtts.getValue("B");
            tpList.add(b);
        }
    }

    /**
     * Creates all requested cross connects in one batch. The TPs are structured before any cross
     * connect operation is queued, because the cross connect and leg MOIDs are built from the
     * physical TPs that the structure manager returns. A runtime failure while queuing or
     * executing unstructures the TPs and rethrows. Failures recorded per cross connect in the
     * executed batch are handled by generateCreateResult. WAN channels in the successful results
     * lead to a query of their VCGroups.
     */
    @Override
    public AxxIterator batchCreate(AttributeList[] parameters, IStatusFeedback fb)
            throws IllegalArgumentException {
        validateCreateParams(parameters);
        // Setup structuring for a and b end TPs
        XmlRpcResource resource = (XmlRpcResource) getContext().getResource();
        Batch xcBatch = new Batch();
        SPDCBKLM[] tps = getTPs(parameters);
        try {
            structure(resource, tps, fb);
        } catch (RemoteException e) {
            String message = e.getMessage();
            // A remote error whose message contains this marker is rethrown as a new
            // RemoteException with a hint about adding EOS channels in sequence appended. Other
            // remote errors propagate unchanged, and batchSet applies the same rule.
            if (message.indexOf("[194:20557]") != -1) {
                message = message + " Remember that EOS channels must be added in sequence.";
                throw new RemoteException(message);
            } else {
                throw e;
            }
        }
        try {
            // get layer from tp
            int layer = XcUtil.getLayer(tps[0].getMOID().getClassname());
            // Add create operations for each cross connect
            for (int i = 0; i < parameters.length; i++) {
                AttributeList xcAtts = parameters[i];
                addCreateOperationsToBatch(resource, xcBatch, layer, xcAtts);
            }

            // Execute batch
            resource.executeBatch(xcBatch);
        } catch (RuntimeException e) {
            // Unstructure the TPs structured above; the original error is still thrown
            try {
                // Rollback errors are swallowed so the caller sees the original failure rather
                // than a secondary one.
                rollBack(tps, fb);
            } catch (Exception re) {
                // Rollback failures are ignored
            }
            throw e;
        }

        // The result list holds an MoAttributeList for each created cross connect and, after the
        // first failure, that failure's exception. Only the attribute lists are scanned for
        // channels below.
        List result = generateCreateResult(xcBatch, tps, fb);
        // Update MIB object for all channels
        MOIDList channels = new MOIDList();
        Iterator iter = result.iterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            if (o instanceof AttributeList) {
                AttributeList atts = (AttributeList) o;
                SPDCBKLM aTp = (SPDCBKLM) atts.getValue("A");
                // A and every leg B that is a WAN channel are collected so that updateMgtTree can
                // query their VCGroups after the batch has set their XC types.
                if (XcUtil.isWANChannel(aTp.getMOID())) {
                    channels.add(aTp.getMOID());
                }
                List allLegAtts = (List) atts.getValue("Legs");
                Iterator legIt = allLegAtts.iterator();
                while (legIt.hasNext()) {
                    AttributeList legAtts = (AttributeList) legIt.next();
                    SPDCBKLM bTp = (SPDCBKLM) legAtts.getValue("B");
                    if (XcUtil.isWANChannel(bTp.getMOID())) {
                        channels.add(bTp.getMOID());
                    }
                }
            }

        }
        if (channels.isEmpty() == false) {
            updateMgtTree(channels);
        }
        // Results are handed out through a BatchResultIterator sized by the handler's preferred
        // batch size.
        return new BatchResultIterator(result.iterator(), getPreferredBatchSize());
    }

    /**
     * Reduces the channels to distinct index parts, so several channels of one group cause a
     * single query. Each VCGroup MOID is then built in the same 190: form that getVcGroup uses,
     * and the group is queried together with everything below it through AnyElement. The query
     * result is not kept.
     */
    private void updateMgtTree(MOIDList channels) {
        ManagedResource resource = getContext().getResource();
        // get vcgroups and query them
        Set portSet = new HashSet();
        Iterator iter = channels.iterator();
        while (iter.hasNext()) {
            MOID ch = (MOID) iter.next();
            portSet.add(MOIDUtil.getIndexPart(ch, 1, 2));
        }
        Iterator iter1 = portSet.iterator();
        while (iter1.hasNext()) {
            String sp = (String) iter1.next();
            MOID vcg = new MOID("no.dravivio.im.vines.eos.VCGroup",
                    "190:" + sp,
                    resource.getRID());
            QueryPathElement[] paths = new QueryPathElement[]{
                    new QueryPathElement(null, null, null, vcg, null),
                    new AnyElement()};
            getContext().getResource().queryMBeans(new QueryPath(paths));
        }
    }

    /**
     * Queues the operations for one cross connect. createBroadcastXC is invoked on the fabric with
     * the XC attributes and one working leg, the remaining working legs are created as separate
     * objects, and SNCP and protection legs follow when Protection is set, then the VCGroup XcType
     * settings. The save point carries the XC MOID so that generateCreateResult can tie errors to
     * it and read the created object back.
     */
    private void addCreateOperationsToBatch(XmlRpcResource resource, Batch xcBatch, int layer, AttributeList xcAtts) throws ApplicationException {
        try {
            // Add xc mo to batch
            SPDCBKLM logA = (SPDCBKLM) xcAtts.getValue("A");
            // The request holds logical TPs. The MOIDs sent to the device are built from the
            // physical counterpart that the structure manager returns, which is why batchCreate
            // structures the TPs before calling this.
            SPDCBKLM physA = XCStructureManager.getPhysical(resource, logA);
            MOID xcMoid = createXCMOID(physA, resource.getRID());
            MoAttributeList xcMoAtts = new MoAttributeList(xcMoid);
            xcMoAtts.add("Description", xcAtts.getValue("Description"));
            xcMoAtts.add("Snc", "");
            xcMoAtts.add("Layer", new Integer(layer));
            // Get all working legs. We need one leg for first creation!
            List allLegAtts = (List) xcAtts.getValue("Legs");
            List moWorkingLegAttsList = getTransformedWorkingLegs(
                    resource,
                    allLegAtts,
                    physA);
            AttributeList params = new AttributeList(2);
            params.add("XC", xcMoAtts);
            // Use first leg as bootstrap operation
            MoAttributeList xcLegAtts = (MoAttributeList) moWorkingLegAttsList.remove(0);
            params.add("LEG", xcLegAtts);
            xcBatch.invoke(
                    XCFabric.XCFABRIC,
                    CREATE_BC_XC,
                    params.toArray(),
                    null);
            // Setup any more normal legs
            addWorkingLegsToBatch(xcBatch, moWorkingLegAttsList);
            // Create protection if exists
            SPDCBKLM protTp = (SPDCBKLM) xcAtts.getValue("Protection");
            // An empty Protection is treated like none, so neither an SNCP nor protection legs are
            // queued.
            if (protTp != null && !protTp.isEmpty()) {
                addCreateProtectionToBatch(resource, allLegAtts, xcBatch, xcMoid, protTp);
            }
            // Set XC usage on the VCGroups
            setVCGroupXcUsage(resource, xcBatch, xcAtts);
            // Add save point
            xcBatch.addSavePoint(xcMoid);
        } catch (MBeanException e) {
            // MBeanException from queuing is wrapped so callers see an ApplicationException.
            throw new ApplicationException("General error. Failed setting up broadcast legs", e);
        }
    }

    /**
     * Adds an SNCP only when the request has a normal leg. Continue protection legs are then
     * attached one by one through addProtectionLeg; transformProtectingLeg returns null for every
     * other leg type, so those legs are skipped.
     */
    private void addCreateProtectionToBatch(XmlRpcResource resource, List allLegAtts, Batch xcBatch, MOID xcMoid, SPDCBKLM protTp) {
        if (hasLegType(allLegAtts, 1)) {
            addSNCPToBatch(resource, xcBatch, xcMoid, protTp);
        }
        List moProtectingLegAttsList = new ArrayList();
        Iterator it = allLegAtts.iterator();
        while (it.hasNext()) {
            AttributeList legAtts = (AttributeList) it.next();
            MoAttributeList moLegAtts = transformProtectingLeg(
                    resource,
                    xcMoid,
                    protTp,
                    legAtts);
            if (moLegAtts != null) {
                moProtectingLegAttsList.add(moLegAtts);
            }
        }
        addProtectionLegsToBatch(xcBatch, xcMoid, moProtectingLegAttsList);
    }

    /**
     * Keeps request order and drops legs for which transformWorkingLeg returns null, that is
     * continue protection legs and legs without a Type, so the first element is the first normal
     * or continue working leg.
     */
    private List getTransformedWorkingLegs(XmlRpcResource resource, List allLegAtts, SPDCBKLM physA) {
        List moWorkingLegAttsList = new ArrayList();
        Iterator it = allLegAtts.iterator();
        while (it.hasNext()) {
            AttributeList legAtts = (AttributeList) it.next();
            MoAttributeList moLegAtts = transformWorkingLeg(
                    resource,
                    physA,
                    legAtts);
            if (moLegAtts != null) {
                moWorkingLegAttsList.add(moLegAtts);
            }
        }
        return moWorkingLegAttsList;
    }

    /**
     * Queues a VcgXcType update for every VCGroup that a WAN channel in the request uses: 2 for A,
     * 5 for Protection, and 3, 4 and 6 for the B of normal, continue working and continue
     * protection legs. When the attributes have no Legs they are treated as a single leg, which
     * lets addLegBatchOperations pass one leg's attributes; A and Protection are then read from
     * that leg's attributes.
     */
    private void setVCGroupXcUsage(XmlRpcResource resource, Batch batch, AttributeList xcAtts) {
        try {
            Map vcGroupMap = new HashMap();
            // Key : Integer, Value : Set of MOID
            vcGroupMap.put(VCG_A_USAGE, new HashSet());
            vcGroupMap.put(VCG_B_USAGE, new HashSet());
            vcGroupMap.put(VCG_C_USAGE, new HashSet());
            vcGroupMap.put(VCG_P_USAGE, new HashSet());
            vcGroupMap.put(VCG_PC_USAGE, new HashSet());
            SPDCBKLM aTp = (SPDCBKLM) xcAtts.getValue("A");
            if (aTp != null && XcUtil.isWANChannel(aTp.getMOID())) {
                MOID vcGroup = getVcGroup(aTp.getMOID());
                ((Set) vcGroupMap.get(VCG_A_USAGE)).add(vcGroup);
            }
            SPDCBKLM prot = (SPDCBKLM) xcAtts.getValue("Protection");
            if (prot != null &&
                    !prot.isEmpty() &&
                    XcUtil.isWANChannel(prot.getMOID())) {
                MOID vcGroup = getVcGroup(prot.getMOID());
                ((Set) vcGroupMap.get(VCG_P_USAGE)).add(vcGroup);
            }
            List allLegAtts = (List) xcAtts.getValue("Legs");
            if (allLegAtts == null) {
                // The given attributes describe a single leg
                allLegAtts = new ArrayList(1);
                allLegAtts.add(xcAtts);
            }
            {
                Iterator legIt = allLegAtts.iterator();
                while (legIt.hasNext()) {
                    AttributeList legAtts = (AttributeList) legIt.next();
                    SPDCBKLM legTp = (SPDCBKLM) legAtts.getValue("B");
                    // B is dereferenced without a null check, so every leg that reaches this point
                    // must have a B.
                    if (XcUtil.isWANChannel(legTp.getMOID())) {
                        MOID vcGroup = getVcGroup(legTp.getMOID());
                        int legType = ((AxxEnum) legAtts.getValue("Type")).value();
                        switch (legType) {
                            case 1:
                                ((Set) vcGroupMap.get(VCG_B_USAGE)).add(vcGroup);
                                break;
                            case 2:
                                ((Set) vcGroupMap.get(VCG_C_USAGE)).add(vcGroup);
                                break;
                            case 3:
                                ((Set) vcGroupMap.get(VCG_PC_USAGE)).add(vcGroup);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            {
                // Add usage to batch
                Iterator iter = vcGroupMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Set vcGroups = (Set) entry.getValue();
                    // Empty role sets are skipped, so only groups that are actually used get a
                    // VcgXcType operation.
                    if (!vcGroups.isEmpty()) {
                        Integer xcType = (Integer) entry.getKey();
                        Iterator iterator = vcGroups.iterator();
                        while (iterator.hasNext()) {
                            MOID vcGroup = (MOID) iterator.next();
                            batch.setAttribute(vcGroup,
                                    new Attribute("VcgXcType",
                                            xcType));
                        }
                    }
                }
            }
        } catch (MBeanException e) {
            throw new ApplicationException("Failed setting up VCGroup XC usage", e);
        }
    }

    /**
     * Builds the ProtectionLeg attribute list for a leg of type EV_LEG_TYPE__CONTINUE_PROTECTION
     * and returns null for any other type or a missing Type. The leg's BasicXC MOID runs from the
     * physical protection TP to the physical B. When no protection TP is passed, as in a set
     * request without Protection, it is read from the existing cross connect through
     * getAttributes, and a missing or empty value fails the request.
     */
    private MoAttributeList transformProtectingLeg(XmlRpcResource resource, MOID xcMoid, SPDCBKLM pEnd, AttributeList legAtts) throws XCStructureException {
        MOID defaultLegMoid = new MOID(
                "no.dravivio.im.vines.sdh.ProtectionLeg",
                null,
                resource.getRID());
        List moLegAttsList = new ArrayList();
        MoAttributeList legMoAtts = null;
        AxxEnum legTypeEnum = (AxxEnum) legAtts.getValue("Type");
        if (legTypeEnum != null) {
            int legType = legTypeEnum.value();
            if (legType == XcConstants.EV_LEG_TYPE__CONTINUE_PROTECTION) {
                if (pEnd == null) {
                    // Get TP from xc
                    AttributeList xcAtts = getAttributes(xcMoid, null);
                    pEnd = (SPDCBKLM) xcAtts.getValue("Protection");
                    if (pEnd == null || pEnd.isEmpty()) {
                        throw new ApplicationException("Protection is not set");
                    }
                }
                SPDCBKLM physPEnd = XCStructureManager.getPhysical(resource, pEnd);
                MOID id = (MOID) legAtts.getValue("Id");
                if (id == null) {
                    // Without an Id the leg gets a ProtectionLeg MOID on this resource whose
                    // object id is null.
                    id = defaultLegMoid;
                }
                legMoAtts = new MoAttributeList(id);
                SPDCBKLM bEnd = (SPDCBKLM) legAtts.getValue("B");
                SPDCBKLM physBEnd = XCStructureManager.getPhysical(resource, bEnd);
                MOID legBasicXcMoid = createBasicXCLegMOID(physPEnd, physBEnd, resource.getRID());
                legMoAtts.add("BasicXC", legBasicXcMoid);
                String descr = (String) legAtts.getValue("Description");
                legMoAtts.add("Description", descr == null ? "" : descr);
                moLegAttsList.add(legMoAtts);
            }
        }
        return legMoAtts;
    }

    /**
     * Used on create: queues protectBroadcastXC on the cross connect with a BroadcastSNCP that has
     * default attributes and PEnd set to the physical protection TP. Set requests go through
     * addSNCPOperationsToBatch instead, which can also fall back to the stored PEnd.
     */
    private void addSNCPToBatch(XmlRpcResource resource, Batch batch, MOID xcMoid, SPDCBKLM prot) throws ApplicationException {
        try {
            // Setup caller protection (SNCP)
            MOID sncpMoid = new MOID(
                    "no.dravivio.im.vines.sdh.BroadcastSNCP",
                    null,
                    resource.getRID());
            MoAttributeList sncpAtts = new MoAttributeList(sncpMoid);
            XcUtil.fillDefaultAtts(sncpAtts);
            SPDCBKLM physProt = XCStructureManager.getPhysical(resource, prot);
            sncpAtts.set("PEnd", physProt.getMOID());
            AttributeList protParams = new AttributeList(1);
            protParams.add("BroadcastSNCP", sncpAtts);
            batch.invoke(
                    xcMoid,
                    PROTECT_BC_XC,
                    protParams.toArray(),
                    null);
        } catch (MBeanException e) {
            throw new ApplicationException("Failed preparing SNCP operations", e);
        }
    }

    /**
     * Each leg becomes a plain create of its own MOID with its attributes, in list order.
     */
    private void addWorkingLegsToBatch(Batch batch, List legAttsList) throws MBeanException {
        for (int j = 0; j < legAttsList.size(); j++) {
            MoAttributeList legMoAtts = (MoAttributeList) legAttsList.get(j);
            batch.create(legMoAtts.getMOID(), legMoAtts.getAttributeList().toArray(), null);
        }
    }

    /**
     * Protection legs are attached through the cross connect's addProtectionLeg operation instead
     * of a create, with one invoke per leg.
     */
    private void addProtectionLegsToBatch(Batch batch, MOID xcMoid, List legAttsList) {
        try {
            for (int j = 0; j < legAttsList.size(); j++) {
                MoAttributeList legMoAtts = (MoAttributeList) legAttsList.get(j);
                AttributeList params = new AttributeList(1);
                params.add("ProtectionLeg", legMoAtts);
                batch.invoke(
                        xcMoid,
                        ADD_PROTECTION_LEG,
                        params.toArray(),
                        null);
            }
        } catch (MBeanException e) {
            throw new ApplicationException("Failed setting up protection legs", e);
        }
    }

    /**
     * Builds the BroadcastLeg attribute list for a normal (1) or continue working (2) leg and
     * returns null for any other type or a missing Type. BasicXC links the given physical A to the
     * physical B, and LegType keeps the numeric type. A missing Description becomes an empty
     * string, and a missing Id becomes a BroadcastLeg MOID with a null object id.
     */
    private MoAttributeList transformWorkingLeg(XmlRpcResource resource, SPDCBKLM physAEnd, AttributeList legAtts) {
        MOID defaultLegMoid = new MOID(
                "no.dravivio.im.vines.sdh.BroadcastLeg",
                null,
                resource.getRID());
        MoAttributeList legMoAtts = null;
        AxxEnum legTypeEnum = (AxxEnum) legAtts.getValue("Type");
        if (legTypeEnum != null) {
            int legType = legTypeEnum.value();
            if (legType == 1 ||
                    legType == 2) {
                MOID id = (MOID) legAtts.getValue("Id");
                if (id == null) {
                    id = defaultLegMoid;
                }
                legMoAtts = new MoAttributeList(id);
                SPDCBKLM bEnd = (SPDCBKLM) legAtts.getValue("B");
                SPDCBKLM physBEnd = XCStructureManager.getPhysical(resource, bEnd);
                MOID legBasicXcMoid = createBasicXCLegMOID(physAEnd, physBEnd, resource.getRID());
                legMoAtts.add("BasicXC", legBasicXcMoid);
                legMoAtts.add("LegType", new Integer(legType));
                String descr = (String) legAtts.getValue("Description");
                legMoAtts.add("Description", descr == null ? "" : descr);
            }
        }
        return legMoAtts;
    }

    /**
     * Walks the save points in the order the cross connects were queued. The first save point with
     * errors sets the feedback text from its first failing operation, unstructures every TP of the
     * call, adds that exception to the result and stops, so later cross connects are not reported.
     * Each successful one is checked with ensureCreated and read back with the attribute names
     * taken from the select info set in the constructor.
     */
    private List generateCreateResult(Batch batch, SPDCBKLM[] tps, IStatusFeedback fb) {
        List result = new ArrayList();
        boolean run = true;
        Iterator batchIt = batch.savePointIterator();
        while (batchIt.hasNext() && run) {
            Batch.SavePoint sp = (Batch.SavePoint) batchIt.next();
            MOID xcMoid = (MOID) sp.getContext();
            if (sp.hasErrors()) {
                BatchOp op = sp.getFirstBatchOpWithError();
                String msg = "Could not create cross connection ( "
                        + xcMoid.getObjectId().toString()
                        + " )" + op.getException().getMessage();
                fb.setStatusText(msg);
                // Delete structure and return result
                try {
                    rollBack(tps, fb);
                } catch (Exception e) {
                    // Rollback failures are ignored
                }
                result.add(op.getException());
                run = false;
                continue;
            }
            ensureCreated(xcMoid);
            MBeanAttributeInfo[] attInfos = getSelectInfo();
            String[] attNames = getAttributeNames(attInfos);
            AttributeList createdAttList = getAttributes(xcMoid, attNames);
            MoAttributeList moList = new MoAttributeList(xcMoid, createdAttList);
            result.add(moList);
        }
        return result;
    }

    /**
     * Set requests skip validateBasic because they may carry only the attributes being changed;
     * the WAN channel checks allow a missing A or Legs. The MoAttributeList array is accepted
     * where AttributeList[] is expected, so set requests get the same check across requests as
     * creates.
     */
    private void validateSetParams(MoAttributeList[] moAtts) throws ApplicationException {
        for (int i = 0; i < moAtts.length; i++) {
            MoAttributeList xcAtts = moAtts[i];
            // -------
            // Validate protection modification
            // -------
            validateProtectionModification(xcAtts, i);
            // -------
            // Validate WAN channel reference
            // -------
            validateWANChannelUsage(xcAtts, i);
        }
        // -------
        // Validate WAN channel usage through all XCs
        // -------
        validateWANChannelUsageThroughAllXCs(moAtts);

    }

    /**
     * Rejects a non-empty Protection on a cross connect whose PEnd is already set. The cross
     * connect first has to be unprotected by setting an empty Protection, which
     * addSetProtectionToBatch handles, before a new protection TP can be given.
     */
    private void validateProtectionModification(MoAttributeList xcAtts, int i) {
        MOID xc = xcAtts.getMOID();
        SPDCBKLM prot = (SPDCBKLM) xcAtts.getValue("Protection");
        if (xc != null &&
                prot != null &&
                !prot.isEmpty()) {
            MOID pTp = (MOID) getContext().getResource().getAttribute(xc, "PEnd");
            if (pTp != null && !pTp.isNull()) {
                throw new ApplicationException("Operation not allowed. Un-protect first cross connect");
            }
        }
    }

    /**
     * Applies attribute, leg and protection changes to existing cross connects. Structuring runs
     * first, before Legs and Protection are removed from the request, because doStructuring reads
     * both. The TPs it marks for unstructuring are unstructured only after the main batch
     * succeeds. The first save point with errors returns an error iterator at once, which skips
     * the VCGroup reset and the unstructuring; otherwise each processed cross connect is read back
     * with Id and Description.
     */
    @Override
    public AxxIterator batchSet(MoAttributeList[] moAtts, IStatusFeedback fb)
            throws IllegalArgumentException {
        validateSetParams(moAtts);
        Batch batch = new Batch();
        Set unStructTpSet = null;
        List resultList = new ArrayList();
        List deletedTpList = new ArrayList();
        XmlRpcResource resource = (XmlRpcResource) getContext().getResource();
        try {
            unStructTpSet = doStructuring(resource, moAtts, fb);

        } catch (RemoteException e) {
            String message = e.getMessage();
            if (message.indexOf("[194:20557]") != -1) {
                message = message + " Remember that EOS channels must be added in sequence.";
                throw new RemoteException(message);
            } else {
                throw e;
            }
        }
        for (int i = 0; i < moAtts.length; i++) {
            MoAttributeList moList = moAtts[i];
            MOID xcMoid = moList.getMOID();
            AttributeList atts = moList.getAttributeList();
            // Legs and Protection are taken out of the attribute list so that setAttributes sends
            // only plain attributes; both are turned into dedicated leg and protection operations
            // below.
            Attribute legAtt = atts.removeAttribute("Legs");
            // Extract protection for later use. If protection is set and
            // normal leg create exist, then broadcastSNCP must be created
            Attribute protAtt = atts.removeAttribute("Protection");
            try {
                batch.setAttributes(xcMoid, atts);
                // Check if any legs
                if (legAtt != null && legAtt.getValue() != null) {
                    List allLegList = (List) legAtt.getValue();
                    List l = addLegBatchOperations(batch, xcMoid, allLegList, protAtt, fb);
                    deletedTpList.addAll(l);
                }
                // Runs even when the request has no Protection, because new or retyped normal legs
                // on a cross connect that is already protected may need an SNCP.
                addSetProtectionToBatch(batch, xcMoid, protAtt, legAtt, unStructTpSet);
                batch.addSavePoint(xcMoid);
            } catch (MBeanException e) {
                throw new ApplicationException("General error during set operations", e);
            }
        }
        // Execute batch
        resource.executeBatch(batch);
        // Save points are checked in queue order; results gathered before an error are dropped in
        // favour of the error iterator.
        Iterator createBatchIt = batch.savePointIterator();
        while (createBatchIt.hasNext()) {
            Batch.SavePoint sp = (Batch.SavePoint) createBatchIt.next();
            MOID moid = (MOID) sp.getContext();
            if (sp.hasErrors()) {
                BatchOp op = sp.getFirstBatchOpWithError();
                resultList.add(op.getException());
                String msg = "Could not process cross connect : "
                        + moid.getObjectId().toString();
                return getErrorIterator(op.getException(), msg);
            }
            AttributeList attList = getAttributes(moid, XC_ATTS);
            MoAttributeList moResList = new MoAttributeList(moid, attList);
            resultList.add(moResList);
        }
        // Update VC usage type on vc group
        if (deletedTpList.isEmpty() == false) {
            // The B TPs of deleted legs may free their VCGroups; groups with VcgXcUsage 1 have
            // VcgXcType reset to 1.
            setVCGroupXcUsageToDefault(resource, deletedTpList);
        }
        // Remove obsolete structure
        SPHolder[] portsToUnstructure = getSPHolderList(unStructTpSet);
        // Uses the current time as the lock limit. The TPs covered are the delete-leg TPs that
        // remain after doStructuring's overlap removal, plus any protection TP added when
        // protection was removed.
        Batch unStructBatch = XCStructureManager.getUnStructuringOperations(
                resource,
                System.currentTimeMillis(),
                portsToUnstructure,
                fb);
        resource.executeBatch(unStructBatch);
        return new BatchResultIterator(resultList.iterator(), getPreferredBatchSize());
    }

    /**
     * Decides the protection operations for one set request. A non-empty Protection adds an SNCP
     * when the request creates a normal leg, when the cross connect already has one, or when an
     * existing leg is set to type 1; without a Legs value, only existing normal legs count. An
     * empty Protection removes protection: the current PEnd's logical TP is marked for
     * unstructuring, every protection leg is deleted and unprotectBroadcastXC is invoked. Without
     * Protection, an SNCP is added for new or retyped normal legs only when PEnd is set and no
     * SNCP exists yet.
     */
    private void addSetProtectionToBatch(Batch batch, MOID xcMoid, Attribute protAtt, Attribute legAtt, Set unStructTpSet) throws OperationException, MBeanException {
        if (protAtt != null) {
            SPDCBKLM prot = (SPDCBKLM) protAtt.getValue();
            if (!prot.isEmpty()) {
                if (legAtt != null) {
                    if (legAtt.getValue() != null) {
                        // Check if any create leg operations
                        List allLegList = (List) legAtt.getValue(); // New
                        // leg
                        // atts
                        List createLegList = getLegs(1, allLegList);
                        // Do we have a normal leg type? if so, then we must
                        // create SNCP
                        if (hasLegType(createLegList, 1)) {
                            // With a null physical argument, addSNCPOperationsToBatch maps the
                            // given logical protection TP to its physical one.
                            addSNCPOperationsToBatch(batch, xcMoid, prot, null);
                        }
                        // Do we have an existing normal leg? If so, then we
                        // must create SNCP
                        else if (existsNormalLegs(xcMoid)) {
                            addSNCPOperationsToBatch(batch, xcMoid, prot, null);
                        } else {
                            // Check if an existing leg is changed to normal
                            // leg type. If so, then we must create SNCP
                            boolean sncpCreated = false;
                            // At most one SNCP is queued for retyped legs, because the loop stops
                            // after the first leg set to type 1.
                            List setLegList = getLegs(3, allLegList);
                            Iterator it = setLegList.iterator();
                            while (it.hasNext() && !sncpCreated) {
                                AttributeList legAtts = (AttributeList) it.next();
                                AxxEnum type = (AxxEnum) legAtts.getValue("Type");
                                if (type != null) {
                                    if (type.value() == 1) {
                                        addSNCPOperationsToBatch(batch, xcMoid, prot, null);
                                        sncpCreated = true;
                                    }
                                }
                            }
                        }
                    } else if (existsNormalLegs(xcMoid)) {
                        addSNCPOperationsToBatch(batch, xcMoid, prot, null);
                    }
                } else if (existsNormalLegs(xcMoid)) {
                    // If legs is not set in the set method, we simply check
                    // if any existing normal legs
                    // Protection leg creation will be checked elsewhere
                    addSNCPOperationsToBatch(batch, xcMoid, prot, null);
                }
            } else {
                // Deleting protection
                // This means that we delete all protection legs. Mark
                // protection TP for unstructuring
                XmlRpcResource resource = (XmlRpcResource) getContext().getResource();
                AttributeList xcAtts = resource.getAttributes(xcMoid, new String[]{"Layer", "PEnd"});
                Integer layer = (Integer) xcAtts.getValue("Layer");
                MOID pEnd = (MOID) xcAtts.getValue("PEnd");
                if (pEnd != null && !pEnd.isNull()) {
                    // PEnd is a physical TP; getLogical maps it back to the logical form, which is
                    // the form of the TPs that doStructuring collects for unstructuring.
                    SPDCBKLM physTp = new SPDCBKLM(pEnd);
                    SPDCBKLM pTp = XCStructureManager.getLogical(resource, physTp);
                    // This adds to the set that doStructuring returned, so batchSet unstructures
                    // the protection TP after the main batch succeeds.
                    unStructTpSet.add(pTp);
                }
                // Delete protection legs
                BCPXcLoader loader = (BCPXcLoader) getLoader();
                // The loader lists the existing protection legs for the layer. Their deletes are
                // queued before unprotectBroadcastXC, so the unprotect runs after all protection
                // legs are gone.
                List protectionLegs = loader.getProtectionLegs(layer, resource, xcMoid);
                for (int j = 0; j < protectionLegs.size(); j++) {
                    AttributeList legAtts = (AttributeList) protectionLegs.get(j);
                    MOID id = (MOID) legAtts.getValue("Id");
                    batch.delete(id);
                }
                // Unprotect broadcast xc
                batch.invoke(
                        xcMoid,
                        UNPROTECT_BC_XC,
                        new AttributeList().toArray(),
                        null);
            }
        } else {
            // Check if we need to create SNCP
            boolean sncpCreated = false;
            if (legAtt != null) {
                if (legAtt.getValue() != null) {
                    // Check if any create leg operations with normal leg type
                    // exist. If so, then we must create
                    // SNCP if not already exist
                    List allLegList = (List) legAtt.getValue(); // New leg
                    // atts
                    List createLegList = getLegs(1, allLegList);
                    if (hasLegType(createLegList, 1)) {
                        ManagedResource resource = getContext().getResource();
                        MOID prot = (MOID) resource.getAttribute(xcMoid, "PEnd");
                        // hasSCNP looks for a BroadcastSNCP by the cross connect's index. The
                        // stored PEnd is already physical, so it is passed as the physical
                        // argument and is not mapped again.
                        if (prot != null && !prot.isNull() && !(hasSCNP(resource, xcMoid))) {
                            addSNCPOperationsToBatch(batch, xcMoid, null, new SPDCBKLM(prot));
                            sncpCreated = true;
                        }
                    }
                    if (!sncpCreated) {
                        // Check if any existing leg is changed to normal leg
                        // type. If so we may need to create SNCP
                        List setLegList = getLegs(3, allLegList);
                        Iterator it = setLegList.iterator();
                        while (it.hasNext() && !sncpCreated) {
                            AttributeList legAtts = (AttributeList) it.next();
                            AxxEnum type = (AxxEnum) legAtts.getValue("Type");
                            if (type != null) {
                                if (type.value() == 1) {
                                    // For retyped legs the SNCP check goes through existsSNCP, and
                                    // both TP arguments are null, so addSNCPOperationsToBatch
                                    // reads PEnd again itself.
                                    MOID p = (MOID) getContext().getResource().getAttribute(xcMoid, "PEnd");
                                    if (p != null && !p.isNull() && !existsSNCP(xcMoid)) {
                                        addSNCPOperationsToBatch(batch, xcMoid, null, null);
                                        sncpCreated = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the resource lists at least one BroadcastSNCP whose MOID matches the cross
     * connect's index part. At most one element is fetched, and the iterator is closed before
     * returning.
     */
    private boolean hasSCNP(ManagedResource resource, MOID xcMoid) {
        boolean res = false;
        String index = MOIDUtil.getIndexPart(xcMoid);
        MOIDFilterWhere where = new MOIDFilterWhere(index);
        AxxIterator it = resource.getIterator("no.dravivio.im.vines.sdh.BroadcastSNCP", null, where, null);
        if (it.hasNext()) {
            Object[] o = it.next_n(1);
            if (o.length > 0)
                res = true;
        }
        it.close();
        return res;
    }

    /**
     * Reads the cross connect's BroadcastSNCP reference from the management server and treats a
     * null or null-valued MOID as no SNCP. The AttRef itself is dereferenced without a null check.
     */
    private boolean existsSNCP(MOID xcMoid) throws OperationException, MBeanException {
        ManagementServer server = getContext().getManagementServer();
        AttRef sncpRef = (AttRef) server.getAttribute(xcMoid, "BroadcastSNCP");
        MOID sncp = sncpRef.getMoid();
        return sncp != null && !sncp.isNull();
    }

    /**
     * Lists the BroadcastLeg objects whose index is the cross connect's index followed by a
     * wildcard, reading up to three at a time, and stops at the first one with LegType 1. Example:
     * for index part 4.1.7 the filter is 4.1.7.*, which matches the legs built under that cross
     * connect.
     */
    private boolean existsNormalLegs(MOID xcMoid) {
        ManagedResource resource = getContext().getResource();
        String index = MOIDUtil.getIndexPart(xcMoid) + ".*";
        MOIDFilterWhere where = new MOIDFilterWhere(index);
        AxxIterator it = resource.getIterator("no.dravivio.im.vines.sdh.BroadcastLeg", null, where, null);
        boolean result = false;
        while (it.hasNext() && !result) {
            Object[] o = it.next_n(3);
            for (int i = 0; i < o.length && !result; i++) {
                MoAttributeList moLegAtts = (MoAttributeList) o[i];
                // LegType is unboxed directly, so every listed leg must carry it.
                int legType = ((Integer) moLegAtts.getValue("LegType")).intValue();
                if (legType == 1)
                    result = true;
            }
        }
        it.close();
        return result;
    }

    /**
     * Queues protectBroadcastXC with a BroadcastSNCP whose PEnd is physical. A non-empty logical
     * TP takes precedence and is mapped through the structure manager; otherwise a non-empty
     * physical TP is used as given. With neither, PEnd is read from the cross connect, and an
     * unset value fails with "Protection is not set".
     */
    private void addSNCPOperationsToBatch(Batch batch, MOID xcMoid, SPDCBKLM logProt, SPDCBKLM physProt) throws OperationException, MBeanException {
        // Setup caller protection (SNCP)
        XmlRpcResource resource = (XmlRpcResource) getContext().getResource();
        MOID sncpMoid = new MOID(
                "no.dravivio.im.vines.sdh.BroadcastSNCP",
                null,
                resource.getRID());
        MoAttributeList sncpAtts = new MoAttributeList(sncpMoid);
        XcUtil.fillDefaultAtts(sncpAtts);
        if ((logProt == null || logProt.isEmpty()) &&
                (physProt == null || physProt.isEmpty())) {
            // Get Protection from xc
            MOID p = (MOID) getContext().getResource().getAttribute(xcMoid, "PEnd");
            if (p == null || p.isNull()) {
                throw new ApplicationException("Protection is not set");
            }
            physProt = new SPDCBKLM(p);
        } else if (logProt != null && !logProt.isEmpty()) {
            physProt = XCStructureManager.getPhysical(resource, logProt);
        }
        sncpAtts.set("PEnd", physProt.getMOID());
        AttributeList protParams = new AttributeList(1);
        protParams.add("BroadcastSNCP", sncpAtts);
        batch.invoke(
                xcMoid,
                PROTECT_BC_XC,
                protParams.toArray(),
                null);
    }

    /**
     * Turns a set request's leg entries into batch operations by Operation value. Set entries (3)
     * change Description and LegType on the leg named by Id; create entries (1) become new working
     * legs or protection legs together with their VCGroup XcType; delete entries (2) delete the
     * leg by Id. Returns the B TPs of deleted legs so that batchSet can reset their VCGroups after
     * the batch succeeds.
     */
    private List addLegBatchOperations(Batch batch, MOID xcMoid, List allLegList, Attribute protAtt, IStatusFeedback fb) throws ApplicationException {
        XmlRpcResource resource = (XmlRpcResource) getContext().getResource();
        List deletedTpList = new ArrayList();
        try {
            // The A end given to transformWorkingLeg wraps the cross connect MOID itself, so a new
            // leg's BasicXC MOID is built from the cross connect's index part.
            SPDCBKLM aEnd = new SPDCBKLM(xcMoid);
            // First set description and leg type on existing legs
            List setLegList = getLegs(3, allLegList);
            Iterator it = setLegList.iterator();
            while (it.hasNext()) {
                AttributeList legAtts = (AttributeList) it.next();
                MOID legMoid = (MOID) legAtts.getValue("Id");
                // Only the attributes present are sent, so a set entry with neither Description
                // nor Type results in an empty setAttributes.
                AttributeList setAtts = new AttributeList(2);
                Attribute descrAtt = legAtts.getAttribute("Description");
                if (descrAtt != null) {
                    setAtts.add(descrAtt);
                }
                AxxEnum type = (AxxEnum) legAtts.getValue("Type");
                if (type != null) {
                    setAtts.add("LegType",
                            new Integer(type.value()));
                }
                batch.setAttributes(legMoid, setAtts);
            }
            // Create legs
            List createLegList = getLegs(1, allLegList);
            Iterator it1 = createLegList.iterator();
            while (it1.hasNext()) {
                AttributeList legAtts = (AttributeList) it1.next();
                MoAttributeList legMoAtts = transformWorkingLeg(
                        resource,
                        aEnd,
                        legAtts);
                if (legMoAtts != null) {
                    batch.create(legMoAtts.getMOID(),
                            legMoAtts.getAttributeList().toArray(),
                            null);
                    setVCGroupXcUsage(resource, batch, legAtts);
                }
            }
            // Create protecting
            Iterator it2 = createLegList.iterator();
            while (it2.hasNext()) {
                AttributeList legAtts = (AttributeList) it2.next();
                MoAttributeList legMoAtts = transformProtectingLeg(
                        resource,
                        xcMoid,
                        protAtt == null ? null : (SPDCBKLM) protAtt.getValue(),
                        legAtts);
                if (legMoAtts != null) {
                    AttributeList params = new AttributeList(1);
                    params.add("ProtectionLeg", legMoAtts);
                    batch.invoke(
                            xcMoid,
                            ADD_PROTECTION_LEG,
                            params.toArray(),
                            null);
                    // setVCGroupXcUsage receives a single leg's attributes here, so it takes the
                    // path that treats them as one leg.
                    setVCGroupXcUsage(resource, batch, legAtts);
                }
            }
            // Delete legs
            List legList = getLegs(2, allLegList);
            for (int j = 0; j < legList.size(); j++) {
                AttributeList legAtts = (AttributeList) legList.get(j);
                MOID id = (MOID) legAtts.getValue("Id");
                batch.delete(id);
                // The B of each deleted leg is collected; doStructuring has already listed the
                // same TPs for unstructuring.
                deletedTpList.add(legAtts.getValue("B"));
            }
            return deletedTpList;
        } catch (MBeanException e) {
            throw new ApplicationException("Failed preparing set operations", e);
        }
    }

    /**
     * Resets VcgXcType to 1 on each distinct VCGroup of the WAN channel TPs, but only where the
     * stored VcgXcUsage is 1; other groups keep their type. These calls go straight to the
     * resource rather than into a batch, with one read and at most one write per group.
     */
    private void setVCGroupXcUsageToDefault(XmlRpcResource resource, List tpList) {
        // Reset the XC type of the VCGroups used by the given TPs
        Set vcGroupSet = new HashSet();
        Iterator iter = tpList.iterator();
        while (iter.hasNext()) {
            SPDCBKLM tp = (SPDCBKLM) iter.next();
            if (XcUtil.isWANChannel(tp.getMOID())) {
                MOID vcGroup = getVcGroup(tp.getMOID());
                vcGroupSet.add(vcGroup);
            }
        }
        Iterator iter1 = vcGroupSet.iterator();
        while (iter1.hasNext()) {
            MOID vcGroup = (MOID) iter1.next();
            Integer usage = (Integer) resource.getAttribute(vcGroup, "VcgXcUsage");
            if (usage.intValue() == 1) {
                resource.setAttribute(
                        vcGroup,
                        "VcgXcType",
                        new Integer(1));
            }
        }
    }

    /**
     * Structures the B of every create leg and any Protection TP of each set request, and returns
     * the B TPs of delete legs for later unstructuring. A TP that is both deleted and created
     * cancels out: deleting a leg on B1 and creating another on B1 in the same call leaves B1 in
     * neither set. Both sets are shared across the loop, a structuring batch is executed for each
     * request, and the first failing operation is thrown.
     */
    private Set doStructuring(XmlRpcResource resource, MoAttributeList[] moAtts, IStatusFeedback fb) throws ApplicationException {
        Set unStructTpSet = new HashSet();
        Set structTpSet = new HashSet();
        // Add TPs to mark for un-structuring
        for (int i = 0; i < moAtts.length; i++) {
            MoAttributeList moList = moAtts[i];
            AttributeList atts = moList.getAttributeList();
            Attribute legAtt = atts.getAttribute("Legs");
            if (legAtt != null) {
                if (legAtt.getValue() != null) {
                    List allLegList = (List) legAtt.getValue();
                    List deleteLegList = getLegs(2, allLegList);
                    for (int j = 0; j < deleteLegList.size(); j++) {
                        AttributeList legAtts = (AttributeList) deleteLegList.get(j);
                        SPDCBKLM b = (SPDCBKLM) legAtts.getValue("B");
                        unStructTpSet.add(b);
                    }
                    List createLegList = getLegs(1, allLegList);
                    structTpSet.addAll(getSPDCBKLMSet(createLegList));
                }
            }
            SPDCBKLM protTp = (SPDCBKLM) moList.getValue("Protection");
            if (protTp != null) {
                structTpSet.add(protTp);
            }
            // Normalize A, B and Protection TPs structuring
            Set unStructTpSetClone = (Set) ((HashSet) unStructTpSet).clone();
            unStructTpSet.removeAll(structTpSet);
            structTpSet.removeAll(unStructTpSetClone);
            // Setup structuring
            List tpsList = new ArrayList();
            Iterator iter = structTpSet.iterator();
            while (iter.hasNext()) {
                tpsList.add(iter.next());
            }
            SPDCBKLM[] tps = (SPDCBKLM[]) tpsList.toArray(
                    new SPDCBKLM[tpsList.size()]);
            Batch structBatch = XCStructureManager.getStructuringOperations(resource, tps, fb);
            resource.executeBatch(structBatch);
            Iterator it = structBatch.iterator();
            while (it.hasNext()) {
                BatchOp op = (BatchOp) it.next();
                if (op.hasErrors()) {
                    throw op.getException();
                }
            }
        }
        return unStructTpSet;
    }

    /**
     * Returns the legs whose Operation equals the given value, in order; legs without an Operation
     * fall into no group. Values 1, 2 and 3 are used for create, delete and set.
     */
    private List getLegs(int xc_operation, List legList) {
        List result = new ArrayList(legList.size());
        Iterator it = legList.iterator();
        while (it.hasNext()) {
            AttributeList legAtts = (AttributeList) it.next();
            Integer op = (Integer) legAtts.getValue("Operation");
            if (op != null) {
                if (op.intValue() == xc_operation) {
                    result.add(legAtts);
                }
            }
        }
        return result;
    }

    @Override
    public AxxIterator batchDelete(MOIDList victims, Boolean cascade, IStatusFeedback fb) throws IllegalArgumentException {
        return deleteXC(victims, cascade, fb);
    }

    /**
     * Converts each SPDCBKLM in the collection to its SPHolder for the structure manager's
     * unstructuring call.
     */
    private SPHolder[] getSPHolderList(Collection tps) {
        List spList = new ArrayList();
        Iterator it = tps.iterator();
        while (it.hasNext()) {
            SPDCBKLM tp = (SPDCBKLM) it.next();
            spList.add(tp.getSPHolder());
        }
        return (SPHolder[]) spList.toArray(new SPHolder[spList.size()]);
    }

    /**
     * Collects the distinct B TPs of the given legs; doStructuring uses them as the TPs to
     * structure.
     */
    private Set getSPDCBKLMSet(List legList) {
        Set spList = new HashSet();
        Iterator legIt = legList.iterator();
        while (legIt.hasNext()) {
            AttributeList legAtts = (AttributeList) legIt.next();
            SPDCBKLM b = (SPDCBKLM) legAtts.getValue("B");
            spList.add(b);
        }
        return spList;
    }

    /**
     * Deletes each cross connect through deleteBroadcastXC on the fabric and prepares
     * unstructuring of every A and B. Each victim's A and Legs are read before the delete batch
     * runs, and the lock time is taken before execution and given to the structure manager. Any
     * exception in this phase returns an error iterator instead of throwing. defaultDelete then
     * receives both batches, after which the VCGroup types of the freed TPs are reset and the
     * groups of WAN channels are queried.
     */
    private AxxIterator deleteXC(MOIDList victims, Boolean cascade, IStatusFeedback fb) throws IllegalArgumentException {
        XmlRpcResource resource = (XmlRpcResource) getContext().getResource();
        Batch batch = new Batch();
        Batch unStructBatch = null;
        List tpList = new ArrayList();
        MOIDList channels = new MOIDList();
        try {
            SPHolder[] tps = null;
            List spList = new ArrayList();

            for (int i = 0; i < victims.size(); i++) {
                MOID xcMoid = victims.get(i);
                String[] attNames = new String[]{"Id", "Layer"};
                // This class's getAttributes override does not use the names passed in. It returns
                // its fixed attributes after the loader's transforms, and A and Legs are read from
                // that result.
                AttributeList xcAtts = getAttributes(xcMoid, attNames);
                // Collect A and B ports
                SPDCBKLM a = (SPDCBKLM) xcAtts.getValue("A");
                if (XcUtil.isWANChannel(a.getMOID())) {
                    channels.add(a.getMOID());
                }
                List allLegAtts = (List) xcAtts.getValue("Legs");
                Iterator iter = allLegAtts.iterator();
                while (iter.hasNext()) {
                    AttributeList legAtts = (AttributeList) iter.next();
                    SPDCBKLM b = (SPDCBKLM) legAtts.getValue("B");
                    tpList.add(b);
                    spList.add(b.getSPHolder());
                    if (XcUtil.isWANChannel(b.getMOID())) {
                        channels.add(b.getMOID());
                    }
                }
                // A is added after its legs, so for each victim the TP lists hold the legs' B
                // values first and then A.
                tpList.add(a);
                spList.add(a.getSPHolder());
            }
            tps = (SPHolder[]) spList.toArray(new SPHolder[spList.size()]);
            // Set lock time stamp for structure manager
            long lockTimeLimit = System.currentTimeMillis();
            // Prepare batch for deletion
            for (int i = 0; i < victims.size(); i++) {
                MOID victim = victims.get(i);
                AttributeList params = new AttributeList();
                params.add("XC", victim);
                batch.invoke(
                        XCFabric.XCFABRIC,
                        DELETE_BC_XC,
                        params.toArray(),
                        null);
            }
            // Execute batch
            resource.executeBatch(batch);
            // Prepare unstructuring batch
            unStructBatch = XCStructureManager.getUnStructuringOperations(resource, lockTimeLimit, tps, fb);
        } catch (Exception e) {
            String msg = "Unexpected error while preparing or executing cross connect deletion";
            ApplicationException e2 = new ApplicationException(msg + ":" + e.getMessage());
            // Because the error is returned rather than thrown, a failure here also skips
            // defaultDelete, the VCGroup reset and the query of the groups.
            return getErrorIterator(e2, msg);
        }
        // defaultDelete receives both the executed delete batch and the unstructuring batch. The
        // VCGroup reset and the group query below run whatever it returns.
        AxxIterator it = defaultDelete(resource, victims, unStructBatch, batch);
        // set usage to default
        setVCGroupXcUsageToDefault(resource, tpList);
        if (channels.isEmpty() == false) {
            updateMgtTree(channels);
        }
        return it;
    }

    /**
     * Derives the VCGroup MOID of a WAN channel TP: the object id is 190, a colon and the index
     * part selected by getIndexPart(moid, 1, 2), on the TP's own resource. Channels that share
     * that index part map to the same group id, which the role checks and usage maps rely on when
     * they put groups into sets.
     */
    private MOID getVcGroup(MOID moid) {
        return new MOID("no.dravivio.im.vines.eos.VCGroup",
                "190:" + MOIDUtil.getIndexPart(moid, 1, 2),
                moid.getResourceId());
    }

    /**
     * Queries are answered by the loader directly, without going through this handler's
     * getAttributes transforms.
     */
    public AxxIterator query(String[] select, IWhere where) {
        return getLoader().query(select, where);
    }

    /**
     * Reads the fixed attributes Id, Description, PEnd and Layer through the superclass, whatever
     * names are requested, then passes the list through the loader's broadcast transformer
     * followed by its TP mapper transformer. Callers such as deleteXC and transformProtectingLeg
     * read A, Legs or Protection from the returned list.
     */
    @Override
    public AttributeList getAttributes(MOID moid, String[] attributes) {
        String[] atts = new String[]{"Id", "Description", "PEnd", "Layer"};
        AttributeList list = super.getAttributes(moid, atts);
        BCPXcLoader loader = (BCPXcLoader) getLoader();
        Transformer t1 = loader.getBroadcastTransformer();
        Transformer t2 = loader.getTpMapperTransformer();
        Transformer trans = TransformerUtils.chainedTransformer(t1, t2);
        list = (AttributeList) trans.transform(list);
        return list;
    }

}
