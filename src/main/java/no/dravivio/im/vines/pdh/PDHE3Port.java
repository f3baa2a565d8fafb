/*
 * Marks an E3 PDH port as its own type, with all behaviour inherited from AbstractPort.
 */
package no.dravivio.im.vines.pdh;

import no.dravivio.im.vines.shelf.AbstractPort;
import no.dravivio.mgt.MBeanInfo;

public class PDHE3Port extends AbstractPort
{
    private static final long serialVersionUID = 1L;

    public PDHE3Port(MBeanInfo info)
    {
        // The MBeanInfo is handed to AbstractPort unchanged; this class adds no state.
        super(info);
    }
}
