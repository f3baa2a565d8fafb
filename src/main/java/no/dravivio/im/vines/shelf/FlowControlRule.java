package no.dravivio.im.vines.shelf;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * context: rmid class port<br>
 * inputs: expectedInterface, ethernetPortType<br>
 * output: FlowControlBackpressureAdminMode<br>
 * Flow control is disabled if Ethernet Port Type is DataCommunicationChannel.
 * If Expected Port Interface has value NotConfigured flow control gets
 * the value not configured and is further set to read only.
 * If Expected Port Interface has any other value this value is removed again
 * and flow control mode is set to default value Disabled
 */
public class FlowControlRule extends AbstractDefaultRule {

  private static final String ATTR_EXPECTED_PORT_INTERFACE = "ExpectedPortInterface";
  private static final String ATTR_ETHERNET_PORT_TYPE = "EthPortType";
  private static final String ATTR_FLOW_CONTROL_MODE = "FlowControlBackpressureAdminMode";

  public FlowControlRule() {
    super(new String[] { ATTR_EXPECTED_PORT_INTERFACE }, ATTR_FLOW_CONTROL_MODE);
  }

  public AttributeList evaluate(Object ctx, AttributeList list, IContextProvider dp, Object userData) {
    boolean fire_events = false;
    boolean enable_state = true;
    AxxEnum expIntf = (AxxEnum) list.getValue(ATTR_EXPECTED_PORT_INTERFACE);
    // This attribute is read from the input list although the constructor declares only
    // ExpectedPortInterface as input.
    AxxEnum ethPortType = (AxxEnum) list.getValue(ATTR_ETHERNET_PORT_TYPE);
    
    if (ethPortType.value() == 3){ // 3 is DataCommunicationChannel
    	// Ethernet Port Type is not Ethernet Port Type
    	// Disable Flow Control
    	fire_events = true;
    	enable_state = false;
    }
    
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

    AxxEnum flowControlMode = (AxxEnum) list.getValue(ATTR_FLOW_CONTROL_MODE);
    // The value and its constraint are cloned so adding or removing 99 never alters the input.
    flowControlMode = (AxxEnum) flowControlMode.clone();
    AxxEnumConstraint flowControlCon = (AxxEnumConstraint) flowControlMode.getConstraint().clone();
    flowControlMode.setDynamicConstraint(flowControlCon);
    // NotConfigured swaps in the extra value 99 and makes the attribute read only; events fire
    // only when 99 is not already set.
    if (expIntf.value() == 1) { // 1 = NotConfiguredPortInterface
      if (flowControlMode.value() != 99) { // 99 = not set
        flowControlCon.addValue(99, "not configured", "not configured");
        flowControlMode.setValue(99);
        fire_events = true;
        enable_state = false;
      }
    } else {
      // Leaving NotConfigured drops 99 and resets to 3; any other value is kept as is.
      if (flowControlMode.value() == 99) {
        flowControlCon.removeValue(99);
        flowControlMode.setValue(3); // 3 = disabled (is default value)
        fire_events = true;
      }
    }

    if (fire_events) {
      propertyValueChange(destCtx, flowControlMode, null, userData);
      propertyStateChange(destCtx, enable_state, userData);
    }

    // The input list is returned; results go out only through the property events.
    return list;
  }

}
