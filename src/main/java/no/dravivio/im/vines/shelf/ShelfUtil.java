/*
 * Static helpers for shelf slots and module modes. IntSet and IntMultiMap hold fixed tables of
 * mode values, and lookups over them tell whether a mode needs an expansion module, supports
 * equipment protection, or maps to an expansion or protection mode. Slot arithmetic pairs service
 * module slots 3 and 5 with expansion slot 7, and slots 4 and 6 with slot 8. getPortLocation uses
 * that pairing to move ports onto the expansion slot. The has*Module methods filter by slot number
 * first and only then read the slot's ExpectedMode attribute through the ManagementServer found by
 * ServiceLocator. Each MOID builder puts a fixed index prefix before the slot, or before the slot
 * and port.
 */
package no.dravivio.im.vines.shelf;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.SPHolder;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;


public class ShelfUtil implements IMC {

    /**
     * Sets built from these arrays keep each value once; the combined sets further down are unions
     * of these part sets.
     */
    public static final IntSet systemControllers = new IntSet(
            new int[] { 2, 3, 4 }
            );

    public static final IntSet serviceModulesWithEm = new IntSet(
            new int[] { 6, 11, 12, 13 }
            );

    public static final IntSet serviceModulesWithoutEm = new IntSet(
            new int[] { 8, 10, 7, 5 }
            );

    public static final IntSet unprotExpansionModules = new IntSet(
            new int[] { 20, 24, 22, 29 }
            );

    public static final IntSet protExpansionModules = new IntSet(
            new int[] { 25, 23, 30 }
            );

    /**
     * fanModules is the last part set. Static fields initialize in textual order and the unions
     * below read all five part sets, so moving a union above any part would pass null to addAll
     * and throw NullPointerException.
     */
    public static final IntSet fanModules = new IntSet(
            new int[] { 28 }
            );

     /**
      * Each row is a key followed by its values, so {17, 20, 29, 30} becomes key 17 holding {20,
      * 29, 30}. Keys 13 and 12 both hold 8, so getKey(8) returns whichever of them the map
      * iterates first.
      */
     public static final IntMultiMap typeToModeMapping = new IntMultiMap(
     		new int[][] { { 17, 20, 29, 30 }, { 16, 24, 25 },
                      { 15, 22, 23 },
                      { 6, 4 }, { 5, 3 },
                      { 4, 2 }, { 13, 8, 10 },
                      { 12, 8, 11, 7 }, { 9, 13 }, { 8, 12 }, { 7, 5, 6 } }
             );

     /**
      * Keys 6, 11, 12 and 13 are exactly the modes needExpansionModule accepts.
      * getRequiredExpansionMode(11) returns 20, and a mode without an entry returns -1.
      */
     public static final IntMultiMap modeToExpansionMapping = new IntMultiMap(
    		 new int[][] { { 6, 29 }, { 11, 20 },
                            { 12, 22 }, { 13, 24 }
                      }
             );

     /**
      * Only modes 6, 12 and 13 have an entry, so supportsEquipmentProtection is true just for
      * them. getProtectionExpansionMode(12) is 23, and any other mode gives -1.
      */
     public static final IntMultiMap modeToProtectionMapping = new IntMultiMap(
    		 new int[][] { { 6, 30 }, { 12, 23 },
                            { 13, 25 }
                      }
             );

     /**
      * getEMProtectionMode(29) returns 30. An expansion mode with no row here, such as 20, gives
      * -1.
      */
     public static final IntMultiMap unprotToProtExpansionMapping = new IntMultiMap(
    		 new int[][] { { 29, 30 }, { 24, 25 },
                            { 22, 23 }
                      }
             );

    //All modes except the system controller modes
    public static final IntSet notSystemControllers = new IntSet().addAll( serviceModulesWithEm ).addAll( serviceModulesWithoutEm ).
                addAll(protExpansionModules).addAll(unprotExpansionModules).addAll(fanModules);

    //All modes except the service module modes
    public static final IntSet notServiceModules = new IntSet().addAll( systemControllers ).
            addAll(protExpansionModules).addAll(unprotExpansionModules).addAll(fanModules);

    //All modes except the expansion module modes
    public static final IntSet notExpansionModules = new IntSet().addAll( systemControllers ).addAll( serviceModulesWithEm ).
                addAll(serviceModulesWithoutEm).addAll(fanModules);

    /**
     * An Integer HashSet with int overloads. addAll(IntSet) returns the set itself so unions can
     * be chained in one expression, whereas HashSet.addAll returns a boolean.
     */
    public static class IntSet extends HashSet<Integer> {
        private static final long serialVersionUID = 1L;

        public IntSet() {
        }

        public IntSet addAll(IntSet set) {
            super.addAll(set);
            return this;
        }

