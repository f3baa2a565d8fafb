package no.dravivio.im.vines.eos;

import no.dravivio.mgt.MBeanInfo;

/**
 * MBean implementation for VC3 type ports. 
 *
 */
public class WANVC3Channel extends WANChannel {
	private static final long serialVersionUID = 6339409539000431496L;

	/**
	 * Contructor.
	 * @param info MBeanInfo
	 */
	public WANVC3Channel(MBeanInfo info) {
		super(info);
	}
}
