package no.dravivio.im.vines.device;

import no.dravivio.il.xmlrpc.avlf.AVLFExpression;
import no.dravivio.il.xmlrpc.strategy.ComplexTableStrategy;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.ManagedResourceWhere;

/**
 * Custom MIP table
 */
public class PortMIPTableStrategy extends ComplexTableStrategy
{
    /** The port id. */
    private static String m_strPortId = "";

    /**
     * Instantioates a new portMIP table strategy.
     */
    public PortMIPTableStrategy()
    {
    }

    /**
     * Resolve a row provider.
     * @param strRowClassname the row class to use. (Eg table class)
     * @param strOidPrefix a oid prefix when resolving the table.
     * @param strClassId the family id
     * @param strParentIndex the parent of the table.
     * @param strFilter an additional filter
     * @return a custom RowProvider
     */
    protected AxxMBTable.RowProvider getRowProvider(String strRowClassname, String strOidPrefix, String strClassId, String strParentIndex, String strFilter)
    {
        // The port id is static and shared by all instances; the latest call sets the value every
        // PortMIP provider uses.
        m_strPortId = mappingEntry.getBeanMapping().getClassId();
        return new PortMIPRowProvider(strRowClassname, strOidPrefix, strClassId, strParentIndex, strFilter);
    }

    /**
     * Custom PortMIP RowProvider,
     * used to get Mip under a specific port.
     */
    public static class PortMIPRowProvider extends ComplexTableRowProvider
    {
        /**
         * Instantioate a PortMIP RowProvider.
         * @param strRowClassname the row class to use. (Eg table class)
         * @param strOidPrefix a oid prefix when resolving the table.
         * @param strClassId the family id
         * @param strParentIndex the parent of the table.
         * @param strFilter an additional filter
         */
        public PortMIPRowProvider(String strRowClassname, String strOidPrefix, String strClassId, String strParentIndex, String strFilter)
        {
            super(strRowClassname, strOidPrefix, strClassId, strParentIndex, strFilter);
        }

        /**
         * Resolve where statement. Adds a MOIDLIKE clause.
         * @return ManagedResourceWhere statement, including additional where clauses.
         */

        protected ManagedResourceWhere resolveWhereStatement()
        {
            // The superclass may return null, so a new where is created to hold the port clause.
            ManagedResourceWhere oWhere = super.resolveWhereStatement();
            AVLFExpression oAvlfexpr = new AVLFExpression(1);
            // Keeps only MIPs whose TheMipPort MOID matches this port class id and the parent
            // index under the "i.i" pattern.
            oAvlfexpr.addMOIDLIKE("TheMipPort", m_strPortId, parentIndex, "i.i");
            if (oWhere == null)
            {
                oWhere = new ManagedResourceWhere();
            }
            oWhere.addAVLFExpression(oAvlfexpr);

            return oWhere;
        }

    }

}
