/*
 * Reads an MBean deployment XML document and turns each mbean element into an immutable MBeanInfo
 * registered under its class name. The constructor wires a tree of tag handlers: the root
 * MBeanDeployment map holds the mbean handler, whose map holds the attribute, operation and
 * businessrule handlers, which in turn hold the param or parameter handlers. Handlers pass data
 * through the shared XmlContext: a start tag pushes its XML attributes and empty collections,
 * nested elements add into the nearest enclosing collection, and the end tag pops the values and
 * builds the info object. Includes are routed through an MBeanInheritanceResolver set on the
 * current container.
 */
package no.dravivio.mgt.deploy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import no.dravivio.common.config.ConfigEntityResolver;
import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.feature.FeatureEntity;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxUnit;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanMetaEntity;
import no.dravivio.mgt.MBeanOperationInfo;
import no.dravivio.mgt.MBeanParameterInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;
import no.dravivio.mgt.customatt.CustomImplementation;
import no.dravivio.mgt.customatt.CustomOperation;
import no.dravivio.mgt.rule.BusinessRuleDefinition;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 * Loads mbeans from XML file into MBeanInfo-struct.<br>
 * <br>
 * Sample file:<br>
 * <br>
 * <pre>
 * &lt;?xml version="1.0"?&gt;
 * &lt;MBeanDeployment&gt;
 *  &lt;mbean class="no.dravivio.mgt.testframework.MyClass"&gt;
 *    &lt;attribute name="Att1" access="ro" type="java.lang.String" /&gt;
 *    &lt;attribute name="Att2" access="rw" type="java.lang.String" /&gt;
 *    &lt;attribute name="Att7" access="rwc" type="java.lang.Boolean" /&gt;
 *    &lt;operation name="op1" input="java.lang.String" /&gt;
 *    &lt;operation name="op2" &gt;
 *      &lt;parameter class="java.lang.String" /&gt;
 *      &lt;parameter class="java.lang.String" /&gt;
 *    &lt;/operation&gt;
 *  &lt;/mbean&gt;
 * &lt;/MBeanDeployment&gt;
 * </pre>
 */
public class MBeanLoader extends XmlConfigLoader
{
	/**
	 * Shared by all instances for error logging of custom implementation classes.
	 */
	static Category cat = Category.getInstance("MBeanLoader");
	
	
	/**
	 * One tag map per nesting level, each listing the child handlers allowed inside the element
	 * that owns it. These are declared before the handler fields, and Java runs field initializers
	 * in textual order, so the maps already exist when the handler initializers take them.
	 */
	private XmlTagMapper deployMap = new XmlTagMapper();
	private XmlTagMapper mbeanMap = new XmlTagMapper();
	private XmlTagMapper attMap = new XmlTagMapper();
	private XmlTagMapper ruleMap = new XmlTagMapper();
	private XmlTagMapper operationMap = new XmlTagMapper();
	
