/*
 * Parses a business-rules XML source into the current config container, mapping each MBean name to
 * an array of BusinessRuleDefinition. The tag mappers set which child tags each element accepts:
 * BusinessRules takes mbean and rule, mbean takes businessrule and rule, businessrule takes param,
 * and rule takes action. The handlers share state through the XmlContext under fixed keys. An
 * mbean element pushes "class" and "rules", a rule pushes "rule", and a businessrule pushes
 * "classname" and "tag_params". Each end handler pops what its start handler pushed, and children
 * reach their parent's entry with peek. Definitions reach the container through
 * addClassRulesContainer, either grouped by an mbean element or one at a time for a rule that
 * names its own mbean.
 */
package no.dravivio.mgt.deploy;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.Logger;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.javacc.ParseException;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.ActionDefinition;
import no.dravivio.mgt.rule.BusinessRuleDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BusinessRulesLoader extends XmlConfigLoader {
    public static final String ACCESS = "access";
    public static final String VALUE = "value";
    public static final String WHEN = "when";
    public static final String VISIBLE = "visible";
    public static final String ENABLED = "enabled";
    public static final String EXPR = "expr";
    public static final String DESTINATION = "destination";
    public static final String SOURCES = "sources";
    public static final String MBEAN = "mbean";
    public static final String CLASSNAME = "classname";

    static Logger log = Logger.getLogger("BusinessRulesLoader");

    /**
     * Children allowed directly under the BusinessRules root.
     */
    private XmlTagMapper businessRulesMap = new XmlTagMapper();

    private XmlTagMapper mbeanMap = new XmlTagMapper();
    private XmlTagMapper businessRuleMap = new XmlTagMapper();
    private XmlTagMapper rulesMap = new XmlTagMapper();


    /**
     * The handler fields are assigned by instance initializers, which run before this constructor
     * body, so mbeanTag, ruleTag and the others are already set when they are added here.
     * initParser comes last, once every mapper is filled.
     */
    public BusinessRulesLoader() {
        businessRulesMap.addHandlers(new XmlTagHandler[]{mbeanTag});
        businessRulesMap.addHandlers(new XmlTagHandler[]{ruleTag});

        mbeanMap.addHandlers(new XmlTagHandler[]{businessRuleTag});
        mbeanMap.addHandlers(new XmlTagHandler[]{ruleTag});

        businessRuleMap.addHandlers(new XmlTagHandler[]{paramTag});
        rulesMap.addHandlers(new XmlTagHandler[]{actionTag});

        XmlTagHandler businessRulesTag = new XmlTagHandler("BusinessRules", businessRulesMap);

        super.initParser(businessRulesTag);
    }

    /**
     * Start pushes the class attribute and an empty list. Nested rule and businessrule elements
     * add to that list through peek("rules"). End pops both and registers the list under the class
     * name.
     */
    XmlTagHandler mbeanTag = new XmlTagHandler("mbean", mbeanMap) {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            context.push("class", atts.getValue("class"));
            context.push("rules", new ArrayList());
        }

        public void endElement(XmlContext context) throws SAXException {
            String className = context.popString("class");
            List<BusinessRuleDefinition> rules = (List) context.pop("rules");
            addClassRulesContainer(className, rules);
        }
    };

    /**
     * Builds the rule from its attributes, with no action list. On any exception it still pushes
     * null under "rule". This keeps the pop in endElement balanced and lets nested action handlers
     * see that no rule exists.
     */
    XmlTagHandler ruleTag = new XmlTagHandler("rule", rulesMap) {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            try {
                BusinessRuleDefinition rule = createRule(
                        atts.getValue(CLASSNAME),
                        atts.getValue(MBEAN),
                        atts.getValue(SOURCES),
                        atts.getValue(DESTINATION),
                        atts.getValue(EXPR),
                        null,
                        atts.getValue(ENABLED),
                        atts.getValue(VISIBLE)
                );

                context.push("rule", rule);
            } catch (Exception e) {
                log.warn("Failed creating rule from " + getCurrentSource()+" ("+atts+")", e);
                context.push("rule", null);
            }
        }

        // The pop pairs with the push in startElement. A null entry, from a failed creation, is
        // dropped without being registered.
        public void endElement(XmlContext context) throws SAXException {
            BusinessRuleDefinition rule =
                    (BusinessRuleDefinition) context.pop("rule");
            if (rule != null) {
                rule.checkExpressionVars();

                // MBean attribute in rule tag is short-hand for using mbean-tag.
                // In this case we add the rule directly here
                if (rule.getMBean() != null) {
                    List<BusinessRuleDefinition> shortHandRule = new ArrayList<BusinessRuleDefinition>();
                    shortHandRule.add(rule);
                    addClassRulesContainer(rule.getMBean(), shortHandRule);

                    // Else add rule to parent list to be added to matching mbean tag parent
                } else {
                    ((List) context.peek("rules")).add(rule);
                }
            }
        }
    };

    /**
     * Has no end handler and pushes nothing. It only attaches an action to the rule that encloses
     * it, which it finds with peek.
     */
    XmlTagHandler actionTag = new XmlTagHandler("action") {
        public void startElement(Attributes atts, XmlContext context) throws SAXException, ParseException {
            BusinessRuleDefinition rule = (BusinessRuleDefinition) context.peek("rule");
            ActionDefinition action = createAction(atts.getValue(WHEN),
                    atts.getValue(VALUE),
                    atts.getValue(ACCESS),
                    atts.getValue(VISIBLE),
                    atts.getValue(ENABLED));
            // The enclosing rule is null when it could not be created
            if (rule != null) {
                rule.setAction(action);
            }
        }
    };

    /**
     * Besides the plain fields, the enabled and visible attribute expressions each become a
     * separate ActionDefinition passed to setAction, enabled first. For example, enabled="x" and
     * visible="y" give two setAction calls, one with only enabled set and one with only visible
     * set.
     */
    public static BusinessRuleDefinition createRule(String clname, String mbean, String srcs, String dest, String expr, List<ActionDefinition> actions, String enableActionExpr, String visibleActionExpr) throws ParseException {
        BusinessRuleDefinition rule = new BusinessRuleDefinition(clname);
        rule.setMBean(mbean);
        rule.setDestination(dest);
        rule.setExpr(expr);
        rule.setActions(actions);
        rule.setSources(srcs);
        if (enableActionExpr != null) {
             ActionDefinition action = createAction(null, null, null, null, enableActionExpr);
             rule.setAction(action);
               }
         if(visibleActionExpr != null)
            {
            ActionDefinition action = createAction(null, null, null, visibleActionExpr, null);
            rule.setAction(action);
            }
        return rule;
    }

    public static ActionDefinition createAction(String whenExpr, String valueExpr, String accessExpr, String visibleExpr, String enabledExpr) throws ParseException {
        ActionDefinition action = new ActionDefinition();

        action.setWhen(whenExpr);
        action.setAccess(accessExpr);
        action.setValue(valueExpr);
        action.setVisible(visibleExpr);
        action.setEnabled(enabledExpr);
        return action;
    }

    /**
     * Collects the param children into an AttributeList. At the end it builds one definition from
     * the classname and those params and appends it to the enclosing mbean's rule list.
     */
    XmlTagHandler businessRuleTag = new XmlTagHandler("businessrule", businessRuleMap) {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            context.push("classname", atts.getValue("classname"));
            context.push("tag_params", new AttributeList());
        }

        public void endElement(XmlContext context) throws SAXException {
            BusinessRuleDefinition brd = null;
            String name = context.popString("classname");
            AttributeList l = (AttributeList) context.pop("tag_params");
            // When there are no params, the definition gets null rather than an empty list.
            if (l != null && l.size() > 0) {
                brd = new BusinessRuleDefinition(name, l);
            } else {
                brd = new BusinessRuleDefinition(name, null);
            }
            ((List) context.peek("rules")).add(brd);
        }
    };

    /**
     * Adds the name and value to the AttributeList of the innermost businessrule, so a param is
     * only valid inside one.
     */
    XmlTagHandler paramTag = new XmlTagHandler("param") {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            String name = atts.getValue("name");
            String val = atts.getValue("value");
            ((AttributeList) context.peek("tag_params")).add(name, val);
        }
    };

    /**
     * Stores the rules as an array under the MBean name in the container being loaded. A name
     * already present triggers a warning, but the add still runs. For example, two mbean elements
     * with the same class warn on the second.
     */
    public void addClassRulesContainer(String mBeanName, List rules) {
        BusinessRuleDefinition[] rulesDefinitions = (BusinessRuleDefinition[]) rules.toArray(new BusinessRuleDefinition[rules.size()]);
        ConfigContainerImpl cont = getCurrentContainer();
        if (cont.get(mBeanName) != null) {
            log.warn("There are duplicate mbeans defintions in the business rule definition. Please check your business rule configuration file");
        }
        cont.add(mBeanName, rulesDefinitions);
    }
}
