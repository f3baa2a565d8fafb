/*
 * Table rule that keeps Dcc_b choices consistent across the rows of a transparency table when one
 * row's Dcc_b changes. When the new value carries a MOID label, each row whose Dcc_b is "0.0.0"
 * and whose Dcc_a has the new Dcc_b index is pointed back at the source row. Before that, any row
 * already pointing at the source is reset to "0.0.0". Otherwise rows whose Dcc_b points at the
 * source's Dcc_a are reset. Each change is announced through propertyValueChange, and evaluate
 * returns null in every case.
 */
package no.dravivio.im.vines.dcn;

import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class TransparencyTableBusinessRule extends AbstractDefaultRule {

	private static final String DCC_A = "Dcc_a";

	private static final String DCC_B = "Dcc_b";

	private static final String NO_DCC_SELECTED = "0.0.0";

	public TransparencyTableBusinessRule() {
		super(new String[] { DCC_B, DCC_A }, DCC_B);
	}

	public AttributeList evaluate(
		Object sourceContext,
		AttributeList inAtts,
		IContextProvider contextProvider,
		Object userData) {
		Attribute attribute = inAtts.getAttribute(DCC_B);

		if (attribute.getValue() instanceof AxxMOIDEnum) {

			if (((AxxMOIDEnum) attribute.getValue())
				.getLabel() instanceof MOID) {
				MOID dccB =
					(MOID) ((AxxMOIDEnum) attribute.getValue()).getLabel();

				String oidB = MOIDUtil.getIndexPart(dccB);

				// Without any rows there is nothing to align, so evaluate stops here.
				Object[] rows = contextProvider.getContexts();
				if (rows == null) {
					return null;
				}

				for (int i = 0; i < rows.length; i++) {
					MOID dccA = (MOID) contextProvider.getValue(rows[i], DCC_A);
					String oidA = MOIDUtil.getIndexPart(dccA);
					//		a row without dcc_b whose dcc_a is the new dcc_b gets the source as its dcc_b
					AxxMOIDEnum dccBEnum =
						(AxxMOIDEnum) contextProvider.getValue(rows[i], DCC_B);

					if (dccBEnum != null) {
						String value = (String) dccBEnum.getValue();

						// E.g. if the source selects index "3.1", a row with Dcc_a index "3.1" and
						// no Dcc_b gets the source row's index as its Dcc_b, making the link
						// two-way.
						if (value.equals(NO_DCC_SELECTED)
							&& oidB.equals(oidA)) {
							MOID sourceMoid =
								contextProvider.getMOID(sourceContext);
							// Runs before this row's own update, so any other row still pointing
							// at the source is first reset to "0.0.0".
							setMOIDValue(sourceMoid, "0.0.0", contextProvider);
							dccBEnum.setValue(MOIDUtil.getIndexPart(sourceMoid));
							propertyValueChange(
								contextProvider.getMOID(rows[i]),
								dccBEnum,
								null,
								null);
						}
					}
				}

			} else {
				//simlllar to setting value from client - moid based
				Attribute attributeDccA = inAtts.getAttribute(DCC_A);
				// Without a MOID label the new value gives no index, so the rule clears the rows
				// that point at this row's Dcc_a instead.
				MOID dccA = (MOID) attributeDccA.getValue();

				setMOIDValue(dccA, "0.0.0", contextProvider);

			}

		}

		return null;

	}

	/**
	 * Sets newValue as the b value of every row whose b value points at the given moid.
	 */
	private void setMOIDValue(
		MOID moid,
		String newValue,
		IContextProvider contextProvider) {
		// Rows are matched by the index part of their Dcc_b label, not of the enum's value; rows
		// with no Dcc_b or a non-MOID label are left unchanged.
		String moidString = MOIDUtil.getIndexPart(moid);

		Object[] rows = contextProvider.getContexts();
		if (rows != null) {
			for (int i = 0; i < rows.length; i++) {
				AxxMOIDEnum dccB =
					(AxxMOIDEnum) contextProvider.getValue(rows[i], DCC_B);

				if (dccB != null) {
					Object dccBMoid = dccB.getLabel();

					if (dccBMoid instanceof MOID) {
						String oidB =
							MOIDUtil.getIndexPart((MOID) dccBMoid);

						if (moidString.equals(oidB)) {
							dccB.setValue(newValue);

							propertyValueChange(
								contextProvider.getMOID(rows[i]),
								dccB,
								null,
								null);

						}
					}

				}
			}
		}

	}

}