	/**
	 * When true, attribute class names found in COMMON_CLASSES are replaced by the String instance
	 * held in that map.
	 */
	private boolean use_common_classes = true;
	
	
	/**
	 * Each name below is both key and value in COMMON_CLASSES, so a lookup hands back this one
	 * String object instead of the copy read from the XML.
	 */
	private static final String STRING_CLASS     = java.lang.String.class.getName();
	private static final String INTEGER_CLASS    = java.lang.Integer.class.getName();
	private static final String LONG_CLASS       = java.lang.Long.class.getName();
	private static final String DATE_CLASS       = java.util.Date.class.getName();
	private static final String BOOL_CLASS       = java.lang.Boolean.class.getName();
	private static final String MOID_CLASS       = "no.dravivio.mgt.MOID";
	private static final String AXXENUM_CLASS    = "no.dravivio.common.val.AxxEnum"; 
	private static final String STRENUM_CLASS    = "no.dravivio.common.val.AxxStringEnum"; 
	private static final String BYTEARR_CLASS    = "no.dravivio.im.common.ByteArray"; 
	private static final String IPADDR_CLASS     = "no.dravivio.im.common.IPAddress"; 
	private static final String MACADDR_CLASS    = "no.dravivio.im.common.MacAddress"; 
	private static final String PATHTR_CLASS     = "no.dravivio.im.common.PathTracePattern"; 
	private static final String ELAPSED_CLASS    = "no.dravivio.im.common.ElapsedTime";
	private static final String PORTLIST_CLASS   = "no.dravivio.im.common.PortListPattern";
	private static final String CBKLM_CLASS      = "no.dravivio.im.common.CBKLM";
	private static final String SPCBKLM_CLASS    = "no.dravivio.im.common.SPCBKLM";
	private static final String SPDCBKLM_CLASS   = "no.dravivio.im.common.SPDCBKLM";
	private static final String STRLONG_CLASS    = "no.dravivio.common.val.AxxStringLong";
	
	
	/**
	 * Map containing common object classes.<br>
	 * Class names found in this map are replaced by the shared String instances above,
	 * thus not creating new String objects for each attributeInfo using one of the classes.
	 */
	private static HashMap<String,String> COMMON_CLASSES = new HashMap<String,String>();
	
	
	/**
	 * The static map is refilled on every construction; putting the same key-value pairs again
	 * leaves its contents unchanged. Field initializers have already created every handler before
	 * this body runs, so the arrays below hold live handler objects.
	 */
	public MBeanLoader() 
	{
		// fill the Map of common classes used
		COMMON_CLASSES.put(STRING_CLASS, STRING_CLASS);
		COMMON_CLASSES.put(INTEGER_CLASS, INTEGER_CLASS);
		COMMON_CLASSES.put(LONG_CLASS, LONG_CLASS);
		COMMON_CLASSES.put(DATE_CLASS, DATE_CLASS);
		COMMON_CLASSES.put(BOOL_CLASS, BOOL_CLASS);
		COMMON_CLASSES.put(MOID_CLASS, MOID_CLASS);
		COMMON_CLASSES.put(AXXENUM_CLASS, AXXENUM_CLASS);
		COMMON_CLASSES.put(STRENUM_CLASS, STRENUM_CLASS);
		COMMON_CLASSES.put(BYTEARR_CLASS, BYTEARR_CLASS);
		COMMON_CLASSES.put(IPADDR_CLASS, IPADDR_CLASS);
		COMMON_CLASSES.put(MACADDR_CLASS, MACADDR_CLASS);
		COMMON_CLASSES.put(PATHTR_CLASS, PATHTR_CLASS);
		COMMON_CLASSES.put(ELAPSED_CLASS, ELAPSED_CLASS);
		COMMON_CLASSES.put(PORTLIST_CLASS, PORTLIST_CLASS);
		COMMON_CLASSES.put(CBKLM_CLASS, CBKLM_CLASS);
		COMMON_CLASSES.put(SPCBKLM_CLASS, SPCBKLM_CLASS);
		COMMON_CLASSES.put(SPDCBKLM_CLASS, SPDCBKLM_CLASS);
		COMMON_CLASSES.put(STRLONG_CLASS, STRLONG_CLASS);
		
	    // Nesting rules: mbean under the root; attribute, operation and businessrule under mbean;
	    // param under attribute and businessrule; parameter under operation.
	    deployMap.addHandlers(new XmlTagHandler[] { mbeanTag });
	    mbeanMap.addHandlers(new XmlTagHandler[] { attTag, opTag, ruleTag });
	    attMap.addHandlers(new XmlTagHandler[] { paramTag });
	    ruleMap.addHandlers(new XmlTagHandler[] { paramTag });
	    operationMap.addHandlers(new XmlTagHandler[] { opParamTag });
	    
	    XmlTagHandler deployTag = new XmlTagHandler("MBeanDeployment", deployMap);
	    // The root handler is registered last, after all child maps are filled.
	    super.initParser(deployTag);
	}
	
	
	/**
	 * Overrides the default behavior of handleInclude in XmlConfigLoader.<br>
	 * Adds a configcontainer which uses a MBeanInheritanceResolver for resolving multi 
	 * inheritance of MBean metadata files.
	 */
	protected void handleInclude(String include) {
		// ask whether the current container has a MBeanInheritanceResolver
		ConfigEntityResolver res = getCurrentContainer().getEntityResolver();
		// Any resolver that is not an MBeanInheritanceResolver, including none at all, is replaced
		// before the include is processed.
		if (res == null || !(res instanceof MBeanInheritanceResolver) )
		{
			// current resolver is not valid, setup the right one
			getCurrentContainer().setEntityResolver( new MBeanInheritanceResolver() );
		}
		
		// The include itself is then handled by the inherited logic, with the resolver now in
		// place.
		super.handleInclude(include);
	}	
	
	
	
//	<MBeanDeployment>
  XmlTagHandler mbeanTag = new XmlTagHandler("mbean", mbeanMap)
	///<mbean class="" description="" extends="" features="" hidden="" order="">
	{
  	///</mbean>
  	public void startElement(Attributes atts, XmlContext context) 
    { 
  		String order = atts.getValue("order");
  		if (order == null ) {
  			order = "alpha"; // default attribute order to alphabetic
  		}
  			
  		// These values stay in the context until endElement pops them; child attribute elements
  		// push and pop their own class, description, features and hidden entries in between.
  		context.push("class", atts.getValue("class"));
  		context.push("description", atts.getValue("description"));
  		context.push("features", atts.getValue("features"));
  		context.push("hidden", atts.getValue("hidden"));
  		context.push("extends", atts.getValue("extends")); 
  		// alpha, the default, collects attributes in a TreeSet sorted by MBeanAttributeInfo's
  		// natural ordering; any other value, such as file, uses an ArrayList that keeps document
  		// order.
  		if (order.equals("alpha")) {
  			context.push("atts", new TreeSet()); 			
  		}
  		else {
  			context.push("atts", new ArrayList()); // sorting is done based on the sequence attributes are written in the metadata file
  		}
  		// Child operation and businessrule handlers add into these collections by peeking at them.
  		context.push("ops", new ArrayList());
  		context.push("businessrule", new ArrayList());
    }
  	
  	
    public void endElement(XmlContext context) 
    {  	
    	// By the end tag every child element has already added its entries into these three
    	// collections.
    	Collection<MBeanAttributeInfo> atts = (Collection)context.pop("atts");
    	Collection<MBeanOperationInfo> ops = (Collection)context.pop("ops");
    	Collection<BusinessRuleDefinition> rules = (Collection)context.pop("businessrule"); 

      // always add the Id attribute to the attributes of the mbean
    	MBeanAttributeInfo idatt = new MBeanAttributeInfo("Id", MOID.class.getName(), null, "Object Id", true, false, false);
    	// With a TreeSet this entry is sorted in among the others; with an ArrayList it ends up
    	// last.
    	atts.add( idatt  );

    	
    	MBeanAttributeInfo [] attInfos = atts.toArray(new MBeanAttributeInfo[atts.size()]);
    	MBeanOperationInfo [] opInfos = ops.toArray(new MBeanOperationInfo[ops.size()]);
    
    	MBeanInfo beanInfo = null;
    	// get the class name of the mbean for later lookup on the created config container
    	String classname = context.popString("class");
    	if (attInfos.length > 0 || opInfos.length > 0) {
	      beanInfo = new MBeanInfo(classname, context.popString("description"));
	      beanInfo.setAttributes(attInfos);
	      beanInfo.setOperations(opInfos);
	      
	      // extends is a comma or space separated list, so "A, B" becomes the ordered parent set
	      // [A, B].
	      String extClass = context.popString("extends");
	      if (extClass != null) {
	      	beanInfo.setParentClasses(parseList(extClass));
	      }
    	}
    	
    	// Rules are attached only when a bean info exists, and null entries are skipped.
    	if (rules.size() > 0 ) {
    		
    		BusinessRuleDefinition[] ruleCollection = rules.toArray(new BusinessRuleDefinition[]{});
	    	for (int i=0; i<ruleCollection.length; i++) {
	    		if (ruleCollection[i] != null && beanInfo != null)
	    			beanInfo.addBusinessRule(ruleCollection[i]);
	    	}
    	}
    	
    	// Features and the hidden flag are set before makeImmutable, so every change to beanInfo
    	// happens before it is frozen.
    	addFeatures(beanInfo, context.popString("features"));
    	parseHidden(beanInfo, context.popString("hidden"));
    	if (beanInfo != null) {
    		beanInfo.makeImmutable();
    	}
    	// The mbean's class attribute is the key under which the result is registered.
    	addConfig(classname, beanInfo);
    }

	};
	

  
  //	<MBeanDeployment>
  //	<mbean class="no.dravivio.mgt.testframework.MyClass">
  XmlTagHandler attTag = new XmlTagHandler("attribute", attMap)
  ///<attribute name="" class="" constraint="" >
  {
  	///</attribute>
  	public void startElement(Attributes atts, XmlContext context) 
    {
  		// The three-argument pushes supply a fallback for an absent XML attribute: access
  		// read-only, description Default descr., type simple, operations none.
  		context.push("name", atts.getValue("name"));
  		context.push("class", atts.getValue("class") );
  		context.push("impl", atts.getValue("impl") );
  		context.push("constraint", atts.getValue("constraint"));
  		context.push("access", atts.getValue("access"), "read-only");
  		context.push("maxrows", atts.getValue("maxrows"));
  		context.push("description", atts.getValue("description"), "Default descr.");
  		context.push("type", atts.getValue("type"), "simple");
  		context.push("operations", atts.getValue("operations"), "none");
  		context.push("features", atts.getValue("features"));
  		context.push("hidden", atts.getValue("hidden"));
  		context.push("unit", atts.getValue("unit"));
  		context.push("default", atts.getValue("default"));
  		// Collects name/value pairs from nested param elements for custom implementations.
  		context.push("tag_params", new AttributeList());
    }
    
    public void endElement(XmlContext context) 
    {
    	String name = context.popString("name");
    	String cl = context.popString("class");
    	String type = context.popString("type");
    	String impls = context.popString("impl");
    	String cons = context.popString("constraint");
    	String acc = context.popString("access");
    	String maxr = context.popString("maxrows");
    	String desc = context.popString("description");
    	String tacc = context.popString("operations");
    	String feat = context.popString("features");
    	String hid = context.popString("hidden");
    	String unit = context.popString("unit");
    	String def = context.popString("default");
    	// binding params of custom attribute
    	AttributeList impl_params = (AttributeList)context.pop("tag_params");

    	// type table gives kind 2 and sequence gives 1; anything else, including the default
    	// simple, gives 0. Case is ignored.
    	int kind=0; // simple value
    	if ("table".equalsIgnoreCase(type)) {
    		kind=2;
    	}
    	else if ("sequence".equalsIgnoreCase(type)) {
    		kind=1;
    	}
      
    	// translate class name to the common class already existing
    	String classname = null;
    	// HashMap.get returns null for an absent or null class name, so the fallback below keeps
    	// the name as written, null included.
    	if (use_common_classes) {
    		classname = COMMON_CLASSES.get(cl);
    	}
    	if (classname == null) {
    		classname = cl;
    	}
    	// The three flags are substring tests on access for r, w and c: rwc sets all three, rw the
    	// first two, and the default read-only contains r but no w or c. The last flag is true
    	// only when the type attribute itself is java.lang.Boolean, as for Att7 in the class
    	// sample.
    	MBeanAttributeInfo attInfo = new MBeanAttributeInfo(name, classname, kind, cons, desc, 
      		acc.indexOf("r")!=-1, acc.indexOf("w")!=-1, acc.indexOf("c")!=-1, type.equalsIgnoreCase("java.lang.Boolean"));
    	addFeatures(attInfo, feat);
    	parseHidden(attInfo, hid);
    	
    	if (unit != null) {
    		attInfo.setUnit(AxxUnit.createUnit(unit));
    	}
    	
    	if (def != null) {
    		attInfo.setDefaultValue(def);
    	}

    	// Table access is a bit sum by substring match: add contributes 1 and del 2, so
    	// operations="add,del" gives 3 and the default none gives 0.
    	int tableAccess=0;
    	if (tacc.indexOf("add")!=-1) {
    		tableAccess++;
    	}        	
    	if (tacc.indexOf("del")!=-1) {
    		tableAccess += 2;
    	}

    	attInfo.setTableAccess( tableAccess );
    	
    	// Only a non-negative integer sets a row limit: -1 or any other negative value is ignored
    	// silently, while text such as abc is logged and also leaves no limit.
    	if ((maxr != null) && (maxr.length() > 0)) {
    		try {
    			int v = Integer.parseInt(maxr);
    			if ( v > -1 ) {
    				attInfo.setTableMaximumRows(v);
    			} 
    		}
    		catch(NumberFormatException nfe) {
    			log.warn("Unable to resolve max rows limit from string:'"+maxr+"'. No limit set."); 
    		}
    	}

    	// impl may list several class names separated by semicolons, commas or spaces; each is
    	// loaded and instantiated through its no-argument constructor.
    	if(impls!=null){
    		StringTokenizer st = new StringTokenizer(impls, ";, ");
    		while(st.hasMoreTokens()){    			
    			String impl=st.nextToken();
    			try{
					Class implClass = Class.forName(impl);
					Object customImpl = implClass.newInstance();
    				// An instance is kept only if it is a getter or setter. Binding params are
    				// handed over first, and only when there are some and the class is a
    				// CustomImplementation.
    				if(customImpl instanceof CustomAttributeGetter || 
        					customImpl instanceof CustomAttributeSetter){
						// binding parameter assignment to custom impl
    					if(impl_params.size() > 0 && customImpl instanceof CustomImplementation){
    						((CustomImplementation)customImpl).handleAttributesHook(impl_params);
    					}
    					attInfo.addCustomImpl(customImpl);    					    				
    				}else{
    					cat.error("Custom attribute implementation class does not implement CustomAttributeGetter or CustomAttributeSetter");
    				}
						
				} catch (Exception e) {

					// A failure for one class is logged and the loop moves on to the next name.
					// This handler's own class value was popped at the top of endElement, so this
					// peek reads the enclosing mbean's class for the message.
					String mbean = (String)context.peek("class");
					cat.error("Failed handling custom impl "+impl+" ("+mbean+":"+name+")",e);
				}
    		}
    	}
    	 
    	((Collection)context.peek("atts")).add(attInfo);

    }
  	//	</attribute>
    //  </mbean>
	};
	
	
	// </MBeanDeployment>
  

  
  
