/*
 * Validates form attribute values against a list of expression pairs and shows dialogs for the
 * results. validate merges all attribute lists into one map, then checks each pair in insertion
 * order. The when expression decides whether a pair applies, and the criteria expression decides
 * pass or fail. A pass shows its info message, if any; the first failure shows one message and
 * ends the check with false.
 */
package no.dravivio.client.gui.forms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.common.expr.Expression;
import no.dravivio.mgt.MoAttributeList;

public class ExpressionValidationCallback implements IFormCallback {

	private List<ValidationExpression> criterias = new ArrayList<ValidationExpression>();


	/**
	 * @param when the when criteria
	 * @param criteria the validation criteria
	 * @param warnMsg the optional warning msg
	 * @param infoMsg the optional info msg
	 * @param errorMsg the optional error msg
	 */
	public void addValidationCriteria(Expression when, Expression criteria,
			String warnMsg, String infoMsg, String errorMsg) {
		criterias.add(new ValidationExpression(when, criteria, warnMsg, infoMsg, errorMsg));
	}

	public boolean isEmpty() {
		return criterias.isEmpty();
	}

	public int size() {
		return criterias.size();
	}

	public void postSave(ApplicationContext appContext,
			MoAttributeList[] list) {
	}

	public void preSave(ApplicationContext appContext, MoAttributeList[] list) {
	}

	/**
	 * Returns true when there are no criteria, or none whose when matches.
	 */
	public boolean validate(ApplicationContext appContext,
			MoAttributeList[] list) {

		boolean valid = true;
		// Later lists overwrite earlier values for the same attribute name, since putAll replaces
		// existing keys.
		Map<String, Object> atts = new HashMap<String, Object>();

		//concat all attribute lists into one attribute map
		for (MoAttributeList moAttributeList : list) {
			atts.putAll(moAttributeList.getMap());
		}

		//match criteria with the attribute values
		for (ValidationExpression criteria : criterias) {

			if (!criteria.matchesWhen(atts)) continue;

			if (criteria.isValid(atts)) {
				if (criteria.getInfoMsg() != null) {
					appContext.showMessageDialog(criteria.getInfoMsg());
				}

			} else {

				// An error message wins over a warning; without either, a generic message naming
				// the criteria expression is shown. Stopping at the first failure means at most
				// one failure dialog per validate call.
				valid = false;

				if (criteria.getErrorMsg() != null) {
					appContext.showErrorDialog(criteria.getErrorMsg());
				} else if (criteria.getWarnMsg() != null) {
					appContext.showWarningDialog(criteria.getWarnMsg());
				} else {
					appContext.showMessageDialog("The form attribute values did not match the validation criteria: \n" + criteria.getCriteria());
				}

				break; //we do not look after any deeper violations
			}
		}

		return valid;
	}

	public static class ValidationExpression {

		private Expression when;
		private Expression criteria;
		private final String warnMsg;
		private final String infoMsg;
		private final String errorMsg;

		public ValidationExpression(Expression when, Expression criteria, String warnMsg, String infoMsg, String errorMsg) {
			this.when = when;
			this.criteria = criteria;
			this.warnMsg = warnMsg;
			this.infoMsg = infoMsg;
			this.errorMsg = errorMsg;
		}

		public String getErrorMsg() {
			return errorMsg;
		}

		public Expression getWhen() {
			return when;
		}

		public Expression getCriteria() {
			return criteria;
		}

		public String getWarnMsg() {
			return warnMsg;
		}

		public String getInfoMsg() {
			return infoMsg;
		}

		/**
		 * A null when makes the criterion always apply. Otherwise the expression must evaluate to
		 * a Boolean, because the result is cast and unboxed.
		 */
		public boolean matchesWhen(Map<String, Object> atts) {
			boolean matches;
			if (when == null) {
				matches = true;
			} else {
				Boolean result = (Boolean) when.evaluate(atts);
				matches = result;
			}
			return matches;
		}

		/**
		 * A null criteria always passes; otherwise the same Boolean requirement applies as in
		 * matchesWhen.
		 */
		public boolean isValid(Map<String, Object> atts) {
			boolean result = true;
			if (criteria != null) {
				Boolean valid = (Boolean) criteria.evaluate(atts);
				result = valid;
			}
			return result;
		}
	}
}
