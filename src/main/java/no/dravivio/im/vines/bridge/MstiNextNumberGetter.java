/*
 * Returns the MstInstance table reference unchanged, but first sets that table's default MstId so
 * the next added row gets a new id. It reads the MstId column in batches of 10 into a sorted set.
 * The default becomes one more than the largest id found, or 1 when the table is empty.
 */
package no.dravivio.im.vines.bridge;

import java.util.TreeSet;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 *  deliver a mstinstance can be added
 *
 */
public class MstiNextNumberGetter extends AbstractCustomImplementation
        implements CustomAttributeGetter
{

    private String ATT_MSTI_INSTANCE = "MstInstance";
    private String ATT_MSTI_ID = "MstId";

    public MstiNextNumberGetter()
    {
        super();
    }

    public Object getAttribute(MOID moid, String attributeName,
            AttributeList requiredAttributes, MBeanContext context)
    {

        Attribute attribute = requiredAttributes
                .getAttribute(ATT_MSTI_INSTANCE);
        AxxMBTableMBean table = null;
        TableRef valueTableRef = (TableRef) attribute.getValue();
        // The TreeSet sorts and de-duplicates the ids, so last() is the largest one.
        TreeSet integerSet = new TreeSet();
        try
        {
            table = (AxxMBTableMBean) MBeanProxy.createInstance(valueTableRef
                    .getMoid(), context.getManagementServer());

            AxxIterator iter = table
                    .getRowIterator(new String[] { ATT_MSTI_ID });

            while (iter.hasNext())
            {
                Object[] next_n = iter.next_n(10);
                for (int i = 0; i < next_n.length; i++)
                {
                    AttributeList attributeList = (AttributeList) next_n[i];
                    Integer v = (Integer) attributeList.getValue(ATT_MSTI_ID);
                    integerSet.add(v);
                }
            }
            iter.close();
        }
        catch (ClassNotFoundException e)
        {
            // A missing proxy class is turned into an unchecked AssertionError, so callers see no
            // checked exception.
            throw new AssertionError("Changes in Imformation Model : "
                    + e.getMessage());
        }

        Integer mstiId = new Integer(1);
        if (!integerSet.isEmpty())
        {
            // For existing ids {1, 3, 7} this gives 8; gaps such as 2 are not reused.
            mstiId = new Integer(((Integer) (integerSet.last())).intValue() + 1);
        }
        // Changes the table's default values as a side effect; the returned reference is the same
        // one that was read.
        table.getDefaultValues().put(ATT_MSTI_ID, mstiId);

        return valueTableRef;
    }

    public String[] getRequiredAttributes()
    {
        return new String[] { ATT_MSTI_INSTANCE };
    }

}