	///<mbean class="no.dravivio.mgt.testframework.MyClass">
	//operation
	//<parameter class="java.lang.String" />
	//</operation>
  XmlTagHandler opParamTag = new XmlTagHandler("parameter") {
  	
  	///<parameter class=""/>
  	public void startElement(Attributes atts, XmlContext context) 
    { 
  		// These values live in the context only between this parameter's start and end tags.
  		context.push("name", atts.getValue("name"));
  		context.push("class", atts.getValue("class") );
  		context.push("constraintId", atts.getValue("constraintId") );
    }
  	
    public void endElement(XmlContext context) 
    {         
    	String name = context.popString("name");
    	String cls = context.popString("class");
    	String constrId = context.popString("constraintId");
    	
    	// Parameters get an empty description; name and constraintId stay null when the XML omits
    	// them.
    	MBeanParameterInfo pInfo = new MBeanParameterInfo(name, cls, "", constrId);

    	// This list is set by the enclosing operation's startElement, so a parameter element only
    	// works inside an operation.
    	ArrayList<MBeanParameterInfo> params = (ArrayList)context.get("operationParams");
    	params.add(pInfo);
    }
  	
  };
  
  
  
  
  // <mbean class="no.dravivio.mgt.testframework.MyClass">
  XmlTagHandler opTag = new XmlTagHandler("operation", operationMap)
  // <operation name="op2" >
  {
  	// </operation>
  	public void startElement(Attributes atts, XmlContext context) 
    { 
  		String name = atts.getValue("name");
    	String impl = atts.getValue("impl"); // custom operations impl
    	String feat = atts.getValue("features");
    	String desc = atts.getValue("description");
  		// An absent description falls back to the same text attributes use.
  		if (desc == null) {
  			desc="Default descr.";
  		}
    	// The info is built and added to ops at the start tag; nested parameters are attached to
    	// this same object when the end tag runs.
    	MBeanOperationInfo info = new MBeanOperationInfo(name,desc);
    	addFeatures(info, feat);
    	
    	// custom operations impl
    	if(impl != null)
    		try{
				// Unlike attribute impl, this takes a single class name. Any Throwable from
				// loading or instantiating is logged, and the operation is still added without a
				// custom implementation.
				Class implClass = Class.forName(impl);
				Object customImpl = implClass.newInstance();
    			if(customImpl instanceof CustomOperation){
    				info.setCustomImpl((CustomOperation)customImpl);
    			}else{
    				cat.error("Custom operation implementation class does not implement CustomOperation");
    			}
    		} catch (Throwable t) {
    			cat.error("Failed handling custom impl "+impl,t);
    		}
    	
  		((Collection)context.peek("ops")).add(info);
  		// set replaces the current parameter list and info rather than stacking them, giving each
  		// operation a fresh list.
  		context.set("operationParams", new ArrayList<MBeanParameterInfo>());
  		context.set("operationInfo", info);
    }
    
    
  	public void endElement(XmlContext context) 
    {
    	ArrayList<MBeanParameterInfo> params = (ArrayList)context.get("operationParams");
    	// With no parameter children setParameters is never called, so the info keeps its
    	// parameters as constructed.
    	if (!params.isEmpty()) {
				MBeanOperationInfo opInfo = (MBeanOperationInfo)context.get("operationInfo");
				MBeanParameterInfo [] pA = params.toArray(new MBeanParameterInfo[params.size()]);
    		opInfo.setParameters(pA);
    	} 
    }
  	//	</operation>
    //  </mbean>
	};
	
	
	XmlTagHandler ruleTag = new XmlTagHandler("businessrule", ruleMap)
	{
		
		public void startElement(Attributes atts, XmlContext context) 
	    { 
			// classname names the rule class; nested param elements fill the pushed list.
			context.push("classname", atts.getValue("classname"));
			context.push("tag_params", new AttributeList());
	    }
		
	    public void endElement(XmlContext context) 
	    {
	    	BusinessRuleDefinition brd = null;
	    	String name = context.popString("classname");
	    	AttributeList l = (AttributeList)context.pop("tag_params");
	    	// An empty parameter list is passed on as null, not as an empty list.
	    	if (l != null && l.size() > 0) {
	    		brd = new BusinessRuleDefinition(name, l);
	    	}
	    	else {
	    		brd = new BusinessRuleDefinition(name, null);
	    	}

	    	((Collection)context.peek("businessrule")).add(brd);
	    }		
		
	};

	
	/**
	 * Adds one name/value pair to the innermost tag_params list, which belongs to the enclosing
	 * attribute or businessrule; either value may be null when absent. Nothing happens at the end
	 * tag.
	 */
	XmlTagHandler paramTag = new XmlTagHandler("param")
	{

		public void startElement(Attributes atts, XmlContext context)
		{
			String name = atts.getValue("name");
			String val = atts.getValue("value");
			((AttributeList)context.peek("tag_params")).add(name, val);
		}
		
	};
	
	
	/**
	 * Each listed feature is lowercased and interned before it is added, so "Foo, BAR" adds foo
	 * and bar; null adds nothing.
	 */
	private static final void addFeatures(FeatureEntity entity, String features) {
		if (features != null ) {
			Set<String> set = parseList(features);
			Iterator<String> iter = set.iterator();
			while(iter.hasNext()) {
				String feature = iter.next();
				entity.addFeatureKey(feature.toLowerCase().intern());
			}
		}
	}

	/**
	 * Parses a simple comma separated list string to a set of trimmed strings.
	 */
	private static final Set<String> parseList(String str)
	{
		// Commas and spaces are both delimiters, and runs of them yield no empty tokens. So "a,, b
		// a" gives [a, b]: duplicates collapse and first-seen order is kept. Null input gives an
		// empty set.
		Set<String> result = new LinkedHashSet<String>(); // preserve order
		if ( str != null ) {
			StringTokenizer tok = new StringTokenizer(str,", ");
			while(tok.hasMoreTokens()) {
				String nextString = tok.nextToken().trim();
				result.add(nextString);
			}
		}
		return result;
	}
	
	/**
	 * Boolean.valueOf is true only for the text true, in any case. Any other text sets hidden to
	 * false, while null leaves the entity untouched.
	 */
	private void parseHidden(MBeanMetaEntity metaEntity, String hiddenStr) {
		if (hiddenStr != null) {
			boolean hidden = Boolean.valueOf(hiddenStr).booleanValue();
			metaEntity.setHidden(hidden);
		}
	}
}
