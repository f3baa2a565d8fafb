package no.dravivio.im.vines.device;

import no.dravivio.il.xmlrpc.strategy.ComplexTableStrategy;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.query.avlf.AVLFExpression;

/**
 * The Class AlarmConfigTableStrategy.
 */
public class AlarmConfigTableStrategy extends ComplexTableStrategy
{
	/**
	 * The Class AlarmConfigTableRowProvider.
	 */
	public static class AlarmConfigTableRowProvider extends ComplexTableRowProvider
	{
		/**
		 * Instantiates a new AlarmConfigTableRowProvider
		 *
		 * @param strRowClassname the class name of the row
		 * @param oidPrefix the OID prefix of the XMLRPC tree
		 * @param classId the OID component of the Managed Resource
		 * @param parentIndex the parent index
		 * @param strFilter the filter
		 */
		public AlarmConfigTableRowProvider(String strRowClassname, String oidPrefix, String classId, String parentIndex, String strFilter)
		{
			super(strRowClassname, oidPrefix, classId, parentIndex, strFilter);
		}
		/**
		 * Resolve where statement, excluding rows of MoClass 212.
		 *
		 * @return the managed resource where
		 */
		protected ManagedResourceWhere resolveWhereStatement()
		{
			// The superclass may return null when there is no base filter, so a fresh where is
			// built to carry the exclusion.
			ManagedResourceWhere oWhere = super.resolveWhereStatement();
			// The exclusion is added to any inherited filter rather than replacing it, so parent
			// index and caller filters still apply.
			AVLFExpression avlfexpr = new AVLFExpression(1);
			// Rows whose MoClass equals 212 are left out of the alarm configuration table.
			avlfexpr.addNotEquals("MoClass", 212);
			if (oWhere == null)
			{
				oWhere = new ManagedResourceWhere();
			}
			oWhere.addAVLFExpression(avlfexpr);
			return oWhere;
		}
	}
	/**
	 * Gets the row provider.
	 *
	 * @param strRowClassname the class name of the row
	 * @param oidPrefix the OID prefix of the XMLRPC tree
	 * @param classId the OID component of the Managed Resource
	 * @param strParentIndex the parent index
	 * @param strFilter the filter
	 * @return the row provider
	 */
	protected AxxMBTable.RowProvider getRowProvider(String strRowClassname, String oidPrefix, String classId, String strParentIndex, String strFilter)
	{
		return new AlarmConfigTableRowProvider(strRowClassname, oidPrefix, classId, strParentIndex, strFilter);
	}
}
