/*
 * Checks a slot's ExpectedMode against the modes expected in the other shelf slots and against the
 * installed module, and marks modes on a copy of the value as removed, warned or cleared. evaluate
 * clones the value and its constraint. getAllExpectedModes collects the mode of slots 1 to 9 into
 * an array indexed by slot number. checkModeConstraint then walks each constraint value and
 * applies slot-specific rules through removeValue, setWarning, checkSCDependency and
 * checkEMDependency. The changed value is emitted only when something changed, while the enable
 * state is reported on every call.
 */
package no.dravivio.im.vines.shelf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

import org.apache.commons.collections.CollectionUtils;

/**
 * context: rmid class slot<br>
 * inputs: expectedMode, installedModule, protectionRole<br>
 * output: expectedMode<br>
 * purpose:<br>
 * - removes modes that are invalid for this slot<br>
 * - warns if a mode requires a system controller mode that is not provisioned<br>
 * - warns if the associated expansion module slot is also needed by a competing service mode<br>
 * - warns if a mode is not supported by the installed module<br>
 * - clears warnings that are no longer relevant<br>
 */

public class ExpectedModeRule extends AbstractDefaultRule implements IMC {

  private static Logger log = Logger.getLogger();

  public ExpectedModeRule() {
    // The rule reads ExpectedMode, InstalledModule and ProtectionRole, and writes ExpectedMode
    // back, so the same attribute is both an input and the output.
    super(new String[] {"ExpectedMode", "InstalledModule", "ProtectionRole"}, "ExpectedMode");
  }

  public AttributeList evaluate(Object ctx, AttributeList in, IContextProvider dp, Object userData) {
    AttributeList out = new AttributeList();
    AxxEnum expMode = (AxxEnum) in.getValue("ExpectedMode");
    AxxEnum newExpMode = (AxxEnum) expMode.clone(); // track rule modifications to const
    final AxxEnum instMod = (AxxEnum) in.getValue("InstalledModule");
    final AxxEnum protectionStatus = (AxxEnum) in.getValue("ProtectionRole");
    // Protection counts as enabled for any ProtectionRole value other than 999 and 1; for example
    // 2 gives true, while 1 or 999 give false.
    final Boolean protectionEnabled = Boolean.valueOf(protectionStatus.value() != 999 && protectionStatus.value() != 1);

    MOID slotMoid = dp.getMOID(ctx);
    // The slot number is the MOID index at position 1; the switch in checkModeConstraint acts only
    // on slots 1 to 9.
    int slotNr = MOIDUtil.parseIntIndexAt(slotMoid, 1);

    AxxEnumConstraint newCon = (AxxEnumConstraint) newExpMode.getConstraint().clone();
    // This is null when the provider lacks a context for any of the nine slots;
    // checkModeConstraint then skips both dependency checks but still applies removals and
    // installed-module warnings.
    final int[] allExpectedModes = getAllExpectedModes(dp, slotMoid, newExpMode);
    final int instType = instMod.value();

    // This must happen before checkModeConstraint, because it and every helper read and modify
    // getDynamicConstraint.
    newExpMode.setDynamicConstraint(newCon);
    newExpMode = checkModeConstraint(slotMoid, newExpMode, allExpectedModes, instType, dp, protectionEnabled);

    // A null result means no mode was removed, warned or cleared, so out stays empty and no value
    // event fires.
    if (newExpMode != null) {
      propertyValueChange(ctx, newExpMode, null, null);
      out.add("ExpectedMode", newExpMode);
    }

    // Unlike the value change above, the enable state is sent on every evaluation.
    if (slotNr == 9 || slotNr == 8 || slotNr == 7 || protectionEnabled.booleanValue()) {
      // slots 7, 8 and 9, or protection enabled: disabled
      propertyStateChange(ctx, false, null);
    } else {
      propertyStateChange(ctx, true, null);
    }

    return out;
  }

