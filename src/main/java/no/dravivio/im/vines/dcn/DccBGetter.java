/*
 * Computes a DCC's Dcc_b value. When the required DccMode enum has value 4, it reads Dcc_b from
 * the Transparency object with the same index and returns that enum's label as a MOID; in every
 * other case it returns MOID.NULL.
 */
package no.dravivio.im.vines.dcn;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class DccBGetter extends AbstractCustomImplementation implements CustomAttributeGetter {

    public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context) {

        // MOID.NULL is returned for any mode other than 4, and also after any exception, which is
        // printed and not rethrown.
        MOID res = MOID.NULL;
        try {
            AxxEnum dccMode = (AxxEnum)requiredAttributes.getValue("DccMode");

            if (dccMode.value() == 4) {
                String idx = MOIDUtil.getIndexPart(moid);
                // The Transparency object shares this DCC's index part and resource; e.g. index
                // "1.2" gives object id "220:1.2".
                MOID trans = new MOID("no.dravivio.im.vines.dcn.Transparency", "220:" + idx, moid.getResourceId());
                AxxMOIDEnum dccB = (AxxMOIDEnum) context.getManagementServer().getAttribute(trans, "Dcc_b");
                res = (MOID)dccB.getLabel();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return res;
    }
    

    public String[] getRequiredAttributes() {
        return new String[] {"Id","DccMode"};
    }

}
