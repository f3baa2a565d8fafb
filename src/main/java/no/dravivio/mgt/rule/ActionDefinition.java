/*
 * Holds one rule action: optional when, enabled and visible expressions, each parsed from a string
 * by BusinessRuleDefinition.toExpression, plus plain access and value strings. The expression
 * setters throw ParseException when the text does not parse.
 */
package no.dravivio.mgt.rule;

import java.io.Serializable;

import no.dravivio.common.expr.Expression;
import no.dravivio.common.javacc.ParseException;

public class ActionDefinition implements Serializable {
	private static final long serialVersionUID = -5419036062795840299L;	
	private Expression whenExpression;
	private Expression enabledExpression;
	private Expression visibleExpression;
	private String access;
	private String value;
	
	/* PROPS */
	// R/W or Read only
	public String getAccess() {
		return access;
	}
	
	public void setAccess(String access) {
		this.access = access;
	}
	
	public Expression getEnabled() {
		return enabledExpression;
	}
	
	public void setEnabled(String expression) throws ParseException {
		this.enabledExpression = BusinessRuleDefinition.toExpression(expression);
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public Expression getVisible() {
		return visibleExpression;
	}
	
	public void setVisible(String expression) throws ParseException {
		this.visibleExpression = BusinessRuleDefinition.toExpression(expression);
	}
	
	public Expression getWhen() {
		return whenExpression;
	}
	
	public void setWhen(String expression) throws ParseException {
		this.whenExpression = BusinessRuleDefinition.toExpression(expression);
	}
	
	public String toString() {
		// Only non-null parts are appended, in the order when, value, enabled, visible, access. No
		// separator follows the quoted values, so value "x" with access "rw" prints
		// value="x"access="rw".
		StringBuffer sb = new StringBuffer();
		if( whenExpression != null ) {
			sb.append("when(").append(whenExpression).append(") ");
		}
		if( value != null ) {
			sb.append("value=\"").append(value).append("\"");
		}
		if( enabledExpression != null ) {
			sb.append("enabled=\"").append(enabledExpression).append("\"");
		}
		if( visibleExpression != null ) {
			sb.append("visible=\"").append(visibleExpression).append("\"");
		}
		if( access != null ) {
			sb.append("access=\"").append(access).append("\"");
		}
		return sb.toString();
	}
}