  private int[] getAllExpectedModes(IContextProvider dp, MOID thisId, AxxEnum thisMode) {
    // Slots 1 to 9 fill positions 1 to 9 and position 0 stays unused; a slot whose mode cannot be
    // read stays 0, which checkSCDependency treats as not needing a warning.
    final int[] modes = new int[10]; // for each slot
    final Map<MOID, Object> requiredContexts = new HashMap<MOID, Object>();
    for (int i = 1; i < modes.length; i++) {
      final MOID slotMoid = ShelfUtil.createSlotMoid(i, thisId.getResourceId());
      // Until a live context is found, each slot key maps to its own MOID, and that MOID is what
      // dp.getValue receives when getContexts returns null.
      requiredContexts.put(slotMoid, slotMoid); // key retrieves value only if context availble
    }

    final Object[] contexts = dp.getContexts();
    MOID[] contextMoids = null;
    if (contexts != null) {
      contextMoids = new MOID[contexts.length];

      for (int i = 0; i < contexts.length; i++) {
        contextMoids[i] = dp.getMOID(contexts[i]);
        if (requiredContexts.containsKey(contextMoids[i])) {
          requiredContexts.put(contextMoids[i], contexts[i]); // replace static context with context object
        }
      }

      // all slots available?
      if (!CollectionUtils.isSubCollection(requiredContexts.keySet(), Arrays.asList(contextMoids))) {
        // The check is skipped when contexts is null, so in that case the method goes on with the
        // placeholder MOIDs instead of returning null.
        return null;
      }
    }

    // HashMap key order is not fixed, but each slot writes only its own index, so the order has no
    // effect.
    for (final Iterator<MOID> i = requiredContexts.keySet().iterator(); i.hasNext();) {
      final MOID slotMoid = i.next();
      final int slotNr = MOIDUtil.parseIntIndexAt(slotMoid, 1);

      if (thisId.equals(slotMoid)) {
        // The slot being evaluated takes its value from the caller's working copy, not from the
        // provider, so the value under evaluation is the one compared.
        modes[slotNr] = thisMode.value();
      } else {
        try {
          final Object slotContext = requiredContexts.get(slotMoid);
          final Object mode = dp.getValue(slotContext, "ExpectedMode");
          if (mode instanceof AxxEnum) {
            modes[slotNr] = ((AxxEnum) mode).value();
          } else {
            // A missing value or one that is not an AxxEnum leaves the slot at 0; the logged
            // exception is built only to record a stack trace.
            log.warn("ExpectedMode not available for " + slotMoid + " - evaluating for " + thisId + ":" + thisMode,
                new Exception("evaluating for " + thisId + ":" + thisMode));
          }
        } catch (final Exception e) {
          // Any exception is logged and the loop goes on, leaving that slot at 0.
          log.warn("Failed getting ExpectedMode for " + slotMoid, e); // this should not happen
        }
      }
    }
    return modes;
  }

  private AxxEnum checkModeConstraint(MOID slotMoid, AxxEnum expMode, int[] slotModes, int instType, IContextProvider dp,
      Boolean protectionEnabled) {
    final int slotNumber = MOIDUtil.parseIntIndexAt(slotMoid, 1);
    final AxxEnumConstraint constr = (AxxEnumConstraint) expMode.getDynamicConstraint();
    // The loop walks every value the dynamic constraint held when this method began, and each mode
    // is first checked by slot and then against the installed module.
    final AxxEnum modes[] = constr.getAxxValueSet();
    boolean isChanged = false;

    for (int i = 0; i < modes.length; i++) {
      final int modeVal = modes[i].value();
      switch (slotNumber) {
        case 1:
        case 2:
          // Slots 1 and 2 drop every mode in notSystemControllers.
          if (ShelfUtil.notSystemControllers.contains(modeVal) && removeValue(expMode, modeVal)) {
            isChanged = true;
          }
          break;
        case 3:
        case 4:
        case 5:
        case 6:
          if (slotNumber == 5 || slotNumber == 6) {
            // Modes counted for termination are removed from slots 5 and 6 unless protection is
            // enabled.
            final boolean isMarkedForTermination = ShelfUtil.isPDHModule(modeVal) || modeVal == 6; // PDH Port or Core Term
            // On slots 5 and 6 without protection, a PDH mode or mode 6 is removed. The break
            // leaves only the switch, so the installed-module check below still runs for that
            // mode.
            if (!protectionEnabled && isMarkedForTermination) {
              if (removeValue(expMode, modeVal)) {
                isChanged = true;
              }
              break;
            }
          }
          if (ShelfUtil.notServiceModules.contains(modeVal)) {
            if (removeValue(expMode, modeVal)) {
              isChanged = true;
            }
          } else if (modeVal == 7) {
            // Mode 7 needs a system controller mode in the paired slot; this check is skipped when
            // slot modes are unavailable.
            if (slotModes != null && checkSCDependency(slotNumber, expMode, modeVal, slotModes)) {
              isChanged = true;
            }
          } else if (ShelfUtil.serviceModulesWithEm.contains(modeVal)) {
            if (slotModes != null && checkEMDependency(slotNumber, expMode, modeVal, slotModes, protectionEnabled)) {
              isChanged = true;
            }
          }
          break;
        case 7:
        case 8:
          // Slots 7 and 8 drop every mode in notExpansionModules.
          if (ShelfUtil.notExpansionModules.contains(modeVal)) {
            if (removeValue(expMode, modeVal)) {
              isChanged = true;
            }
          }
          break;
        case 9:
          // Slot 9 keeps only mode 28 and removes every other value.
          if (modeVal != 28) { // DataCommunicationModule
            if (removeValue(expMode, modeVal)) {
              isChanged = true;
            }
          }
          break;
        default:
          break;
      }

      // Mode 1 is never checked here. Installed types with no entry in typeToModeMapping produce
      // no warning. For a mode already removed in this pass, setWarning finds no value and reports
      // no change.
      if (modeVal != 1 && ShelfUtil.typeToModeMapping.containsKey(instType)) {
        if (!ShelfUtil.typeToModeMapping.containsValue(instType, modeVal)) {
          if (setWarning(expMode, modeVal, "Mode not supported by installed module")) {
            isChanged = true;
          }
        }
      }
    }

    return (isChanged ? expMode : null); // return null if nothing's changed
  }

