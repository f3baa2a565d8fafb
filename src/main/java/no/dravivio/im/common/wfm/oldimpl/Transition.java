package no.dravivio.im.common.wfm.oldimpl;

import java.util.List;
import java.util.Map;

import no.dravivio.common.expr.Expression;
import no.dravivio.common.expr.ExpressionTokenizer;
import no.dravivio.common.javacc.ParseException;

public class Transition {
	private String 	id;
	private String 	name;
	private String 	fromActivityId;
	private String 	toActivityId;
	private String 	condition;
	private Expression expr = null;
	private List	exprVars = null;
	private boolean	defaultValue = false;
	private boolean immutable = false;
	
	public Transition() {
		super();
	}

	public String toString()
	{
		return "Transition[Id:"+id+",Name:"+name+",FromId:"+fromActivityId+",ToId:"+toActivityId+",Condition:"+condition+"]";
	}

	/**
	 * Sets the whole transition to immutable or not. While immutable, the setters throw IllegalStateException.
	 */
	public void setImmutable (boolean immutable){ this.immutable = immutable; }
		
	/** Returns the variable names used in the transitions condition, or null if the condition could not be tokenized. */
	public List getConditionVariables()
	{
		// Tokenizes once and caches; after a failure the list stays null and tokenizing is retried
		// on each call.
		if(exprVars == null)
		{
			try { exprVars = new ExpressionTokenizer(condition).getVariables(); }
			catch (Exception e) { e.printStackTrace(); }
		}
		return exprVars;
	}
	/**
	 * Creates an expression object.
	 * @param	exprStr	some string defining an expression
	 * @return	An expression object or null if an undefined/illegal expression.
	 */
	public static Expression createExpression(String exprStr)
	{
		// Null or empty strings give a null expression without logging; parse errors are logged
		// and also give null.
		Expression expr = null;
		if ( exprStr != null && ! exprStr.equals("") )
		{
			try { expr = Expression.create(exprStr); }
			catch(ParseException e)
			{
				WFEngineImpl.log.error("Could not parse transition condition:"+exprStr, e);
			}
		}
		return expr;
	}
	
	public boolean evaluateCondition( Map vars )
	{
		// A missing, empty or unparsable condition counts as true, so such a transition always
		// passes.
		boolean result = true;
		if ( condition != null && ! condition.equals("") && expr != null )
		{
			Object r = expr.evaluate(vars);
			// Only a result equal to Boolean.TRUE passes; a null result throws
			// NullPointerException.
			result = r.equals(Boolean.TRUE);
		}
		return result;
	}
	
	public String getFromActivityId() {
		return fromActivityId;
	}

	public void setFromActivityId(String string) {
		if ( immutable ) throw new IllegalStateException("Immutable");
		fromActivityId = string;
	}

	public String getId() {
		return id;
	}

	public void setId(String string) {
		if ( immutable ) throw new IllegalStateException("Immutable");
		id = string;
	}

	public String getName() {
		return name;
	}

	public void setName(String string) {
		if ( immutable ) throw new IllegalStateException("Immutable");
		name = string;
	}

	public String getToActivityId() {
		return toActivityId;
	}

	public void setToActivityId(String string) {
		if ( immutable ) throw new IllegalStateException("Immutable");
		toActivityId = string;
	}

	public String getCondition() {
		return condition;
	}

	/**
	 * Transitions condition expression.
	 */
	public void setCondition(String exprStr) {
		if ( immutable ) throw new IllegalStateException("Immutable");
		condition = exprStr;
		// The parsed expression is rebuilt with every new condition, but the cached variable list
		// is not cleared.
		expr = createExpression(exprStr);
	}

	/**
	 * Returns whether this is the default transition.
	 */
	public boolean isDefault(){
		return defaultValue;
	}

	public void setDefault(boolean b){
		if ( immutable ) throw new IllegalStateException("Immutable");
		defaultValue = b;
	}
}
