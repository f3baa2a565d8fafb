/*
 * Models one AUG4 node in an SDH structure tree. It reads the layout of the two AUG2s below it
 * through the ManagementServer and combines them into one structure value: 42 to 45, 1 or 6. It
 * tracks edits to that value and turns them into ordered MoModification commands for itself and
 * its AUG1 children. constructEnum builds the combined value that struct holds, and interpretEnum
 * maps it back to the device value when commands are built. valueUpdated moves AUG1 children
 * between currentChildren and deletedChildren, grouped by byte 2 of their DCBKLM: 1 and 2 belong
 * to the first AUG2, 3 and 4 to the second. getApplyCommands then compares initValue with the
 * current value to place, drop or reorder the AUG1 commands around the AUG4 command.
 */
package no.dravivio.im.vines.sdh.struct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.Logger;
import no.dravivio.common.StringUtil;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.MoModification;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.struct.AUG4Point;
import no.dravivio.im.common.struct.CommonAbstractStructurePoint;
import no.dravivio.im.util.IMUtil;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.OID;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;

/**
 * Handles an AUG4 structure
 */
public class AUG4StructurePoint extends AbstractStructurePoint implements AUG4Point {
    /**
     * SUID
     */
    static final long serialVersionUID = -1861531458291365481L;
    /**
     * Struct. value: 2xAU4-2c
     */
    public static final int AU4_2cx2 = 42;
    /**
     * Struct. value: 4xaug-1.
     */
    public static final int AUG1x4 = 43;
    /**
     * Struct. value: AU4-2c + 2xaug-1.
     */
    public static final int AU4_2c_plus_AUG1x2 = 44;
    /**
     * Struct. value: 2xaug-1 + AU4-2c.
     */
    public static final int AUG1x2_plus_AU4_2c = 45;

    /**
     * Event value for AUG16.
     */
    public static final int EV_AUG16_STRUCTURE__2_AUG8 = 2;
    /**
     * Event value for AUG2.
     */
    public static final int EV_AUG2_STRUCTURE__2_AUG1 = 2;
    /**
     * Event value for AUG2.
     */
    public static final int EV_AUG2_STRUCTURE__AU4_2C = 3;
    /**
     * Event value for AUG4.
     */
    public static final int EV_AUG4_STRUCTURE__2_AUG2 = 2;
    /**
     * Event value.
     */
    public static final int EV_AUG2_STRUCTURE__UN_STRUCTURED = 1;
    /**
     * Enum id for AUG2 structure.
     */
    public static final String EN_AUG2_STRUCTURE = "AUG2_STRUCTURE";

    /**
     * AUG2 container id prefix.
     */
    public static final String CID_AUG2 = "23";

    /**
     * MOC id for AUG2.
     */
    public static final String CN_AUG2 = "no.dravivio.im.AXXMETRO.sdh.AUG2";
    /**
     * Container id given to the AUG4_STRUCTURE enums built here and to the AUG1 points created in
     * toAug1. It is assigned only after the superclass constructor has run, so it is still null
     * during that constructor's valueUpdated call.
     */
    private final ContId containerId;


