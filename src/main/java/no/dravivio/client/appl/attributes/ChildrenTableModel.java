package no.dravivio.client.appl.attributes;

import java.util.Map;

import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.util.ConvUtil;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * The ChildrenTableModel. Adds support for business rules
 * 
 */
public class ChildrenTableModel extends AxxTableModel
{
	/** Default serial version uid */
	private static final long serialVersionUID = -3941420489776017937L;
	/** The ID identifier */
	private static final String ID = "Id";
	/** Whether the business rule still has to be looked up */
	private boolean askForRule = true;


	
	/**
	 * Add a new row to the table model.
	 *
	 * @param row  The row to add.
	 * @param singleIndex  The index to add the row at.
	 *
	 * @return  The index of the new row.
	 */
	public int add(Map row, int singleIndex)
	{
		int result = super.add(row, singleIndex);

		// The rule is looked up once, from the first row added; the flag is cleared before the
		// lookup so a failed lookup is never retried.
		if (askForRule) {
			try {
				// Ask for a rule
				askForRule = false;

				Object id = row.get(ID);

				// The cast assumes the "Id" value is a MOID; any failure here, including a null
				// rule, is swallowed and leaves no rule listening.
				rule = MgtUtil.getInstance().getBusinessRule((MOID) id);
				rule.addPropertyChangeListener(ruleListener);
			} catch (Throwable e) {
				// No rule found
			}
		}

		return result;
	}
	
	/** {@inheritDoc} */
	public boolean setValueAt(Object value, String col, int row)
	{
		boolean result = super.setValueAt(value, col, row);

		if (rule != null && rule.isValidAttribute(col)) {
			// Attribute changed
			try {
				// Evaluate
				Map newRow = (Map) data.get(row);
				Object id = newRow.get(ID);

				// Rows without an "Id" (for example newly added ones) are identified to the rule
				// by their row index, e.g. row 3 becomes Integer 3.
				if (id == null) {
					id = new Integer(row);
				}

				AttributeList attr = ConvUtil.toAttributeList(newRow);
		
				// The rule is only evaluated once every attribute it requires is present in the
				// row.
				if (rule.isMandatoryAttributesAvailable(attr) == true) {
					rule.evaluate(id, attr, this, null);
				} else {
					Logger.getLogger().debug(
						"Mandatory attributes not available for rule " +
						rule.getDestinationAttributeName());
				}
			} catch (Throwable e) {
				Logger.getLogger().error("Unable to evaluate business rule", e);
			}
		}

		return result;
	}
	
	/** {@inheritDoc} */
	protected int indexOf(MOID moid)
	{
		int index = -1;
		int num = data.size();

		for (int i = 0; i < num; i++) {
			Map row = (Map) data.get(i);
			Object id = row.get(ID);

			// Compares with equals(), so any MOID equal to the one stored in the row matches;
			// returns -1 when none does.
			if (moid == null ? id == null : moid.equals(id)) {
				index = i;

				break;
			}
		}

		return index;
	}
	
}
