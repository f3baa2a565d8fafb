package no.dravivio.mgt.customatt;

import no.dravivio.common.Logger;
import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;

/**
 * Enhance ease of invoking attributes which just execute
 * on set without changeing the actual value.
 * Parameters must be supplied in the following form:
 * <ul>
 *  <li>invoke1 - name for first option
 *  <li>invoke2 - name for second option
 *  <li>invokeN - name for last option
 * </ul>
 * This scheme is a extension for per definition {@link AxxEnum} 
 * where the key value is the one in the string.
 * Example:
 * <ul>
 *   <li>invoke1=Start
 *   <li>invoke2=Stop 
 * </ul>
 * Will for <code>EBAM</code> create a get/set attribute of type {@link AxxEnum} with the
 * attribute values "Start" (1), and "Stop" (2). The NA key value is the usual "NAEnum".
 * As usual the first key is dedicated to NA.
 * 
 * The constraint ID that must always be set on this element must point
 * to a constraint of type <code>AxxEnum</code>. The constraint instance is interpreted 
 * at run time.
 * 
 * When the value is set to the specified value, the corresponding method 
 * mapping in "invoke-attributes is fetched.
 * 
 * The constraint must hold keys that are the string values of the "invoke*"-params.
 * 
 * @param NAEnum name for "value not set".
 */
public class SimpleInvokeAttribute extends AbstractCustomImplementation 
implements CustomAttributeGetter, CustomAttributeSetter {
	private static final Logger log=Logger.getLogger();
	private static final String NAENUM = "NAEnum";
	private static final AttributeList PARAMS = new AttributeList();
	/**
	 * No attributes are needed to produce the value, so an empty array is returned.
	 */
	private static final String[] REQATTS=new String[0];
	

	public Object getAttribute(MOID moid, String attName, AttributeList reqatts, MBeanContext ctx) {
		MBeanAttributeInfo attinfo = ctx.getResource().getMBeanContainer().getMBeanInfo(moid).getAttribute(attName);
		//check constraint type
		if(attinfo.getType().equals(AxxEnum.class.getName())){
			return new AxxEnum(attinfo.getConstraintId(),new ContId(ctx.getResource().getConstraintRepository().getId().getId()));
		}else{
			return new AxxEnum(NAENUM);
		}
	}

	public void setAttribute(MOID moid, String attname, Object attval, MBeanContext ctx) {
		AxxEnum val=(AxxEnum)attval;
		// Key zero is the not-set value and triggers no invocation.
		if(val != null && val.value() != 0){//zero is neutral
			//get value with that key
			String methodName=getParemeterValue("invoke"+val.value());
			if(methodName == null){
				log.error("unknown invoke key "+val.value()+" for "+moid.getClassname()+":"+attname);
			}else{
				// The method is invoked with an empty shared parameter list; the attribute value
				// itself is never stored.
				ctx.getResource().invoke(moid, methodName, PARAMS);
			}
		}
	}

	public String[] getRequiredAttributes() {
		return REQATTS;
	}

}
