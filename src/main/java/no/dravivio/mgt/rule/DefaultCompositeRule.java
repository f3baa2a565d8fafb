/*
 * Runs a set of business rules as one rule, holding them in a map keyed by destination context and
 * destination attribute name. createCompositeRule builds each rule from its BusinessRuleDefinition
 * and keeps only those whose destination is among the given names, adding them through
 * addSimpleRule. evaluate runs each held rule whose mandatory attributes are present and collects
 * only that rule's destination attribute from its result. Listeners registered on the composite
 * are passed to every held rule, including rules added later, and the composite's synchronous flag
 * is derived from the rules as they are added.
 */
package no.dravivio.mgt.rule;

import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.Logger;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.inf.IBusinessRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class DefaultCompositeRule extends AbstractDefaultRule
{
	private static Logger log = Logger.getLogger();

	// <String, IBusinessRule> - <destination_context:destination_attribute_name, rule>
	private Map<String, IBusinessRule> businessRules = new HashMap<String, IBusinessRule>();

	public AttributeList evaluate(Object sourceContext, AttributeList attribute, IContextProvider callback, Object id)
	{
		// Delegates with onlySynchronous false, so every rule whose mandatory attributes are
		// available runs.
		return evaluate(sourceContext, attribute, callback, id, false);
	}

	/**
	 * @param onlySynchronous do not run business rules that have asynchronous stuff
	 */
	public AttributeList evaluate(Object sourceContext, AttributeList attribute, IContextProvider callback, Object id, boolean onlySynchronous)
	{
		AttributeList list = new AttributeList();
		Set<String> set = businessRules.keySet();
		// Iteration follows HashMap key order, so rules run in no fixed order.
		Iterator<String> iter = set.iterator();
		while (iter.hasNext())
		{
			// A failure in one rule is logged and the loop goes on, so the other rules still run.
			try
			{
				String key = iter.next();
				IBusinessRule r = businessRules.get(key);
				// Ensure that the attributes this rule needs are available
				if (isMandatoryAttributesAvailable(attribute, r))
				{
					// A rule is skipped only when onlySynchronous is true and it is an
					// AbstractDefaultRule reporting no synchronous result; rules of other types
					// always run.
					boolean answer = !onlySynchronous || !(r instanceof AbstractDefaultRule)
							|| ((AbstractDefaultRule) r).returnsSynchronousResult();
					
					if (answer)
					{
						AttributeList changedAtts = r.evaluate(sourceContext, attribute, callback, id);
						if (changedAtts != null && !changedAtts.isEmpty())
						{
							// Only the attribute named by the rule's own destination is kept; any
							// other attribute the rule returns is dropped.
							Attribute newAtt = changedAtts.getAttribute(r.getDestinationAttributeName());
							if (newAtt != null)
							{
								list.add(newAtt);
							}
						}
					}
				}
			}
			catch (Throwable t)
			{
				String msg = "Exception in business rule";
				Logger.getLogger().warn(msg, new ApplicationException(msg, t));
			}
		}
		return list;
	}
	
	
	/**
	 * Always true; the check is done per rule in isMandatoryAttributesAvailable(AttributeList, IBusinessRule)
	 */
	public boolean isMandatoryAttributesAvailable(AttributeList list)
	{
		return true;
	}


	public boolean isMandatoryAttributesAvailable(AttributeList list, IBusinessRule r)
	{
		return r.isMandatoryAttributesAvailable(list);
	}


	/**
	 * Returns the names of all required source attributes that are not available
	 */
	public Set<String> getMissingRequiredSourceAtts(Set<String> availableAtts)
	{
		// Example: a rule with sources {a, b} and availableAtts {a} yields {b}; names shared by
		// several rules appear once.
		Set<String> missingAtts = new HashSet<String>();
		Iterator<IBusinessRule> iter = businessRules.values().iterator();
		while (iter.hasNext())
		{
			IBusinessRule rule = iter.next();
			String[] sourceAtts = rule.getSourceAttributeNames();
			for (int i = 0; i < sourceAtts.length; i++)
			{
				String name = sourceAtts[i];
				if (!availableAtts.contains(name))
				{
					missingAtts.add(name);
				}
			}
		}
		return missingAtts;
	}


	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		// also add listener to all businessrules
		Set<String> set = businessRules.keySet();
		Iterator<String> iter = set.iterator();
		while (iter.hasNext())
		{
			String key = iter.next();
			IBusinessRule r = businessRules.get(key);
			r.addPropertyChangeListener(listener);
		}
		// The composite keeps the listener too, so addSimpleRule can hand it to rules added
		// afterwards.
		super.addPropertyChangeListener(listener);
	}


	/**
	 * Add new business rule.
	 * Will not replace it by default
	 */
	public void addSimpleRule(IBusinessRule simpleRule)
	{
		addSimpleRule(simpleRule, false);
	}

	/**
	 * Adds a new business rule
	 */
	public void addSimpleRule(IBusinessRule simpleRule, boolean replaceIfExists)
	{
		BusinessRuleDefinition ruleDef = simpleRule.getRuleDefinition();
		// A null context becomes the text "null", so destination speed with no context gives the
		// key "null:speed" and with context Port gives "Port:speed".
		String key = ruleDef.getDestinationContext() + ":";	//make sure always has something before the :
		key += simpleRule.getDestinationAttributeName();
		boolean exists = businessRules.containsKey(key);
		// On a duplicate key without replace, the warning is the only effect: the existing rule
		// stays and the new one is discarded.
		if (exists && !replaceIfExists)
		{
			log.warn("MBean can not have multiple BusinessRules associated with the same destination attribute (" + key + "). Please Check Business "
					+ "Rule configuration.");
		}
		else
		{
			IBusinessRule existingRule = null;
			if(exists && replaceIfExists)
			{
				existingRule = businessRules.remove(key);
			}

			// move the listeners from the replaced rule to the new one
			PropertyChangeListener[] l = getPropertyChangeListeners();
			// Each composite listener is removed from the replaced rule, if any, and added to the
			// new rule.
			for (int i = 0; i < l.length; i++)
			{
				if(existingRule != null)
				{
					existingRule.removePropertyChangeListener(l[i]);
				}
				simpleRule.addPropertyChangeListener(l[i]);
			}
			businessRules.put(key, simpleRule);

			//check if this rule as synchronous result
			if (simpleRule instanceof AbstractDefaultRule)
			{
				boolean thisSynch = ((AbstractDefaultRule) simpleRule).returnsSynchronousResult();
				// The first rule sets the flag to its own value; once more than one rule is held
				// the flag is ORed, so it can only be raised, not lowered.
				if (businessRules.size() == 1)
				{
					super.setReturnSynchronousResult(thisSynch);
				}
				else
				{
					super.setReturnSynchronousResult(super.returnsSynchronousResult() || thisSynch);
				}
			}
		}
	}


	public boolean isValidAttribute(String attributeName)
	{
		Set<String> set = businessRules.keySet();
		Iterator<String> iter = set.iterator();
		while (iter.hasNext())
		{
			String key = iter.next();
			IBusinessRule r = businessRules.get(key);
			// True as soon as any held rule accepts the name; false when no rules are held.
			if (r.isValidAttribute(attributeName))
			{
				return true;
			}
		}
		return false;
	}


	/**
	 * Callers needing the destinations of the held rules use getDestinationAttributeNames instead.
	 */
	public String getDestinationAttributeName()
	{
		//If the destination atts are in several places we have a problem
		return null;
	}


	/**
	 * Returns all the target attnams
	 */
	public String[] getDestinationAttributeNames()
	{
		// Returns the map keys, so each name keeps its context prefix, such as "null:speed",
		// rather than the bare attribute name.
		return businessRules.keySet().toArray(new String[businessRules.size()]);
	}


	public String[] getSourceAttributeNames()
	{
		// The LinkedHashSet drops names shared by several rules while keeping first-seen order.
		Set<String> list = new LinkedHashSet<String>();
		Iterator<IBusinessRule> iter = businessRules.values().iterator();
		while (iter.hasNext())
		{
			IBusinessRule rule = iter.next();
			list.addAll(Arrays.asList(rule.getSourceAttributeNames()));
		}
		return list.toArray(new String[list.size()]);
	}


	public String[] getSourceAttributeNames(IBusinessRule r)
	{
		Set<String> list = new LinkedHashSet<String>();
		Iterator<IBusinessRule> iter = businessRules.values().iterator();
		while (iter.hasNext())
		{
			IBusinessRule rule = iter.next();
			// Matching uses equals, so the result is empty when r is not held.
			if (rule.equals(r))
			{
				list.addAll(Arrays.asList(rule.getSourceAttributeNames()));
			}
		}
		return list.toArray(new String[list.size()]);
	}

	public static DefaultCompositeRule createCompositeRule(Collection<String> inAttributeNames, BusinessRuleDefinition[] brds)
	{
		if(inAttributeNames == null)
		{
			// A null collection is treated as empty, so no rule is added.
			inAttributeNames = Collections.emptySet();
		}
		DefaultCompositeRule compRule = new DefaultCompositeRule();

		for (int i = 0; i < brds.length; i++)
		{
			BusinessRuleDefinition definition = brds[i];
			// create the business rule from its definition
			IBusinessRule rule = definition.createBusinessRule();
			// Rules that failed to instantiate come back null and are skipped; later rules with an
			// already used key are dropped by addSimpleRule with a warning.
			if(rule != null && inAttributeNames.contains(rule.getDestinationAttributeName()))
			{
				compRule.addSimpleRule(rule);
			}
		}

		return compRule;
	}

}
