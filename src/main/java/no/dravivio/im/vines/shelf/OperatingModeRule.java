/*
 * Sets a port's OperatingMode from its ExpectedPortInterface and AutoNegotiationAdminMode, and
 * sends the result to the LANXSettings context among the provider's contexts. Interface 1 forces
 * the value 99 and disables the property. Any other interface removes 99, falls back to a default
 * per interface, and marks each operating mode valid or warned using both compatibility tables.
 * lastExpIntf keeps state across calls, so the mode resets to the default whenever the interface
 * differs from the one seen before.
 */
package no.dravivio.im.vines.shelf;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * context: rmid class port inputs: expectedInterface, autoNegotiationAdminMode<br>
 * output: operatingMode<br>
 * warnings: set and cleared as appropriate<br>
 */
public class OperatingModeRule extends AbstractDefaultRule {

  private static final String ATTR_EXPECTED_PORT_INTERFACE = "ExpectedPortInterface";
  private static final String ATTR_AUTO_NEGOTIATION_ADMIN_MODE = "AutoNegotiationAdminMode";
  private static final String ATTR_OPERATING_MODE = "OperatingMode";

  // operating mode -> allowed expected port interfaces
  private ShelfUtil.IntMultiMap modeToSfpMapping = new ShelfUtil.IntMultiMap(new int[][] { { 1, 8, 50 }, { 2, 8, 50 },
      { 3, 8, 50 }, { 4, 8, 50 }, { 5, 7, 5, 8, 39, 38, 51, 50 }, { 6, 11, 25, 8, 10, 27, 26, 41, 40, 52, 50 },
      { 7, 8, 50 }, { 8, 8, 50 }, { 9, 30, 31, 32, 53 } });
  // operating mode -> allowed auto negotiation admin modes
  private ShelfUtil.IntMultiMap modeToAutoNegMapping = new ShelfUtil.IntMultiMap(new int[][] { { 1, 1 }, { 2, 1, 2 },
      { 3, 1, 2 }, { 4, 1, 2 }, { 5, 1, 2 }, { 6, 1, 2 }, { 7, 2 }, { 8, 2 }, { 9, 2 } });
  /**
   * Maps an expected interface to its default operating mode; any interface not listed falls back
   * to 6.
   */
  private Map<Integer, Integer> defaultValueMap;
  /**
   * A value of 0 means no interface has been recorded yet. The branch for interface 1 never
   * updates this field.
   */
  private AxxEnum lastExpIntf;

  public OperatingModeRule() {
    super(new String[] { ATTR_EXPECTED_PORT_INTERFACE, ATTR_AUTO_NEGOTIATION_ADMIN_MODE }, ATTR_OPERATING_MODE);

    defaultValueMap = new HashMap<Integer, Integer>();
    /*
     * 1: singleMode155MbpsEL1Short-Reach 2: singleMode155MbpsEL1Intermediate 3: singleMode155MbpsEL1Non-Reach 4:
     * singleMode155MbpsEL1Very-LongReach 5: singleMode155MbpsMPON 6: multiMode155MbpsMPON 7: multiMode1310nm100MbpsEL1
     * 8: multiMode1310nm1000BaseLXAutosense 9:singleModePONSelectableWavelength
     */
    defaultValueMap.put(7, 5); // FE
    defaultValueMap.put(5, 5); // FE MPON
    defaultValueMap.put(30, 9); // ME
    defaultValueMap.put(31, 9);
    defaultValueMap.put(32, 9);
    defaultValueMap.put(39, 5); // STM1
    defaultValueMap.put(38, 5);
    defaultValueMap.put(51, 5);
    defaultValueMap.put(52, 6); // STM1 MPON
    defaultValueMap.put(53, 9); // 10 gig

    lastExpIntf = new AxxEnum();
  }

  public AttributeList evaluate(Object ctx, AttributeList list, IContextProvider dp, Object userData) {
    boolean fire_events = false;
    boolean enable_state = true;
    AxxEnum expIntf = (AxxEnum) list.getValue(ATTR_EXPECTED_PORT_INTERFACE);
    AxxEnum autoNegAdminMode = (AxxEnum) list.getValue(ATTR_AUTO_NEGOTIATION_ADMIN_MODE);
    // output context (ALC_ETH_SETTINGS):
    final Object[] contexts = dp.getContexts();
    Object destCtx = null;
    for (int i = 0; i < contexts.length; i++) {
      Object ctxId = contexts[i];
      MOID ctxMoid = dp.getMOID(ctxId);
      if (ctxMoid.getClassname().equals("no.dravivio.im.vines.ethernet.LANXSettings")) {
        destCtx = ctxId;
        break;
      }
    }

    AxxEnum operMode = (AxxEnum) list.getValue(ATTR_OPERATING_MODE);
    operMode = (AxxEnum) operMode.clone();
    AxxEnumConstraint operCon = (AxxEnumConstraint) operMode.getConstraint().clone();
    // Every change is made to this cloned constraint attached as the dynamic one, never to the
    // constraint of the input value.
    operMode.setDynamicConstraint(operCon);

    if (expIntf.value() == 1) { // 1 = NotConfiguredPortInterface
      // When the mode is already 99, nothing fires, so repeated evaluations with interface 1 send
      // no events.
      if (operMode.value() != 99) { // NOT_SET
        operCon.addValue(99, "not configured", "not configured");
        operMode.setValue(99);
        fire_events = true;
        enable_state = false;
      }
    } else {
      // Example: interface 30 maps to 9, while interface 11 has no entry and keeps 6.
      int defaultValue = 6; //multiMode155MbpsMPON
      if (defaultValueMap.containsKey(expIntf.value())) {
        defaultValue = defaultValueMap.get(expIntf.value()).intValue();
      }
      if (operMode.value() == 99) { // NOT_SET
        operCon.removeValue(99);
        
        operMode.setValue(defaultValue);
        
        fire_events = true;
      }
      // The first real interface is recorded without a reset. A later different one sets the mode
      // to its default even if another mode was chosen; for example, a change from 7 to 39 sets
      // mode 5.
      if (lastExpIntf.value() == 0) {
        lastExpIntf = expIntf;
      } else if (lastExpIntf.compareTo(expIntf) != 0) {
        lastExpIntf = expIntf;
        operMode.setValue(defaultValue);
        fire_events = true;
      }
      AxxEnum[] operValues = operCon.getAxxValueSet();
      for (int i = 0; i < operValues.length; i++) {
        AxxEnum operVal = operValues[i];
        // Reading each table row as a mode followed by its allowed values: mode 5 with interface
        // 39 and auto-negotiation 2 is valid, while mode 1 with interface 39 is warned.
        if (modeToSfpMapping.containsValue(operVal.value(), expIntf.value())
            && modeToAutoNegMapping.containsValue(operVal.value(), autoNegAdminMode.value())) {
          // Events fire only on a change between warned and valid, not for modes already in the
          // right state.
          if (operCon.isWarning(operVal.value())) {
            operCon.setValid(operVal.value(), true);
            fire_events = true;
          }
        } else {
          if (!operCon.isWarning(operVal.value())) {
            operCon.setWarning(operVal.value(), "Operating mode not compatible with expected interface module");
            fire_events = true;
          }
        }
      }

    }

    // Value and state are sent together, and the state is false only on the change to 99.
    if (fire_events) {
      propertyValueChange(destCtx, operMode, null, userData);
      propertyStateChange(destCtx, enable_state, userData);
    }

    // Returns the input list unchanged; the output travels only through the property events.
    return list;
  }

}