    /**
     * Constructs an enum for the requested structure.
     *
     * @param slot
     * @param port
     * @param dcbklm
     * @param rid          resource id for this
     * @param structValue the struct. value
     *
     * @return constructed enum
     */
    public static final AxxEnum constructEnum(final Integer slot, final Integer port, final DCBKLM dcbklm,
                                              final RID rid, final int structValue) {
        AxxEnum rc = null;
        // The constraint lists the combined values shown to the user. The device's AUG4 values 2
        // and 3 are not in it, so the code below maps them.
        final AxxEnumConstraint nec = new AxxEnumConstraint();
        nec.addValue(EV_AUG2_STRUCTURE__UN_STRUCTURED, "Unstructured", "Unstructured");
        nec.addValue(6, "AU-4-4c", "AU-4-4c", "AU4_4C");

        nec.addValue(AUG1x4, "4xAUG-1", "4xAUG-1", "4_AUG1");
        nec.addValue(AU4_2cx2, "2xAU-4-2c", "2xAU-4-2c");
        nec.addValue(AU4_2c_plus_AUG1x2, "AU-4-2c + 2xAUG-1", "AU-4-2c + 2xAUG-1");
        nec.addValue(AUG1x2_plus_AU4_2c, "2xAUG-1 + AU-4-2c", "2xAUG-1 + AU-4-2c");

        int value = structValue;
        // Without a resource id the AUG2s cannot be read, so the value is kept as given. Only
        // values other than 1 or 43 are reported on stderr.
        if (null == rid) {
            if (EV_AUG2_STRUCTURE__UN_STRUCTURED != value && AUG1x4 != value) {
                System.err.println("Wotta? no rid and struct value=" + value + " on AUG4?");
            }
        } else if (EV_AUG4_STRUCTURE__2_AUG2 == value) {
            int aug2_1 = AUG4StructurePoint.getAug2StructValue(rid, slot, port, dcbklm, 1);
            int aug2_2 = AUG4StructurePoint.getAug2StructValue(rid, slot, port, dcbklm, 2);

            // An unstructured AUG2 next to a structured one is counted as 2xAUG-1. For example,
            // AUG2 values 1 and 3 become 2 and 3, which maps to 45 (2xAUG-1 + AU-4-2c).
            if (EV_AUG2_STRUCTURE__UN_STRUCTURED == aug2_1 && EV_AUG2_STRUCTURE__UN_STRUCTURED != aug2_2) {
                aug2_1 = EV_AUG2_STRUCTURE__2_AUG1;
            }
            if (EV_AUG2_STRUCTURE__UN_STRUCTURED != aug2_1 && EV_AUG2_STRUCTURE__UN_STRUCTURED == aug2_2) {
                aug2_2 = EV_AUG2_STRUCTURE__2_AUG1;
            }

            // The AUG2 pair (first, second) maps as follows: (2,2) to 43, (1,1) to 1, (3,3) to 42,
            // (3,2) to 44 and (2,3) to 45. Any other pair throws, for example one holding a value
            // other than 1, 2 or 3.
            if (EV_AUG2_STRUCTURE__2_AUG1 == aug2_1 && EV_AUG2_STRUCTURE__2_AUG1 == aug2_2) {
                value = AUG1x4;
            } else if (EV_AUG2_STRUCTURE__UN_STRUCTURED == aug2_1 && EV_AUG2_STRUCTURE__UN_STRUCTURED == aug2_2) {
                value = EV_AUG2_STRUCTURE__UN_STRUCTURED;
            } else if (EV_AUG2_STRUCTURE__AU4_2C == aug2_1 && EV_AUG2_STRUCTURE__AU4_2C == aug2_2) {
                value = AU4_2cx2;
            } else if (EV_AUG2_STRUCTURE__AU4_2C == aug2_1 && EV_AUG2_STRUCTURE__2_AUG1 == aug2_2) {
                value = AU4_2c_plus_AUG1x2;
            } else if (EV_AUG2_STRUCTURE__2_AUG1 == aug2_1 && EV_AUG2_STRUCTURE__AU4_2C == aug2_2) {
                value = AUG1x2_plus_AU4_2c;
            } else {
                throw new RuntimeException("I've no idea what I'm doing.");
            }
        } else if (3 == value) {
            value = 6;
        }
        rc = new AxxEnum(value, nec);
        rc.setDynamicConstraint(nec);
        return rc;
    }

