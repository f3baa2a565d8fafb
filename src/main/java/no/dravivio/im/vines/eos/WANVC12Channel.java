package no.dravivio.im.vines.eos;

import no.dravivio.mgt.MBeanInfo;

/**
 * MBean implementation for VC12 type channels. 
 *
 */
public class WANVC12Channel extends WANChannel {
	private static final long serialVersionUID = 2491392110749438491L;

	/**
	 * Contructor.
	 * @param info MBeanInfo.
	 */
	public WANVC12Channel(MBeanInfo info) {
		super(info);
	}
}
