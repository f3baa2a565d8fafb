/*
 * Narrows the Uni choice list of one table row so that it does not offer UNIs picked in other
 * rows. evaluate acts only when the callback is a table model. removeUsedUni clones the row's
 * constraint and walks the Uni column, and keepThisUni removes from the clone the label of each
 * UNI other than the row's own value and the "0.0" placeholder. The result is written into the row
 * map as a new enum with the row's current value.
 */
package no.dravivio.im.vines.es.rule;

import java.util.LinkedHashMap;

import no.dravivio.client.gui.table.AxxMBTableModel;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class UNIListRule extends AbstractDefaultRule {

	private static final String SELECT_UNI = "0.0";
	private static final String UNI = "Uni";

	public UNIListRule() {
		super(new String[] { UNI }, UNI);
	}

	public AttributeList evaluate(Object sourceContext, AttributeList attributeList, IContextProvider callback, Object userData) {

		// Any other context provider gives no column access, so nothing is changed.
		if (callback instanceof AxxMBTableModel) {
			AxxMBTableModel tableModel = (AxxMBTableModel) callback;
			Attribute attribute = attributeList.getAttribute(UNI);
			removeUsedUni(sourceContext, tableModel, attribute);
		}
		return null;
	}

	private void removeUsedUni(Object sourceContext, AxxMBTableModel tableModel, Attribute attribute) {
		if (sourceContext instanceof LinkedHashMap && attribute.getValue() instanceof AxxMOIDEnum) {
			LinkedHashMap enumMap = (LinkedHashMap) sourceContext;
			// Holds every row's Uni value, this row's included.
			Object[] moids = tableModel.getColumnArray(UNI);
			// One clone serves all rows, so the UNIs of every other row are dropped from it.
			AxxMOIDEnum axxMOIDEnum = (AxxMOIDEnum) attribute.getValue();
			AxxMOIDEnumConstraint enumConstraint = (AxxMOIDEnumConstraint) axxMOIDEnum.getConstraint();
			AxxMOIDEnumConstraint constr = (AxxMOIDEnumConstraint) enumConstraint.clone();
			AxxMOIDEnum retval = new AxxMOIDEnum(axxMOIDEnum.value(), constr);
			for (Object moid : moids)
			{
				if(moid instanceof AxxMOIDEnum) {
					AxxMOIDEnum testVal = (AxxMOIDEnum) moid;
					keepThisUni(axxMOIDEnum, constr, testVal);
				}
				// The same retval is put on each pass, so the map holds it once the first column
				// entry is seen; with an empty column the row map is left as is.
				enumMap.put(UNI, retval);
			}
		}

	}

	private void keepThisUni(AxxMOIDEnum axxMOIDEnum, AxxMOIDEnumConstraint constr, AxxMOIDEnum testVal) {
		// For example, with rows holding 0.0, A and B and this row holding A, only B's label is
		// removed from the clone.
		if(testVal.value().equals(SELECT_UNI)) {
			//Do NOT remove this one.
			;
		}
		else if (!testVal.value().equals(axxMOIDEnum.value())) {
			constr.removeByLabel(testVal.getLabel());
		}
	}
}
