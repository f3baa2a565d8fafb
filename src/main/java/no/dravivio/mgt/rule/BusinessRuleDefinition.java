package no.dravivio.mgt.rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import no.dravivio.common.Logger;
import no.dravivio.common.StringUtil;
import no.dravivio.common.expr.Expression;
import no.dravivio.common.expr.TraversingVisitor;
import no.dravivio.common.expr.Variable;
import no.dravivio.common.javacc.ParseException;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.inf.IBusinessRule;

public class BusinessRuleDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Full classname of the wanted Business Rule
	 */
	private String ruleClassName;

	/**
	 * Parameter of the Business rule
	 */
	private AttributeList ruleParams;

	/**
	 * Associated MBean.
	 */
	private String mBean;

	/**
	 * The destination attribute name
	 */
	private String destination; //dest att

	/**
	 * The context from the destination param.
	 * If null, we are looking for the attribute within the rule context
	 */
	private String destContext;

	/**
	 * An expression
	 */
	private Expression expr;

	/**
	 * List of sources needed by this rule
	 */
	private String[] sources;

	/**
	 * List of resolving actions
	 */
	private List<ActionDefinition> actions;
	private static Logger log = Logger.getLogger();


	public BusinessRuleDefinition(String ruleClassName)
	{
		this.ruleClassName = ruleClassName;
	}

	public BusinessRuleDefinition(String rule_cn, AttributeList params)
	{
		this.ruleClassName = rule_cn;
		this.ruleParams = params;
	}

	/**
	 * Full classname of the business rule.
	 */
	public String getRuleClassName()
	{
		return ruleClassName;
	}

	public AttributeList getRuleParams()
	{
		return ruleParams;
	}

	public String getMBean()
	{
		return mBean;
	}

	public void setMBean(String mBean)
	{
		this.mBean = mBean;
	}


	/**
	 * Destination attribute name.
	 * The attribute set based on the result from this rule
	 */
	public String getDestination()
	{
		return destination;
	}
	
	
	/**
	 * The destination context.
	 * Must match the moid type of one of the contexts within the rule context.
	 */
	public String getDestinationContext()
	{
		return destContext;
	}
	
	/**
	 * Destination attribute name
	 * Can be "context:name"
	 */
	public void setDestination(String destination)
	{
		// A value such as "ctx:att" stores "att" as the destination and "ctx" as the context; any
		// parts after a second colon are dropped. A plain name leaves the destination context
		// unchanged.
		if(destination != null)
		{
			//is this a context:name value?
			String[] array = StringUtil.split(destination, ":");
			if(array.length > 1)
			{
				this.destination = array[1];
				setDestinationContext(array[0]);
			}
			else //just a name
			{
				this.destination = array[0];
			}
		}
		else
		{
			this.destination = null;
		}
	}

	/**
	 * An expression
	 */
	public Expression getExpr()
	{
		return expr;
	}


	public void setExpr(String expr) throws ParseException
	{
		this.expr = toExpression(expr);
	}


	/**
	 * List of the entries we are doing source evaluation for
	 */
	public String[] getSources()
	{
		return sources;
	}


	public void setSources(String[] sourceAtts)
	{
		this.sources = sourceAtts;
	}
	
	/**
	 * @param sourceAtts comma separated source list
	 */
	public void setSources(String sourceAtts)
	{
		if(sourceAtts != null)
		{
			// Entries are trimmed, so "a, b" yields "a" and "b"; a null argument leaves the
			// current sources untouched.
			sources = sourceAtts.split(",");
			
			//trim
			for (int i = 0; i < sources.length; i++)
			{
				sources[i] = sources[i].trim();
			}
		}
	}

	public void setActions(List<ActionDefinition> actions)
	{
		this.actions = actions;
	}


	public void setAction(ActionDefinition actionDefinition)
	{
		if (actions == null)
		{
			actions = new ArrayList<ActionDefinition>();
		}
		actions.add(actionDefinition);
	}


	public List<ActionDefinition> getActions()
	{
		return actions;
	}


	/**
	 * Collects variable names in expressions
	 */
	public Collection<String> getExpressionVarnames()
	{
		// Only the when, enabled and visible expressions of each action are scanned; the main rule
		// expression is not. getActions() must be non-null here.
		Collection<Expression> Expressions = new ArrayList<Expression>();
		for (ActionDefinition action : getActions())
		{
			if (action.getWhen() != null)
			{
				Expressions.add(action.getWhen());
			}
	
			if (action.getEnabled() != null)
			{
				Expressions.add(action.getEnabled());
			}
			if (action.getVisible() != null)
			{
				Expressions.add(action.getVisible());
			}
		}
		// collect the variable names of all expressions
		VarCollector col = new VarCollector();
		for (Expression exp : Expressions)
		{
			exp.accept(col);
		}
		return col.varNames;
	}


	/**
	 * Check all expression vars and sources we need
	 * but only if this ruleClassName is ExpressionRule
	 * and source not set
	 */
	public void checkExpressionVars()
	{
		String[] srcs = getSources();
		String clname = getRuleClassName();
		// Sources are derived only when none were configured and the rule is, or defaults to,
		// ExpressionRule; explicitly set sources always win.
		if (srcs == null && (clname == null || clname.equals(ExpressionRule.class.getName())))
		{
			Collection<String> varnames = getExpressionVarnames();
			// An empty name set leaves sources null rather than an empty array.
			if (!varnames.isEmpty())
			{
				setSources(varnames.toArray(new String[varnames.size()]));
			}
		}
	}

	/**
	 * Creates and IBusinessRule based on this bean
	 */
	public IBusinessRule createBusinessRule()
	{
		IBusinessRule rule = null;
		try
		{
			// A missing class name falls back to ExpressionRule, and the field itself is
			// overwritten, so later checks see that name.
			if (ruleClassName == null)
			{
				ruleClassName = "no.dravivio.mgt.rule.ExpressionRule";
			}
			Class<?> clazz = Class.forName(ruleClassName);
			rule = (IBusinessRule) clazz.newInstance();
	
			// creting an business rule based on this!
			rule.setRuleDefinition(this);
	
			if (ruleParams != null)
			{
				// gives the Rule an opportunity to handle stuff on its own
				rule.handleAttributesHook(ruleParams);
				
			}
		}
		catch (Exception e)
		{
			// Any failure during loading, instantiation or setup is logged and yields null;
			// callers must handle a null rule.
			log.warn("Failed instansiating business rule " + ruleClassName, e);
		}
		return rule;

	}


	static Expression toExpression(String str) throws ParseException
	{
		Expression expr;
		// Blank and null strings both yield a null expression instead of a parse.
		if (str == null || "".equals(str))
		{
			expr = null;
		}
		else
		{
			expr = Expression.create(str);
		}
		return expr;
	}

	/**
	 * Collect varnames
	 */
	public static class VarCollector extends TraversingVisitor
	{
		/**
		 * A linked set keeps first-seen order and drops duplicate variable names.
		 */
		Set<String> varNames = new LinkedHashSet<String>();


		public void visit(Variable elt)
		{
			varNames.add(elt.getName());
		}
	}

	public void setSources(Collection<String> names)
	{
		// An empty collection leaves the current sources unchanged; a null collection throws.
		if (!names.isEmpty())
		{
			setSources(names.toArray(new String[names.size()]));
		}
	}

	/**
	 * Can be a context id or moid type
	 */
	public void setDestinationContext(String destinationContext)
	{
		this.destContext = destinationContext;
	}

}
