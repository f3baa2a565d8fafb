package no.dravivio.mgt.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import no.dravivio.common.Logger;
import no.dravivio.common.expr.Expression;
import no.dravivio.common.javacc.ParseException;
import no.dravivio.mgt.AttributeList;

/** 
 * Expression supporting Business Rule.
 *
 * @deprecated Use {@link AbstractDefaultRule} for replacement.
 */
@Deprecated
public abstract class AbstractExpressionRule extends AbstractDefaultRule {
	/* Attribute */
	protected static final Logger log = Logger.getLogger();
	/**
	 * Stays null when no expression is given or it fails to parse; evaluation then passes.
	 */
	protected Expression exp = null;

	public void handleAttributesHook(AttributeList params) {
		// We are expecting:
		// - source attributes
		// - destination attributes
		// - extra parameters for eval.
		String srcAtts = (String)params.getValue("sources");
		String dstAtts = (String)params.getValue("destination");
		String expr = (String)params.getValue("expression");

		// Sources and destination are required; expression is optional.
		if(srcAtts == null)
			throw new IllegalArgumentException("Parameter missing:sources");
		if(dstAtts == null)
			throw new IllegalArgumentException("Parameter missing:destination");

		// split on , and create list:
		String[] srcAttsHolder = null;
		// Example: "a, b ,c" gives {"a","b","c"} after trimming; a value with no comma becomes a
		// single trimmed name.
		StringTokenizer tkn = new StringTokenizer(srcAtts,",");

		if(tkn.countTokens() > 1) {
			// incomming srcAtts contains a ','
			// get each attribute
			java.util.List<String> holder = new ArrayList<String>();
			while(tkn.hasMoreTokens()) {
				String next_token = tkn.nextToken();
				holder.add(next_token.trim());
			}
			srcAttsHolder = new String[holder.size()];
			srcAttsHolder = holder.toArray(srcAttsHolder);
		} else {
			// just one in the new incoming list
			srcAttsHolder = new String[]{srcAtts.trim()};
		}

		// Set attributes and parameters:
		setSourceAttNames(srcAttsHolder);
		setDestAttName(dstAtts);
		
		if(expr != null) {
			// Can fail!
			try {
				// A parse error is only logged, so the rule keeps running without an expression.
				exp = Expression.create(expr);
			} catch (ParseException pe) {
				log.warn("Expression parse error : '" + expr + "'", pe);
			}
		}
	}

	protected boolean evaluateBooleanExpression(AttributeList inputdata) {
		// Get all variables for the expression evaluation!
		if(exp == null) return true;
		try {
			Boolean result = (Boolean)exp.evaluate (inputdata.getMap());
			// A non-Boolean result or an evaluation error lands in the catch and yields false.
			return result.booleanValue();
		} catch (Exception ex) {
			log.error("evaluateBooleanExpression failed.",ex);
		}
		return false;
	}
}
