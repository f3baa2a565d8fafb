package no.dravivio.mgt.rule;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.common.StringUtil;
import no.dravivio.common.config.ContId;
import no.dravivio.common.expr.Expression;
import no.dravivio.common.val.AxxValue;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.common.val.ConstraintRepositoryImpl;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * Evaluates the rule expressions and executes the triggered actions
 */
public class ExpressionRule extends AbstractDefaultRule
{
	private static final Logger log = Logger.getLogger();

	/*
	 * (non-Javadoc)
	 * @see no.dravivio.mgt.rule.AbstractDefaultRule#setRuleDefinition(no.dravivio.mgt.rule.BusinessRuleDefinition)
	 */
	public void setRuleDefinition(BusinessRuleDefinition ruleDefinition)
	{
		super.setRuleDefinition(ruleDefinition);

		//check if this rule has a synchronous result
		super.setReturnSynchronousResult(hasSynchronousResults());
	}


	/*
	 * (non-Javadoc)
	 * @see no.dravivio.mgt.rule.inf.IBusinessRule#evaluate(java.lang.Object, no.dravivio.mgt.AttributeList, no.dravivio.mgt.rule.inf.IContextProvider, java.lang.Object)
	 */
	public AttributeList evaluate(Object sourceContext, AttributeList attributeList, IContextProvider callback, Object userData)
	{
		BusinessRuleDefinition ruleDef = getRuleDefinition();

		// Convert the attribute list to a Map<String, Object> that the expression framework understands
		Map<String, Object> vars = convertToMap(attributeList, ruleDef);

		Object exprResult = null;
		Expression expr = ruleDef.getExpr();
		if (expr != null)
		{
			// check main expression if we have triggered something
			exprResult = expr.evaluate(vars);
		}

		AttributeList changedAttributes = new AttributeList();

		Iterator<ActionDefinition> iter = ruleDef.getActions().iterator();
		while (iter.hasNext())
		{
			ActionDefinition action = iter.next();
			Expression when = action.getWhen();
			boolean triggerAction;
			if (when != null)
			{
				Object whenResult = when.evaluate(vars);
				// compare results
				if (exprResult != null)
				{
					// With a main expression, an action fires when its when-result equals the main
					// result; without one, the when-result must read as "true".
					triggerAction = exprResult.equals(whenResult);
				}
				else
				{
					triggerAction = Boolean.valueOf(String.valueOf(whenResult)).booleanValue();
				}
			}
			else
			{
				if (exprResult != null)
				{
					// With no when guard, the main result must read as "true"; with neither
					// expression the action always fires.
					triggerAction = Boolean.valueOf(String.valueOf(exprResult)).booleanValue();
				}
				else
				{
					// no when guard
					triggerAction = true;
				}
			}
			if (triggerAction)
			{

				Expression enabledExpr = action.getEnabled();
				Expression visibleExpr = action.getVisible();
				String accessStr = action.getAccess();
				String valueStr = action.getValue();

				// Defaults to the source context; the first context whose MOID class name equals
				// the destination context replaces it.
				Object destContextId = sourceContext;
				String destContext = getDestinationContext();
				if(destContext != null)
				{
					//find the correct context object based on the context moid
					Object[] contexts = callback.getContexts();
					for (int i = 0; i < contexts.length; i++)
					{
						Object ctx = contexts[i];
						MOID ctxMoid = callback.getMOID(ctx);
						if(ctxMoid != null && ctxMoid.getClassname().equals(destContext))
						{
							destContextId = ctx;
							break;
						}
					}
				}
				
				
				if (enabledExpr != null)
				{
					Object enabledResult = enabledExpr.evaluate(vars);
					// Any result other than a case-insensitive "true", including null, becomes
					// false.
					Boolean enabledVal = Boolean.valueOf(String.valueOf(enabledResult));
					propertyStateChange(destContextId, enabledVal, userData);

				}

				if (visibleExpr != null)
				{
					Object visibleResult = visibleExpr.evaluate(vars);
					Boolean visibleVal = Boolean.valueOf(String.valueOf(visibleResult));
					propertyVisibilityChange(destContextId, visibleVal, userData);
				}

				if (accessStr != null)
				{
					setAccess(destContextId, userData, accessStr);
				}

				// set the new value of the destination attribute
				if (valueStr != null)
				{
					MOID sourceMoid = callback.getMOID(sourceContext);
					Attribute setAtt = setValue(sourceMoid, destContextId, userData, valueStr, attributeList);
					if (setAtt != null)
					{
						changedAttributes.add(setAtt);
					}

				}
			}
		}
		return changedAttributes;
	}


