/*
 * Computes a boolean custom attribute that is true unless some member of the link aggregation is a
 * WANXPort. It takes the LinkAggregationMember table reference from the required attributes and
 * opens a proxy to that table. It then reads the EthernetPort column in batches of 25 and stops at
 * the first WANXPort member. An exception is printed and the value reached so far is returned, so
 * an error before any WANXPort is seen yields true.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class LAGSupportStatisticsAttribute
    extends AbstractCustomImplementation
    implements CustomAttributeGetter
{
    private static final String ATT_LAGMEM = "LinkAggregationMember";
    private static final String[] REQ_ATTS = new String[]{ATT_LAGMEM};
    
    public LAGSupportStatisticsAttribute()
    {
        super();
    }

    public Object getAttribute(MOID moid, String attname, AttributeList reqatts, MBeanContext context)
    {
        // Starts true, so an empty member table gives true.
        boolean supportstat = true;

        try
        {
            TableRef ref = (TableRef) reqatts.getValue(ATT_LAGMEM);
            AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(
                ref.getMoid(), context.getManagementServer());

            AxxIterator memiter = table.getRowIterator(new String[]{"EthernetPort"});
            try
            {
            while (memiter.hasNext() && supportstat)
            {
                // The last batch may hold fewer than 25 rows; the inner loop uses the real length.
                Object[] next_n = memiter.next_n(25);
                for (int i = 0; i < next_n.length && supportstat; i++)
                {
                    MoAttributeList next = (MoAttributeList) next_n[i];
                    AxxMOIDEnum nextmem = (AxxMOIDEnum) next.getValue("EthernetPort");
                    // The enum label must be a MOID; the check compares its full class name.
                    MOID nextmemmoid = (MOID) nextmem.getLabel();
                    if("no.dravivio.im.vines.ethernet.WANXPort".equals(nextmemmoid.getClassname()))
                        supportstat = false;
                }
            }
            }
            finally
            {
                // Closes the iterator whether the loop ends early, runs out of rows or throws.
                memiter.close();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return supportstat;
    }

    public String[] getRequiredAttributes()
    {
        return REQ_ATTS;
    }
}