    /**
     * Reads the structure value of one of the two AUG2s below this AUG4.
     *
     * @param rid     resource id
     * @param slot
     * @param port
     * @param dcbklm
     * @param aug2Num 1 or 2
     *
     * @return structure value of the AUG2
     */
    private static int getAug2StructValue(final RID rid, final Integer slot, final Integer port,
                                          final DCBKLM dcbklm, final int aug2Num) {
        final ManagementServer ms
                = (ManagementServer)ServiceLocator.getInstance().lookup("ManagementServer", true);
        // The AUG4 object id is 24:slot.port followed by the hex form of this DCBKLM.
        final String aug4oid = "24:" + slot + "." + port + "." + dcbklm.toHexString();
        final MOID aug4 = new MOID("no.dravivio.im.vines.sdh.AUG4", aug4oid, rid);
        // Any exception from these two reads is printed, and the method goes on to read the AUG2.
        try {
            Object tmp = ms.getAttribute(aug4, "AUG2");
            final MOID table = ((AttRef)tmp).getMoid();
            tmp = ms.getAttribute(table, "Rows");
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        // The AUG2 id is this DCBKLM with byte 2 set to 1 for the first AUG2 and 3 for the second.
        // These are the first AUG1 indices of each group in findAug2Children. The old byte is put
        // back once the oid string is built.
        final byte old = dcbklm.byteValue()[2];
        dcbklm.byteValue()[2] = (byte)((1 == aug2Num) ? aug2Num : aug2Num + 1);
        final String oid = "23:" + slot + "." + port + "." + dcbklm.toHexString();
        dcbklm.byteValue()[2] = old;
        // The 23 prefix used above equals CID_AUG2, and the class name is CN_AUG2.
        final MOID aug2 = new MOID(CN_AUG2, oid, rid);
        AxxEnum attr = null;
        // An MBeanException while reading Structure becomes an OperationException that names the
        // AUG2 oid.
        try {
            attr = (AxxEnum)ms.getAttribute(aug2, "Structure");
        } catch (final MBeanException e) {
            throw new OperationException("Failed to get structure value for AUG2: " + oid, aug2);
        }

        return attr.value();
    }

    /**
     * @param slot
     * @param port
     * @param rid           this guys resource id
     * @param dcbklm
     * @param structValue  the structure value for this aug-4
     * @param children      child elements for this aug-4
     * @param containerId
     */
    public AUG4StructurePoint(final Integer slot, final Integer port, final RID rid, final DCBKLM dcbklm,
                              final int structValue, final List<CommonAbstractStructurePoint> children,
                              final ContId containerId) {
        // The superclass constructor calls valueUpdated while initValue is -1, so this class's
        // override defers to the superclass. The 7 is the goal structure passed along to that
        // call.
        super(dcbklm, structValue, "AUG4_STRUCTURE", children, 7);
        this.containerId = containerId;
        // Slot and port are set after super so that they also propagate to the children passed in.
        setSlot(slot);
        setPort(port);
        // struct is replaced by the combined value, but initValue stays the raw structValue set by
        // the superclass constructor. For a device value of 2, struct may become 43 while
        // initValue remains 2.
        struct = AUG4StructurePoint.constructEnum(slot, port, dcbklm, rid, structValue);
    }

    /**
     * Interprets the enum from the gui or wherever.
     *
     * @param targetStruct
     *
     * @return interpreted goal value
     */
    protected int interpretGoal(final AxxEnum targetStruct) {
        // Only AUG4_STRUCTURE enums are translated: 3 becomes 6, while 1 and 2 stay as they are,
        // and any other value with that id throws. Enums with another constraint id pass their
        // value through unchanged.
        int rc = targetStruct.value();
        if ("AUG4_STRUCTURE".equals(targetStruct.getConstraintId())) {
            switch (targetStruct.value()) {
                case 1:
                    //nothing
                    break;
                case 2:
                    rc = 2;
                    break;
                case 3:
                    rc = 6;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown structure value: " + targetStruct);
            }
        }

        return rc;
    }

    /**
     * Maps a structure goal to the value this point takes.
     *
     * @param goal
     *
     * @return constructed enum
     */
    protected AxxEnum getValueInStructure(final int goal) {
        // Goal 1 gives 1, goal 6 gives 3, goal 10 gives 42, and goals 2, 3 and 5 all give 43. An
        // unknown goal throws.
        AxxEnum rc = new AxxEnum("AUG4_STRUCTURE", containerId);
        switch (goal) {
            case 1:
                rc.setValue(1);
                break;
            case AUG1x4:
            case AUG1x2_plus_AU4_2c:
            case AU4_2c_plus_AUG1x2:
            case AU4_2cx2:
                // For goals 42 to 45 the enum built above is discarded and replaced by one with no
                // constraint id and no containerId.
                rc = new AxxEnum(goal);
                break;
            case 6:
                rc.setValue(3);
                break;
            case 10:
                rc.setValue(AU4_2cx2);
                break;
            case 2:
            case 3:
            case 5:
                rc.setValue(AUG1x4);
                break;
            default:
                throw new IllegalArgumentException("Unknown structure goal: " + goal);
        }
        return rc;
    }

    /**
     * Builds the modifications for this AUG4 and its AUG1 children.
     */
    @Override
    public List<MoModification> getApplyCommands(final MOID entryPoint) {
        ArrayList<MoModification> rc = new ArrayList<MoModification>();
        // The same iterator goes to appendAug1Mods once, either before or after the AUG4 command,
        // so each altered child is processed exactly once.
        final List<CommonAbstractStructurePoint> children = getAltredStructurePoints();
        final Iterator<CommonAbstractStructurePoint> iter = children.iterator();
        // al collects the single Structure attribute that processDeleted or processChanged writes.
        AttributeList al = new AttributeList();
        final List<MoModification> append = new ArrayList<MoModification>();
        // Worked case: initValue 1 with value 43 defers the AUG1s, so the AUG4 command comes
        // first. initValue 43 with value 1 does not defer them, so the AUG1 commands are already
        // in rc when the process methods run.
        final boolean deferAUG1s = determineAug1DeferOrder(initValue, getStructureValue().value());
        if (!deferAUG1s) {
            appendAug1Mods(rc, iter, entryPoint);
        }

        MoModification augMoMod = null;
        // State 'd' resets the structure. State 'n' with value 1 needs no command, and any other
        // 'n' falls through into 'c' because there is no break.
        switch (getState()) {
            case 'd':
                augMoMod = processDeleted(al, augMoMod, entryPoint, struct, initValue, rc);
                break;
            case 'n':
                if (struct.value() == 1) {
                    break;
                }
            case 'c':
                augMoMod = processChanged(append, al, augMoMod, entryPoint, struct, initValue, rc);
                break;
            default:
                // nothing
                break;
        }
        // Every process method returns null, so augMoMod is non-null only when processChanged
        // found no case for the target value, for example 2 or 3. That command is added here with
        // the entry point as its MOID.
        if (null != augMoMod) {
            augMoMod.setMoid(entryPoint);
            rc.add(augMoMod);
        }
        rc.addAll(append);
        if (deferAUG1s) {
            appendAug1Mods(rc, iter, entryPoint);
        }
        return rc;
    }

    /**
     * @param al
     * @param augMoMod
     * @param entryPoint
     * @param target
     * @param initval
     * @param rc
     *
     * @return always null
     */
    private MoModification processDeleted(final AttributeList al, MoModification augMoMod, final MOID entryPoint,
                                          final AxxEnum target, final int initval, final ArrayList<MoModification> rc) {
        // Deleting writes Structure 1 straight into rc and returns null, so getApplyCommands adds
        // nothing more for this point.
        al.add(new Attribute("Structure", new AxxEnum(1, "AUG4_STRUCTURE")));
        augMoMod = new MoModification('s', al);
        augMoMod.setFailAtInstanceNotFound(false);
        augMoMod.setMoid(entryPoint);
        rc.add(augMoMod);
        return null;
    }

    /**
     * @param append
     * @param al
     * @param augMoMod
     * @param entryPoint
     * @param target
     * @param initval
     * @param rc
     *
     * @return modification still to be added, or null
     */
    private MoModification processChanged(final List<MoModification> append, final AttributeList al,
                                          MoModification augMoMod, final MOID entryPoint, final AxxEnum target,
                                          final int initval, final ArrayList<MoModification> rc) {
        // The Structure attribute carries the device value from interpretEnum, so targets 42 to 45
        // are all written as 2 and target 6 as 3. A change among 42 to 45 therefore leaves the
        // AUG4 attribute's value the same.
        al.add(new Attribute("Structure", interpretEnum(target)));
        augMoMod = new MoModification('s', al);

        // Dispatch is on the combined value. Each handler uses initval to decide whether the AUG4
        // command is needed and whether AUG1 commands already in rc are kept, moved or dropped.
        switch (target.value()) {
            case 1:
                augMoMod = processUnstructured(augMoMod, entryPoint, rc);
                break;
            case 6:
                augMoMod = processAu44c(augMoMod, entryPoint, initval, rc);
                break;
            case AU4_2cx2:
                augMoMod = processAu42cx2(augMoMod, entryPoint, initval, rc);
                break;
            case AUG1x4:
                augMoMod = processAug1x4(augMoMod, entryPoint, initval, rc);
                break;
            case AU4_2c_plus_AUG1x2:
                augMoMod = processAug42cPlusAug1x2(augMoMod, entryPoint, target, initval, rc);
                break;
            case AUG1x2_plus_AU4_2c:
                augMoMod = processAug1x2PlusAu42c(augMoMod, entryPoint, initval, rc);
                break;
            default:
                // nothing
                break;
        }
        return augMoMod;
    }

    /**
     * @param augMoMod
     * @param entryPoint
     * @param initval
     * @param rc
     *
     * @return invariant value null
     */
    private MoModification processAu44c(final MoModification augMoMod, final MOID entryPoint, final int initval,
                                        final ArrayList<MoModification> rc) {
        augMoMod.setMoid(entryPoint);
        // The command is added when the starting value is 1, 42, 43, 44 or 45. For any other
        // starting value, 6 included, nothing is added.
        switch (initval) {
            case 1:
                //ok
                rc.add(augMoMod);
                break;
            case AU4_2cx2:
                //ok
                rc.add(augMoMod);
                break;
            case AUG1x4:
                //ok
                rc.add(augMoMod);
                break;
            case AU4_2c_plus_AUG1x2:
                //ok
                rc.add(augMoMod);
                break;
            case AUG1x2_plus_AU4_2c:
                //ok
                rc.add(augMoMod);
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * @param augMoMod
     * @param entryPoint
     * @param rc
     *
     * @return invariant value null
     */
    private MoModification processUnstructured(final MoModification augMoMod, final MOID entryPoint,
                                               final ArrayList<MoModification> rc) {
        augMoMod.setMoid(entryPoint);
        rc.add(augMoMod);
        return null;
    }

    /**
     * @param augMoMod
     * @param entryPoint
     * @param initval
     * @param rc
     *
     * @return invariant value null
     */
    private MoModification processAu42cx2(final MoModification augMoMod, final MOID entryPoint, final int initval,
                                          final ArrayList<MoModification> rc) {
        augMoMod.setMoid(entryPoint);
        // Only a start from 1 or 6 adds the AUG4 command. From 42 to 45 the device value is
        // already 2, so nothing is added.
        switch (initval) {
            case 1:
                //ok
                rc.add(augMoMod);
                break;
            case 6:
                //ok
                rc.add(augMoMod);
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * @param augMoMod
     * @param entryPoint
     * @param initval
     * @param rc
     *
     * @return invariant value null
     */
    private MoModification processAug1x4(final MoModification augMoMod, final MOID entryPoint, final int initval,
                                         final ArrayList<MoModification> rc) {
        augMoMod.setMoid(entryPoint);
        // From 1 or 6 the AUG4 command is added. From 45 or 44 no AUG4 command is added; instead,
        // the AUG1 commands of the AUG2 that held AU-4-2c (the second for 45, the first for 44)
        // move to the end of rc.
        switch (initval) {
            case 1:
                rc.add(augMoMod);
                break;
            case 6:
                rc.add(augMoMod);
                break;
            case AUG1x2_plus_AU4_2c:
                final List<MoModification> newAug1s = filterAug1(rc, 2);
                rc.addAll(newAug1s);
                break;
            case AU4_2c_plus_AUG1x2:
                final List<MoModification> newAug1s1 = filterAug1(rc, 1);
                rc.addAll(newAug1s1);
                break;
            default:
                // nothing
                break;
        }
        return null;
    }

    /**
     * @param augMoMod
     * @param entryPoint
     * @param initval
     * @param rc
     *
     * @return invariant value null
     */
    private MoModification processAug1x2PlusAu42c(final MoModification augMoMod, final MOID entryPoint,
                                                  final int initval, final ArrayList<MoModification> rc) {
        augMoMod.setMoid(entryPoint);
        // From 45 the structure is unchanged and rc is cleared, which also drops the AUG1 commands
        // added earlier. From 44 the first AUG2's AUG1 commands move to the end. From 42, 43 or
        // any other value nothing is added.
        switch (initval) {
            case 1:
                rc.add(augMoMod);
                break;
            case 6:
                rc.add(augMoMod);
                break;
            case AUG1x2_plus_AU4_2c:
                //this is the current structure.
                // nothing to do
                rc.clear();
                break;
            case AU4_2c_plus_AUG1x2:
                final List<MoModification> newAug1s = filterAug1(rc, 1);
                rc.addAll(newAug1s);
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * @param augMoMod
     * @param entryPoint
     * @param target
     * @param initval
     * @param rc
     *
     * @return invariant value null
     */
    private MoModification processAug42cPlusAug1x2(final MoModification augMoMod, final MOID entryPoint,
                                                   final AxxEnum target, final int initval,
                                                   final List<MoModification> rc) {
        augMoMod.setMoid(entryPoint);
        // From 44 rc is cleared, and from 42 or 43 nothing is added. From 45 the second AUG2's
        // AUG1 commands move to the end. Any other starting value adds nothing and is logged as an
        // error; target is used only in that log line.
        switch (initval) {
            case 1:
                rc.add(augMoMod);
                break;
            case 6:
                rc.add(augMoMod);
                break;
            case AU4_2c_plus_AUG1x2:
                // nothing
                rc.clear();
                break;
            case AU4_2cx2:
            case AUG1x4:
                // nothing
                break;
            case AUG1x2_plus_AU4_2c:
                final List<MoModification> newAug1s = filterAug1(rc, 2);
                rc.addAll(newAug1s);
                break;
            default:
                Logger.getLogger().error("CODING ERROR: initValue was " + initval + ", target was: " + target);
        }
        return null;
    }

    /**
     * Removes the modifications of the AUG1s below the given AUG2 from the list.
     *
     * @param cmds
     * @param aug2Num
     *
     * @return the removed modifications
     */
    @SuppressWarnings({"SuspiciousMethodCalls"})
    private List<MoModification> filterAug1(final List<MoModification> cmds, final int aug2Num) {
        final ArrayList<MoModification> rc = new ArrayList<MoModification>();

        // Row aug2Num-1 lists the AUG1 indices under that AUG2: 1 and 2 under the first, 3 and 4
        // under the second.
        final int[][] aug1indices = {{1, 2}, {3, 4}};
        final Iterator<MoModification> iter = cmds.iterator();
        while (iter.hasNext()) {
            final MoModification mod = iter.next();

            final OID objectId = mod.getMoid().getObjectId();
            boolean add = false;
            int chk = -1;
            // A command with an object id takes its AUG1 index from the character at index 4 of
            // the text StringUtil.substringFrom returns for its label. A non-digit there makes
            // Integer.parseInt throw. A command without an object id takes the index from value B
            // of its SPDCBKLM attribute A.
            if (null != objectId) {
                String oid = IMUtil.getInstance().getLabel(mod.getMoid());
                oid = StringUtil.substringFrom(oid, '.', 2);
                oid = oid.substring(4, 5);
                chk = Integer.parseInt(oid);
            } else {
                final SPDCBKLM spDcbklm = (SPDCBKLM)mod.getAttributeList().getValue("A");
                chk = spDcbklm.getValueB();
            }

            for (int i = 0; i < aug1indices[aug2Num - 1].length && false == add; i++) {
                add = aug1indices[aug2Num - 1][i] == chk;
            }
            if (add) {
                rc.add(mod);
            }
        }
        // Matching commands are removed from cmds and returned in their original order. The
        // callers add them back, which moves them to the end of the list.
        cmds.removeAll(rc);
        return rc;
    }

    /**
     * @param target
     *
     * @return translated enum
     */
    private AxxEnum interpretEnum(final AxxEnum target) {
        // This is the inverse of interpretGoal for 3 and 6: 6 becomes 3, and 10 and 42 to 45
        // become 2. Any other value passes through unchanged.
        int rc = target.value();
        switch (target.value()) {
            case 6:
                rc = 3;
                break;
            case 10:
            case AUG1x4:
            case AUG1x2_plus_AU4_2c:
            case AU4_2c_plus_AUG1x2:
            case AU4_2cx2:
                rc = EV_AUG4_STRUCTURE__2_AUG2;
                break;
            default:
                // nothing
                break;
        }
        return new AxxEnum(rc, "AUG4_STRUCTURE", containerId);
    }

    /**
     * @param list
     * @param iterator
     * @param entry
     */
    private void appendAug1Mods(final ArrayList<MoModification> list, final Iterator<CommonAbstractStructurePoint> iterator,
                                final MOID entry) {
        MOID childMoid = null;
        String newOid = null;
        // The AUG1 prefix is 21:slot.port followed by the first four hex characters of the entry
        // point's DCBKLM. It is built once, and only when there is at least one child.
        if (iterator.hasNext()) {
            final SPDCBKLM entrySpDcbklm = new SPDCBKLM(entry);
            newOid = "21:" + entrySpDcbklm.getSlot() + "." + entrySpDcbklm.getPort() + "."
                + entrySpDcbklm.getDcbklm().toHexString().substring(0, 4);
        }
        while (iterator.hasNext()) {
            final CommonAbstractStructurePoint element = iterator.next();
            final DCBKLM cbklm = element.getDcbklm();
            // Each child's id appends its own DCBKLM hex from the fifth character on, so the
            // leading part comes from the entry point and the trailing part from the child. The
            // children's commands are added to list in iteration order.
            final String aug1Oid = newOid + cbklm.toHexString().substring(4);
            childMoid = new MOID("no.dravivio.im.vines.sdh.AUG1", aug1Oid, entry.getResourceId());
            List<MoModification> aug1Apply = element.getApplyCommands(childMoid);
            list.addAll(aug1Apply);
        }
    }

    /**
     * @param thisInitValue
     * @param thisValue
     *
     * @return true means the AUG1 modifications go after this point's own
     */
    private boolean determineAug1DeferOrder(final int thisInitValue, final int thisValue) {
        // Returns true only when the AUG4 starts outside 43, 44 and 45 and its value has changed.
        // For example, 1 to 43 gives true, 43 to 1 gives false, and 6 to 6 gives false.
        return thisInitValue != AU4_2c_plus_AUG1x2 && thisInitValue != AUG1x2_plus_AU4_2c
            && thisInitValue != AUG1x4 && thisValue != thisInitValue;
    }

    /**
     * @return the MO class of this point
     */
    @Override
    public String getMoidClass() {
        return "no.dravivio.im.vines.sdh.AUG4";
    }

    /**
     * @return prefix for the display hint
     */
    @Override
    protected String getHintPrefix() {
        return "aug4";
    }

    /**
     * Overrides parent
     *
     * @param oldEnum
     * @param newEnum
     * @param goalStructure
     */
    @Override
    public void valueUpdated(final AxxEnum oldEnum, final AxxEnum newEnum, final int goalStructure) {
        // initValue is -1 only while the superclass constructor runs. In that case the superclass
        // behaviour applies instead of the child moves below.
        if (-1 != initValue) {
            switch (newEnum.value()) {
                case 1:
                    deStructure();
                    break;
                // A value of 3 becomes AU-4-4c: toAu4_4c sets struct to 6, and that 6 is copied
                // back into newEnum. The method then returns before the struct.setValue below.
                case 3:
                    toAu4_4c();
                    newEnum.setValue(struct.value());
                    return;
                case AUG1x4:
                    // Both AUG2s get AUG1 pairs. When the goal is 43 itself the AUG1s get goal 1;
                    // otherwise they get the outer goal.
                    toAug1(1, (AUG1x4 == goalStructure) ? 1 : goalStructure);
                    toAug1(2, (AUG1x4 == goalStructure) ? 1 : goalStructure);
                    break;
                case AU4_2cx2:
                    toAu4_2c(1);
                    toAu4_2c(2);
                    break;
                case AU4_2c_plus_AUG1x2:
                    // The first AUG2 drops its AUG1s for AU-4-2c while the second gets AUG1s. If
                    // the goal is this same combined value, those AUG1s get goal -1; case 45
                    // mirrors this.
                    toAu4_2c(1);
                    toAug1(2, AU4_2c_plus_AUG1x2 == goalStructure ? -1 : goalStructure);
                    break;
                case AUG1x2_plus_AU4_2c:
                    toAug1(1, AUG1x2_plus_AU4_2c == goalStructure ? -1 : goalStructure);
                    toAu4_2c(2);
                    break;
                default:
                    // nothing
                    break;
            }

            // The combined value is stored for every case except 3, including values that matched
            // no case above.
            struct.setValue(newEnum.value());
        } else {
            super.valueUpdated(oldEnum, newEnum, goalStructure);
        }
    }

    /**
     * @param aug2Num
     */
    private void toAu4_2c(final int aug2Num) {
        // Unlike deleteChildren, the moved children are not given value 1 first.
        final List<CommonAbstractStructurePoint> toDelete = findAug2Children(currentChildren, aug2Num);
        deletedChildren.addAll(toDelete);
        currentChildren.removeAll(toDelete);
    }

    /**
     * @param l
     * @param num
     *
     * @return children for this
     */
    private List<CommonAbstractStructurePoint> findAug2Children(final List<CommonAbstractStructurePoint> l, final int num) {
        // Groups AUG1s by byte 2 of their DCBKLM; the arrays are sorted, as Arrays.binarySearch
        // requires. It returns a new list and leaves l unchanged.
        byte[] aug1BValues = null;
        if (1 == num) {
            aug1BValues = new byte[]{1, 2};
        } else {
            aug1BValues = new byte[]{3, 4};
        }
        List<CommonAbstractStructurePoint> rc = new ArrayList<CommonAbstractStructurePoint>();
        final Iterator<CommonAbstractStructurePoint> iter = l.iterator();
        while (iter.hasNext()) {
            final CommonAbstractStructurePoint aug1 = iter.next();
            final DCBKLM dcbklm = aug1.getDcbklm();
            if (-1 < Arrays.binarySearch(aug1BValues, dcbklm.byteValue()[2])) {
                // match
                rc.add(aug1);
            }
        }
        return rc;
    }

    /**
     * Gives the AUG2 numbered aug2Num its two AUG1s. It reuses current ones if there are any,
     * otherwise restores deleted ones that existed at the start, otherwise creates new ones.
     */
    private void toAug1(final int aug2Num, final int goal) {
        final List<CommonAbstractStructurePoint> cur = findAug2Children(currentChildren, aug2Num);
        boolean updateCurrent = false;
        // With no current AUG1 under this AUG2, deleted ones whose initial state is 'n' were
        // created in this session and are not restored; they stay in deletedChildren.
        if (cur.isEmpty()) {
            // check deleted
            List<CommonAbstractStructurePoint> deleted = findAug2Children(deletedChildren, aug2Num);
            final List<CommonAbstractStructurePoint> notReallyHere = new ArrayList<CommonAbstractStructurePoint>();
            final Iterator<CommonAbstractStructurePoint> iter = deleted.iterator();
            while (iter.hasNext()) {
                final CommonAbstractStructurePoint pt = iter.next();
                if (pt.getInitState() == 'n') {
                    notReallyHere.add(pt);
                }
            }
            deleted.removeAll(notReallyHere);
            if (!deleted.isEmpty()) {
                currentChildren.addAll(deleted);
                deletedChildren.removeAll(deleted);
                updateCurrent = true;
            } else {
                // With nothing to restore, two new points are made. Each copies this point's
                // DCBKLM bytes and sets byte 2 to 1 and 2, or to 3 and 4.
                byte[] aug1Bs = null;
                if (1 == aug2Num) {
                    aug1Bs = new byte[]{1, 2};
                } else {
                    aug1Bs = new byte[]{3, 4};
                }
                for (int i = 0; i < aug1Bs.length; i++) {
                    byte[] bytes = new byte[getDcbklm().byteValue().length];
                    System.arraycopy(getDcbklm().byteValue(), 0, bytes, 0, bytes.length);
                    bytes[2] = aug1Bs[i];
                    final DCBKLM aug1klm = new DCBKLM(bytes);

                    final AUG1StructurePoint aug1 = new AUG1StructurePoint(aug1klm,
                                                                           EV_AUG2_STRUCTURE__UN_STRUCTURED, new ArrayList
                        <CommonAbstractStructurePoint>(), containerId);
                    // The new points take the goal directly and are marked new, with initial value
                    // 1 and this point's slot and port. updateCurrent stays false, so the loop
                    // below does not run for them.
                    aug1.applyValue(new AxxEnum(goal));
                    aug1.setState('n');
                    aug1.setInitState('n');
                    aug1.setInitValue(EV_AUG2_STRUCTURE__UN_STRUCTURED);
                    aug1.setSlot(slot);
                    aug1.setPort(port);
                    currentChildren.add(aug1);
                }
            }
        } else {
            updateCurrent = true;
        }
        // The goal is applied to every current child, including those of the other AUG2.
        if (updateCurrent) {
            final Iterator<CommonAbstractStructurePoint> iter = currentChildren.iterator();
            while (iter.hasNext()) {
                final CommonAbstractStructurePoint pt = iter.next();
                pt.applyValue(new AxxEnum(goal));
            }
        }
    }

    private void toAu4_4c() {
        // deStructure reads the old struct value, so it must run before struct is set to 6.
        deStructure();
        struct.setValue(6);
    }

    private void deStructure() {
        // deleteChildren is called only when the current value is 42, 43, 44 or 45. From 1 or 6
        // the children are left as they are.
        switch (getStructureValue().value()) {
            case AUG1x4:
            case AU4_2cx2:
            case AU4_2c_plus_AUG1x2:
            case AUG1x2_plus_AU4_2c:
                deleteChildren();
                break;
            default:
                // nothing
                break;
        }
    }

}
