/*
 * Derives a row's DaMac enum from its Disposition and L2CPTunnelMode. When the Disposition label
 * is tunnel and DaMac is non-zero, DaMac is replaced by an enum holding the tunnel mode value. For
 * any other Disposition it is replaced by an NA enum. The new enum is written straight into the
 * row map passed as sourceContext, and evaluate returns null.
 */
package no.dravivio.im.vines.es.rule;

import java.util.LinkedHashMap;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class MACDestinationAddressRule extends AbstractDefaultRule {
	private static final String DISPOSITION = "Disposition";
	private static final String DA_MAC = "DaMac";
	private static final String TUNNEL = "tunnel";
	private static final String SOURCE = DISPOSITION;
	private static final String SINK = DA_MAC;

	public MACDestinationAddressRule() {
		// Listens to Disposition and L2CPTunnelMode and targets DaMac.
		super(new String[] { DISPOSITION,"L2CPTunnelMode" }, DA_MAC);
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	public AttributeList evaluate(Object sourceContext, AttributeList attributeList, IContextProvider callback, Object userData) {
		
		AxxEnum disp = (AxxEnum)attributeList.getValue(DISPOSITION);
		Attribute attribute = attributeList.getAttribute(DISPOSITION);
		AxxEnum daMacEnum = (AxxEnum) attributeList.getValue(DA_MAC);
		
		// Only map contexts whose Disposition attribute holds an AxxEnum are changed; any other
		// context goes straight to the null return.
		if (sourceContext instanceof LinkedHashMap && attribute.getValue() instanceof AxxEnum) {
			LinkedHashMap enumMap = (LinkedHashMap) sourceContext;
			if(enumMap.containsKey(DISPOSITION)) {
				if(disp.getLabel().equals(TUNNEL)) {
					// In tunnel, a DaMac of 0 is left unchanged.
					if(daMacEnum.value() != 0) {
						AxxEnum tunnelModeEnum = (AxxEnum) attributeList.getValue("L2CPTunnelMode");
						//Set the tunnelMode value as da_mac enumeration
						//and set CONTROL_PROT_TUNNELING_MAC_WITH_NOOP as its label.
						enumMap.put(DA_MAC, new AxxEnum(tunnelModeEnum.value(),"CONTROL_PROT_TUNNELING_MAC_WITH_NOOP",disp.getContainerId()));  
					}
				}
				else {
					//Set the da_mac enum as NA.
					enumMap.put(DA_MAC, new AxxEnum("NAEnum",disp.getContainerId()));
				}
			}
		}		
		return null;
	}



}
