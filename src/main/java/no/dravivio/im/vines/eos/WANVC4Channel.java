package no.dravivio.im.vines.eos;

import no.dravivio.mgt.MBeanInfo;

/**
 * MBean implementation for VC4 type ports. 
 *
 */
public class WANVC4Channel extends WANChannel {
	private static final long serialVersionUID = 4975636389407144010L;

	/**
	 * Contructor.
	 * @param info MBeanInfo
	 */
	public WANVC4Channel(MBeanInfo info) {
		super(info);
	}
	
	
}