	private void setAccess(Object context, Object userData, String value)
	{
		int access;
		try
		{
			access = MBeanAttributeInfo.toAccess(value);
		}
		catch (IllegalArgumentException iae)
		{
			log.warn("Access parameter " + value + "\" is not a valid. Please check business rule configuration.", iae);
			// An unparsable access string falls back to access level 1.
			access = MBeanAttributeInfo.ACCESS_READ;
		}
		propertyAccessibilityStateChange(context, new Integer(access), null, userData);
	}


	private Map<String, Object> convertToMap(AttributeList attributeList, BusinessRuleDefinition ruleDef)
	{
		Map<String, Object> exprVars = new HashMap<String, Object>();
		String[] sources = ruleDef.getSources();

		// Each source must be present in the attribute list, or a NullPointerException follows;
		// sources must also be non-null.
		for (int i = 0; i < sources.length; i++)
		{
			Attribute attribute = attributeList.getAttribute(sources[i]);
			exprVars.put(attribute.getName(), attribute.getValue());
		}
		return exprVars;
	}


	/**
	 * Sets the value of dest and returns the actual change that occurred, or null if nothing changed
	 */
	private Attribute setValue(MOID sourceMoid, Object destContext, Object userData, String value, AttributeList attributeList)
	{
		Object orig = attributeList.getValue(getDestinationAttributeName());
		Object newv = null;
		
		// A value of the form "new(cid)" or "new(cid=default)" creates a value through the
		// constraint repository; e.g. "new(x=5)" gives cid "x" and default "5". Without "=", the
		// current value is the default.
		if(value != null && sourceMoid != null && value.matches("new(.*)"))
		{
			ContId contId = new ContId(sourceMoid.getResourceId().getId());	//XXX make a Cid2es lookup
			ConstraintRepository rep = ConstraintRepositoryImpl.getInstance(contId);
			if(rep != null)
			{
				String tmp = value.substring(4, value.length() -1).trim();
				String[] split = StringUtil.split(tmp, "="); //XXX either use = or ,
				String cid = split[0];	//could be <file> or cos_?
				AxxValueConstraint con = (AxxValueConstraint) rep.get(cid);
				if(con != null)
				{
					Object defVal = orig;
					if(split.length > 1)
					{
						defVal = split[1];
					}
					newv = con.createValue(defVal);
				}
			}
		}
		
		if(newv == null) //back to the old way
		{
			// A null original becomes an empty string, so resolveValue builds a String from the
			// action value.
			orig = orig == null ? "" : orig; //XXX wrong info, should be default value if second param
			newv = resolveValue(orig, value);
		}

		// if problems occurred the orig will be returned
		if ((orig == null && newv != null) || (orig != null && !orig.equals(newv)))
		{
			propertyValueChange(destContext, newv, orig, userData);
			return new Attribute(getDestinationAttributeName(), newv);
		}

		return null;
	}


	private Object resolveValue(Object originalValue, String newValue)
	{
		Object newObject = null;
		if (originalValue instanceof AxxValue)
		{
			// The original AxxValue is cloned so the attribute list's own value is not modified.
			AxxValue clone = (AxxValue) ((AxxValue) originalValue).clone();
			clone.setValue(newValue);
			newObject = clone;
		}
		else
		{
			// Other types are rebuilt through a public constructor taking a single String; on
			// failure the original value is kept.
			newObject = getByReflection(originalValue.getClass().getName(), newValue);
		}
		// if problems occurred the orig will be returned
		return newObject != null ? newObject : originalValue;
	}


	private Object getByReflection(String classname, String value)
	{
		String defaultType = value.getClass().getName();
		Object retValue = null;
		// try to create a instance of classname with string as argument
		try
		{
			Class<?> clazz = Class.forName(classname);
			if (clazz != null)
			{
				Constructor<?> constr = clazz.getConstructor(new Class[]
				{ value.getClass() });
				if (constr != null)
				{
					retValue = constr.newInstance(new Object[]
					{ value });
				}
			}
		}
		catch (Throwable t)
		{
			log.error("SwitchAttributeValueRule failed. Not able to create " + classname + "(" + defaultType + ")");
		}
		// null if the instance could not be created
		return retValue;
	}


	private boolean hasSynchronousResults()
	{
		Iterator<ActionDefinition> iter = getRuleDefinition().getActions().iterator();
		while (iter.hasNext())
		{
			ActionDefinition action = iter.next();
			if (action.getValue() != null)
			{
				return true;
			}
		}
		return false;
	}
}
