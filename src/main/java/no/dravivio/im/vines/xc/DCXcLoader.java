/*
 * Loads type 2 cross connects through the inherited PpXcLoader query, labelling their XcInfo "Drop
 * & Continue".
 */
package no.dravivio.im.vines.xc;

import no.dravivio.mgt.MBeanContext;

import org.apache.commons.collections.Closure;

public class DCXcLoader extends PpXcLoader {
    public DCXcLoader(MBeanContext context) {
        super(context);
    }

    public int getXCType() {
        return 2;
    }

    public Closure getXcInfoClosure()
    {
        return new XcInfoClosure("Drop & Continue");
    }
}