        /**
         * Adds the array elements in order. Repeated values are stored once, and an empty array
         * gives an empty set.
         */
        public IntSet(int[] set) {
            for (int i = 0 ; i < set.length ; i++) {
                add(new Integer(set[i]));
            }
        }

        /**
         * Boxes the int and delegates to the Object overload, so stored Integers are matched by
         * value.
         */
        public boolean contains(int val) {
            return contains(new Integer(val));
        }
    }

    /**
     * Maps an int key to an IntSet of int values. Rows given to the constructor are merged by key,
     * and get(int) and getKey(int) answer -1 when nothing matches.
     */
    public static class IntMultiMap extends HashMap<Integer, IntSet> {
        private static final long serialVersionUID = 1L;

        public IntMultiMap() {
        }

        /**
         * Rows with the same first element merge into one set. A row holding only its key adds no
         * entry, and an empty row throws ArrayIndexOutOfBoundsException at values[0].
         */
        public IntMultiMap(int[][] matrix) {
            for(int i = 0 ; i < matrix.length ; i++) {
                int[] values = matrix[i];
                int key = values[0];
                for (int j = 1 ; j < values.length ; j++) {
                    int value = values[j];
                    put(key, value);
                }
            }
        }

        /**
         * Values are kept in an IntSet per key, so duplicate values under one key are kept once.
         */
        public void put(int key, int value) {
            // The value set for a key is created on first use, so a key present in the map always
            // holds at least one value.
            IntSet set = super.get(new Integer(key));
            if (set == null) {
                set = new IntSet();
                super.put(new Integer(key), set);
            }
            set.add(new Integer(value));
        }

        /**
         * Returns the first value the key's set iterates over, or -1 when the key is absent. For
         * single-value keys that is the only value; with several values the choice follows HashSet
         * iteration order.
         */
        public int get(int key) {
            int result = -1;
            Collection<Integer> values = (Collection)super.get(new Integer(key));
            if (values!=null && !values.isEmpty()) {
                result = values.iterator().next().intValue();
            }
            return result;
        }

        /**
         * Scans entries in HashMap order and stops at the first set containing the value, so a
         * value held under two keys yields only one of them. No match gives -1.
         */
        public int getKey(int value) {
            int result = -1;
            Integer val = new Integer(value);
            Iterator<Map.Entry<Integer, IntSet>> iter = entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                if (((Collection)entry.getValue()).contains(val)) {
                    result = ((Integer)entry.getKey()).intValue();
                    break;
                }
            }
            return result;
        }

        public boolean containsKey(int key) {
            return super.containsKey(new Integer(key));
        }

