package no.dravivio.im.vines.device;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;

import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.Test;

/**
 * Building the PTP traffic port value from the port's MOID.
 */
public class PtpTrafficAttributeTest {

    /** A LAN port, whose index has only slot and port, gives "slot.port". */
    @Test
    public void lanPortIndexOfSlotAndPortGivesSlotDotPort() {
        RID rid = new RID("ne");
        MOID port = new MOID("no.dravivio.im.vines.ethernet.LANXPort", "88:1.2", rid);
        AttributeList atts = new AttributeList(new String[] {"PtpTraficPort"}, new Object[] {port});
        MBeanContext context = mock(MBeanContext.class, RETURNS_DEEP_STUBS);

        AxxMOIDEnum value = (AxxMOIDEnum) new PtpTrafficAttribute().getAttribute(
                new MOID("no.dravivio.im.vines.ptp.PtpPort", "1", rid), "PtpTraficPort", atts, context);
        assertEquals("1.2", value.value());
    }
}