  /**
   * The warning is set only when the competing slot expects a service mode that needs an expansion
   * module and protection is off. Otherwise a warning is cleared only if its text equals this
   * exact message, so warnings from other checks are left alone.
   */
  private boolean checkEMDependency(int sn, AxxEnum expMode, int modeChoice, int[] slotModes, Boolean protectionEnabled) {
    boolean isChanged = false;
    final int competingSlot = ShelfUtil.getCompetingSMSlot(sn);
    final String msg = "Associated expansion module slot is also needed by expected service mode in slot "
        + competingSlot;
    if (ShelfUtil.serviceModulesWithEm.contains(slotModes[competingSlot]) && !protectionEnabled.booleanValue()) {
      isChanged = setWarning(expMode, modeChoice, msg);
    } else if (msg.equals(((AxxEnumConstraint) expMode.getConstraint()).getProblemDescription(modeChoice))) {
      isChanged = clearState(expMode, modeChoice);
    }
    return isChanged;
  }

  private boolean checkSCDependency(int sn, AxxEnum expMode, int modeChoice, int[] slotModes) {
    boolean isChanged = false;
    // Slots 3 and 6 depend on slot 1, and slots 4 and 5 depend on slot 2.
    final int scSlot = (sn == 3 || sn == 6) ? 1 : 2;
    final String msg = "Required system controller mode in slot " + scSlot + " not provisioned";
    // Example: slot 4 with slotModes[2] equal to 5 gets the warning naming slot 2, while 0 or 3
    // there would clear a matching earlier warning instead.
    if (slotModes[scSlot] != 0 && slotModes[scSlot] != 3) {
      isChanged = setWarning(expMode, modeChoice, msg);
    } else if (msg.equals(((AxxEnumConstraint) expMode.getConstraint()).getProblemDescription(modeChoice))) {
      isChanged = clearState(expMode, modeChoice);
    }
    return isChanged;
  }

  /**
   * Returns true whenever the value is present, even if it carried no warning, which makes the
   * caller emit the value.
   */
  private boolean clearState(AxxEnum expMode, int modeChoice) {
    boolean isChanged = false;
    final AxxEnumConstraint enumConstr = (AxxEnumConstraint) expMode.getDynamicConstraint();
    if (enumConstr.containsValue(modeChoice)) {
      enumConstr.setValid(modeChoice, true);
      enumConstr.setProblemDescription(modeChoice, null);
      isChanged = true;
      if (log.isDebugEnabled()) {
        log.debug("Cleared warning for " + ((AxxEnumConstraint) expMode.getConstraint()).getLabel(modeChoice));
      }
    }
    return isChanged;
  }

  /**
   * Returns false when the value is already absent, so repeated evaluations do not report a
   * change.
   */
  private boolean removeValue(AxxEnum enumVal, int intVal) {
    boolean isChanged = false;
    final AxxEnumConstraint enumConstr = (AxxEnumConstraint) enumVal.getDynamicConstraint();
    if (enumConstr.containsValue(intVal)) {
      enumConstr.removeValue(intVal);
      isChanged = true;
      if (log.isDebugEnabled()) {
        log.debug("Removing " + ((AxxEnumConstraint) enumVal.getConstraint()).getLabel(intVal));
      }
    }
    return isChanged;
  }

  /**
   * A value that is invalid or already warned keeps its existing message, so within one pass the
   * first warning set wins over later ones such as the installed-module warning.
   */
  private boolean setWarning(AxxEnum enumVal, int modeVal, String msg) {
    boolean isChanged = false;
    final AxxEnumConstraint enumConstr = (AxxEnumConstraint) enumVal.getDynamicConstraint();
    if (enumConstr.containsValue(modeVal) && enumConstr.isValid(modeVal) && !enumConstr.isWarning(modeVal)) {
      enumConstr.setWarning(modeVal, msg);
      isChanged = true;
      if (log.isDebugEnabled()) {
        log.debug("Set warning for " + ((AxxEnumConstraint) enumVal.getConstraint()).getLabel(modeVal) + " because "
            + msg);
      }
    }
    return isChanged;
  }

} // class
