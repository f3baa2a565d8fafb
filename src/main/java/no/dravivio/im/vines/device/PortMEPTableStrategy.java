package no.dravivio.im.vines.device;

import no.dravivio.il.xmlrpc.avlf.AVLFExpression;
import no.dravivio.il.xmlrpc.strategy.ComplexTableStrategy;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.ManagedResourceWhere;

/**
 * Custom MEP table.
 */
public class PortMEPTableStrategy extends ComplexTableStrategy
{
    /** The port id. */
    private static String m_strPortId = "";

    /**
     * Instantioates a new portMEP table strategy.
     */
    public PortMEPTableStrategy()
    {
    }

    /**
     * Resolve a rowprovider.
     * @param strRowClassname the row class to use. (Eg table class)
     * @param strOidPrefix a oid prefix when resolving the table.
     * @param strClassId the family id
     * @param strParentIndex the parent of the table.
     * @param strFilter an additional filter
     */
    protected AxxMBTable.RowProvider getRowProvider(String strRowClassname, String strOidPrefix, String strClassId, String strParentIndex, String strFilter)
    {
        // The port id is static and shared by all instances; each call overwrites it before the
        // provider is created, and every PortMEP provider reads the latest value.
        m_strPortId = mappingEntry.getBeanMapping().getClassId();
        return new PortMEPRowProvider(strRowClassname, strOidPrefix, strClassId, strParentIndex, strFilter);
    }

    /**
     * Custom PortMEP RowProvider, used to get Mep under a specific port.
     */
    public static class PortMEPRowProvider extends ComplexTableRowProvider
    {
        /**
         * Instantioate a PortMEP row provider.
         * @param strRowClassname the row class to use. (Eg table class)
         * @param strOidPrefix a oid prefix when resolving the table.
         * @param strClassId the family id
         * @param strParentIndex the parent of the table.
         * @param strFilter an additional filter
         */
        public PortMEPRowProvider(String strRowClassname, String strOidPrefix, String strClassId, String strParentIndex, String strFilter)
        {
            super(strRowClassname, strOidPrefix, strClassId, strParentIndex, strFilter);
        }

        /**
         * Resolve where statement.
         * @return ManagedResourceWhere statement, including additional where clauses.
         */
        protected ManagedResourceWhere resolveWhereStatement()
        {
            // The superclass may return null, so a new where is created to hold the port clause.
            ManagedResourceWhere oWhere = super.resolveWhereStatement();
            AVLFExpression oAvlfexpr = new AVLFExpression(1);
            // Keeps only MEPs whose TheMepPort MOID matches this port class id and the parent
            // index under the "i.i" pattern.
            oAvlfexpr.addMOIDLIKE("TheMepPort", m_strPortId, parentIndex, "i.i");
            if (oWhere == null)
            {
                oWhere = new ManagedResourceWhere();
            }
            oWhere.addAVLFExpression(oAvlfexpr);

            return oWhere;
        }

    }
}
