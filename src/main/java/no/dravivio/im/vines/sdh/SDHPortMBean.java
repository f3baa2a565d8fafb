/*
 * Management interface of SDHPort; it declares nothing beyond MSPHolderMBean.
 */
package no.dravivio.im.vines.sdh;

import no.dravivio.im.common.sdh.MSPHolderMBean;

public interface SDHPortMBean extends MSPHolderMBean
{
 }