        /**
         * True if the key holds the value.
         */
        public boolean containsValue(int key, int value) {
            IntSet set = super.get(new Integer(key));
            return set != null && set.contains(new Integer(value));
        }
    }

    /**
     * True only for modes 12 and 13, the same modes getPortLocation places entirely on the
     * expansion slot.
     */
    public static boolean isPDHModule(int expectedMode) {
        boolean res = false;
        switch(expectedMode) {
            case 12: case 13:
                res = true;
                break;
        }
        return res;
    }

    /**
     * Accepts modes 7, 8, 10 and 11; isWANLAN_GE_Module below accepts exactly the same four.
     */
    public static boolean isWANLANModule(int expectedMode) {
    	boolean res = false;
    	switch (expectedMode) {
    	case 7: case 8: case 10: case 11:
    		res = true;
    		break;
        }
    	return res;
    }

    public static boolean isWANLAN_GE_Module(int expectedMode) {
    	boolean res = false;
        switch(expectedMode) {
            case 7: case 8: case 10: case 11:
                res = true;
                break;
        }
        return res;
    }

    /**
     * Modes 2, 5 and 6 count as SDH here, and hasSDHModule relies on this test.
     */
    public static boolean isSDHModule(int expectedMode) {
        boolean res = false;
        switch(expectedMode) {
        case 2 : case 5 : case 6 :
                res = true;
                break;
        }
        return res;
    }

    public static boolean isPDHE1Module(int expectedMode) {
        boolean res = false;
        switch(expectedMode) {
        case 13: case 25:
                res = true;
                break;
        }
        return res;
    }

    public static boolean isPDHE3Module(int expectedMode) {
        boolean res = false;
        switch(expectedMode) {
        case 12 : case 22 : case 23 :
                res = true;
                break;
        }
        return res;
    }

    /**
     * Builds the slot MOID in the same "161:" index form as createSlotMoid and reads its
     * ExpectedMode attribute. A management failure is rethrown as OperationException, which the
     * public has*Module methods pass on to their callers.
     */
    private static int getExpectedMode(RID rid, int slotNr) throws OperationException {
        MOID slot = new MOID(Slot.class.getName(), "161:"+slotNr, rid);
        AxxEnum expectedMode = null;
        try {
            expectedMode = (AxxEnum)getManagementServer().getAttribute(slot, Slot.ATTR_EXPMODE);
        } catch (MBeanException e) {
            throw new OperationException("Could not read excepted mode", e);
        }
        return expectedMode.value();
    }

    /**
     * The slot check comes first, so slots outside 3 to 6 return false without contacting the
     * management server.
     */
    public static boolean hasPDHModule(RID rid, int slotNr) throws OperationException {
        //PDH is only supported in service module slots 3-6
        switch (slotNr) {
        case 3:
        case 4:
        case 5:
        case 6:
            break;
        default:
            return false;
        }
        return isPDHModule(getExpectedMode(rid, slotNr));
    }

    public static boolean hasPDHE1Module(RID rid, int slotNr) throws OperationException {
        //PDH is only supported in service module slots 3-6
        switch (slotNr) {
	    case 3:
	    case 4:
	    case 5:
	    case 6:
            break;
	    default:
            return false;
        }
        return isPDHE1Module(getExpectedMode(rid, slotNr));
    }

    public static boolean hasPDHE3Module(RID rid, int slotNr) throws OperationException {
        //PDH is only supported in service module slots 3-6
        switch (slotNr) {
        case 3:
        case 4:
        case 5:
        case 6:
            break;
        default:
            return false;
        }
        return isPDHE3Module(getExpectedMode(rid, slotNr));
    }

    /**
     * Unlike the PDH checks, this queries every slot up to 6, including system controller slots.
     */
    public static boolean hasSDHModule(RID rid, int slotNr) throws OperationException {
        //No SDH supported in slots above 6
        if (slotNr > 6) {
            return false;
        }
        return isSDHModule(getExpectedMode(rid, slotNr));
    }

    /**
     * Returns from inside the switch, querying the server only for slots 3 to 6.
     */
    public static boolean hasWANLANModule(RID rid, int slotNr) throws OperationException {
        switch (slotNr) {
        case 3:
        case 4:
        case 5:
        case 6:
            return isWANLANModule(getExpectedMode(rid, slotNr));
        default:
            return false;
        }
    }

    /**
     * Looks the server up through ServiceLocator on every call rather than keeping a reference.
     */
    private static ManagementServer getManagementServer() {
        ServiceLocator sl = ServiceLocator.getInstance();
        return (ManagementServer)sl.lookup("ManagementServer", true);
    }


    /**
     * Only working slots 3 and 4 have a protection partner (5 and 6). Any other slot gives 0,
     * which getProtectionSlot(MOID) treats as having no partner.
     */
    public static int getProtectionSlot(int workingSlot) {
        int protSlotNr = 0;
        switch(workingSlot) {
            case 3: protSlotNr = 5; break;
            case 4: protSlotNr = 6; break;
        }
        return protSlotNr;
    }

    public static int getEMProtectionMode(int expectedMode) {
        return unprotToProtExpansionMapping.get(expectedMode);
    }

    /**
     * Returns the other service module slot that shares the same expansion slot.
     */
    public static final int getCompetingSMSlot(int slotNumber) {
        switch (slotNumber) {
            case 3: return 5;
            case 4: return 6;
            case 5: return 3;
            case 6: return 4;
        }
        return 0;
    }


    /**
     * Reads the slot number from index position 1. For working slot 3 it returns the slot MOID for
     * 5 under the same resource, and for a slot without a partner it returns null.
     */
    public static MOID getProtectionSlot(MOID workingSlot) {
        int workingSlotNr = MOIDUtil.parseIntIndexAt(workingSlot, 1);
        int protSlotNr = getProtectionSlot(workingSlotNr);
        MOID protSlot = null;
        if (protSlotNr != 0) {
            protSlot = createSlotMoid(protSlotNr, workingSlot.getResourceId());
        }
        return protSlot;
    }

    public static int getRequiredExpansionMode(int expectedMode) {
        return modeToExpansionMapping.get(expectedMode);
    }

    public static int getProtectionExpansionMode(int expectedMode) {
        return modeToProtectionMapping.get(expectedMode);
    }

    public static boolean needExpansionModule(int expectedMode) {
        return modeToExpansionMapping.containsKey(expectedMode);
    }

    public static boolean supportsEquipmentProtection(int expectedMode) {
        return modeToProtectionMapping.containsKey(expectedMode);
    }

    /**
     * Integer.parseInt throws NumberFormatException if index position 1 is not plain integer text.
     */
    public static int getExpansionSlot(MOID serviceModuleSlot) {
        int smSlot = Integer.parseInt(MOIDUtil.getIndexAt(serviceModuleSlot, 1));
        return getExpansionSlot(smSlot);
    }

    /**
     * A service module MOID outside slots 3 to 6 maps to expansion slot 0, so the result then
     * names slot 0.
     */
    public static MOID getExpansionSlotMoid( MOID smSlot ) {
        int emSlot = getExpansionSlot(smSlot);
        return new MOID(Slot.class.getName(), "161:"+emSlot, smSlot.getResourceId());
    }

    /**
     * Slots 3 and 5 share expansion slot 7, and slots 4 and 6 share slot 8, which is why
     * getCompetingSMSlot pairs 3 with 5 and 4 with 6. Other slots give 0.
     */
    public static int getExpansionSlot(int serviceModuleSlot) {
        int emSlot = 0;
        switch(serviceModuleSlot) {
            case 3: case 5: emSlot = 7; break;
            case 4: case 6: emSlot = 8;	break;
        }
        return emSlot;
    }

    /**
     * Maps a port number on a service module slot to the physical slot and port. Modes without a
     * case keep the slot and port unchanged.
     */
    public static SPHolder getPortLocation( int slotNr, int portNr, int expectedMode ) {
        SPHolder sph = null;
        switch(expectedMode) {
            case 11:
                // Ports 1 to 10 stay on the module; higher ports move to the expansion slot with
                // 10 subtracted, so slot 4 port 13 becomes slot 8 port 3.
                int expSlotNr = portNr <= 10 ? slotNr : getExpansionSlot(slotNr);
                int expPortNr = portNr <= 10 ? portNr : portNr-10;
                sph = new SPHolder(expSlotNr, expPortNr);
                break;
            case 12:
            case 13:
                // expSlotNr is declared in the case 11 branch. All cases share one switch scope,
                // so this assignment compiles only while that declaration is not wrapped in
                // braces.
                expSlotNr = getExpansionSlot(slotNr);
                sph = new SPHolder(expSlotNr, portNr);
                break;
            // Mode 6 puts every port on the expansion slot, so slot 5 port 2 becomes slot 7 port
            // 2.
            case 6:
                int physSlot = getExpansionSlot(slotNr);
                sph = new SPHolder(physSlot, portNr);
                break;
            case 7:
                if (portNr <= 10) {
                    sph = new SPHolder(slotNr, portNr);
                } else {
                    // Ports above 10 map to port 1 of slot 1 when the module sits in slot 3 or 6,
                    // and of slot 2 otherwise, so slot 4 port 11 becomes slot 2 port 1.
                    expSlotNr = (slotNr == 3 || slotNr == 6 ? 1 : 2);
                    sph = new SPHolder(expSlotNr, 1);
                }
                break;
            default:
                sph = new SPHolder(slotNr, portNr);
                break;
        }
        return sph;
    }

    /**
     * Uses the same index form as getExpectedMode, so MOIDs built here address the slots whose
     * ExpectedMode that method reads.
     */
    public static MOID createSlotMoid( int slotNumber, RID rid ) {
        return new MOID(Slot.class.getName(), "161:"+slotNumber, rid);
    }

    /**
     * Takes the same slot number as createSlotMoid but uses a different class and index prefix, so
     * it names another object at the same position.
     */
    public static MOID createSystemControllerMoid( int slotNumber, RID rid ) {
        return new MOID("no.dravivio.im.vines.shelf.SystemController", "1:"+slotNumber, rid);
    }

    public static MOID createServiceModuleMoid( int slotNumber, RID rid ) {
        return new MOID("no.dravivio.im.vines.shelf.ServiceModule", "193:"+slotNumber, rid);
    }

    /**
     * Slots 1 and 2; SlotShutdownRestartAttribute applies the same test in its own private method.
     */
    public static boolean isSystemController( int slotNumber ) {
        switch(slotNumber) {
            case 1 : case 2 : return true;
            default : return false;
        }
    }

    public static boolean isServiceModule( int slotNumber ) {
        switch(slotNumber) {
        case 3: case 4: case 5: case 6: return true;
        default : return false;
        }
    }


    /**
     * Port MOIDs join slot and port with a dot after the prefix, so slot 3 port 2 gives index
     * "155:3.2".
     */
    public static MOID createSDHPortMoid( int slotNumber, int portNumber, RID rid ) {
        return new MOID( "no.dravivio.im.vines.sdh.SDHPort", "155:" + slotNumber + "." + portNumber, rid );
    }

    public static MOID createEthPortMoid( int slotNr, int portNr, RID rid ) {
        return new MOID( "no.dravivio.im.vines.ethernet.LANXPort", "86:" + slotNr + "." + portNr, rid );
    }

    /**
     * The working slots are exactly the ones getProtectionSlot maps to a partner.
     */
    public static boolean isWorkingSlot(int slotNumber) {
        switch (slotNumber) {
            case 3: case 4: return true;
            default: return false;
        }
    }
}
