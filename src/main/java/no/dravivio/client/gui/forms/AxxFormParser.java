package no.dravivio.client.gui.forms;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.macro.AxxMacro;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MOIDContext;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.ResourceRepository;
import no.dravivio.common.expr.Expression;
import no.dravivio.common.xml.AxxSimpleXmlParser;
import no.dravivio.common.xml.DocHandler;
import no.dravivio.mgt.deploy.BusinessRulesLoader;
import no.dravivio.mgt.rule.ActionDefinition;
import no.dravivio.mgt.rule.BusinessRuleDefinition;

import org.xml.sax.helpers.DefaultHandler;

/**
 * XML parser for <code>AxxFormModel</code>.
 */
public class AxxFormParser {

    private AxxFormModel model;    
	private Map nodes;

	/**
	 * DocHandler implementation for forms.
	 */
	private class Handler extends DefaultHandler implements DocHandler {
		/**
		 * Holds both form nodes and rule definitions; tags that push must pop in endElement so the
		 * stack stays balanced.
		 */
		private Stack parent = new Stack();
		/**
		 * True only between <script> and </script> without a file attribute, so text is collected
		 * as script body.
		 */
		private boolean script;

    	/**
    	 * Utility method for adding/setting the properties on a node. Properties
    	 * already on the node take precedence over the given ones.
    	 * @param node the node to set properties on
    	 * @param properties the properties to set
    	 */
		private void addProperties(AxxFormNode node, Map<String, String> properties) {
            // Existing properties are kept aside and reapplied after the attributes, so they
            // override same-named attributes.
            Map m = node.getProperties();
            node.setProperties(properties);
            Iterator iter = m.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                node.setProperty(key, m.get(key));
            }
            // Move ID property from attribute to object property:
            node.setId((String) node.getProperty("id"));
            // After this, id lives only in the id field and is not listed among the properties.
            node.removeProperty("id");
		}
		
        /**
         * Start handler.
         * @param tag the XML tag
         * @param attributes the XML attributes
         * @throws Exception if the tag could not be handled
         */
        public void startElement(String tag, Map<String, String> attributes) throws Exception {
            if (tag.equals("include")) {
            	String file = attributes.get("file");
            	try {
	            	AxxFormModel include = new AxxFormModel(new Address(file));
            	
	            	AxxFormNode root = include.getRoot();
	            	int num = root.getChildrenCount();
	            	AxxMacro includeScript = include.getScript();
	            	// Children of the included root are moved under the current parent node; the
	            	// included root itself is dropped.
	            	for (int i = 0; i < num; i++) {
	            		model.add((AxxFormNode) parent.peek(), root.getChild(i));
	            	}

	                AxxMacro script = model.getScript();
	                if (script != null) {
	                	script.append(includeScript);	
	                } else {
	                	model.setScript(includeScript);
	                }
            	} catch (Exception e) {
            	    // A failed include is logged and parsing continues without it.
            	    Logger.getLogger().error("Unable to include form: '" + file + "'", e);
            	}
            } else if (tag.equals("script")) {
            	Object file = attributes.get("file");
            	if (file != null) {
                	AxxMacro script = model.getScript();
                	AxxMacro newScript = new AxxMacro(file.toString());
                	// Scripts accumulate in document order by appending to any existing model
                	// script.
                	if (script == null) {
                	    model.setScript(newScript);
                	} else {
                    	script.append(newScript);
                	}
            	} else {
            		this.script = true;
            	}
            } else if (tag.equals("rule")) {
            	String classname = attributes.get("classname");
            	String mbean = attributes.get("mbean");
            	String sources = attributes.get("sources");
            	String destination = attributes.get("destination");
            	String expr = attributes.get("expr");
            	// The rule is created without actions; nested <action> tags add them.
            	List<ActionDefinition> param = null;
            	String enabled = attributes.get("enabled");
            	String visible = attributes.get("visible");
            	
            	BusinessRuleDefinition rule = BusinessRulesLoader.createRule(classname, mbean, sources,
            			destination, expr, param, enabled, visible);
            	// Pushed so a nested <action> can attach to it and </rule> can pop it.
            	parent.push(rule);
            } else if (tag.equals("action")) {
            	String when = attributes.get("when");
            	String value = attributes.get("value");
            	String access = attributes.get("access");
            	String visible = attributes.get("visible");
            	String enabled = attributes.get("enabled");
            	
            	ActionDefinition action = BusinessRulesLoader.createAction(when, value, access, visible, enabled);
            	// An action outside a rule fails here, since the top of the stack is a form node
            	// or the stack is empty.
            	BusinessRuleDefinition rule = (BusinessRuleDefinition) parent.peek();
            	rule.setAction(action);
            } else if (tag.equals("validation")) {
            	String whenExpr = attributes.get("when");
            	String validationExpr = attributes.get("valid");
            	// The names are crossed: "error" feeds warnMsg and "warn" feeds errorMsg; the
            	// call's argument order is what decides their use.
            	String warnMsg = attributes.get("error");
            	String errorMsg = attributes.get("warn");
            	String infoMsg = attributes.get("info");
            	            	
            	Expression when = Expression.create(whenExpr);
            	Expression valid = Expression.create(validationExpr);
            	
            	model.addValidationExpression(when, valid, warnMsg, infoMsg, errorMsg);
            } else {
            	String type = (String) nodes.get(tag);
            	if (type == null) {
            		// Tags with no registered class become plain AxxFormNode instances.
            		type = AxxFormNode.class.getName();
            	}
            	AxxFormNode node;
            	if (!parent.empty()) {
            		// The class must be an AxxFormNode subclass with a public no-argument
            		// constructor.
            		node = (AxxFormNode) Class.forName(type).newInstance();
					node.setTag(tag);
					addProperties(node, attributes);
					model.add((AxxFormNode)parent.peek(), node);
            	} else {
            		// The first element reuses the model's existing root instead of creating a
            		// node.
            		node = model.getRoot();
                	addProperties(node, attributes);
            	}
            	node.setModel(model);
		        parent.push(node);
            }
        }

        /**
         * End handler.
         * @param tag the XML tag
         * @throws Exception if the tag could not be handled
         */
        public void endElement(String tag) throws Exception { 
            if (tag.equals("include")) {
            } else if (tag.equals("script")) { 
            	script = false;
            } else if (tag.equals("rule")) {
        		BusinessRuleDefinition rule = (BusinessRuleDefinition) parent.pop();
            	rule.checkExpressionVars();
        		model.addBusinessRuleDefinition(rule);
            } else if (tag.equals("action")) {
            } else if (tag.equals("validation")) {
            } else {
        		// Every other tag pushed a node in startElement, so this pop keeps the stack
        		// balanced.
        		parent.pop();
            }
        }

        /**
         * Text handler.
         * @param text the text
         * @throws Exception if the text could not be handled
         */
        public void text(String text) throws Exception {
        	if (script) {
        		AxxMacro script = model.getScript();
        		AxxMacro macro = new AxxMacro();
        		macro.setBody(text);
        		// Each text chunk becomes its own macro appended to the script, so a body split
        		// into several chunks gives several macros.
        		if (script != null) {
        			script.append(macro);
        		} else {
        			model.setScript(macro);
        		}
        	}
        }
	}

	/**
	 * Parses an <code>AxxFormModel</code> from file with parameter substitutions.
	 * All parameters named <i>%param.&lt;name-of-parameter&gt;%</i> are substituted, even if the 
	 * parameter name are some thing else like a node tag, pay attention.
	 * @param file the name of the form to parse
	 * @param model the <code>AxxFormModel</code> to build
	 * @throws Exception if the document could not be parsed
	 */
	public void parseDocument(String file, AxxFormModel model) throws Exception {
        Address address = model.getAddress(); 
        Map params = address.getParameters();
        File resourceFile = new File(file);
        if (!(ResourceRepository.getInstance().exists(resourceFile))) {
        	// Files not found as given are looked up under the "forms.path" setting.
        	file = Env.getInstance().getString("forms.path") + "/" + file;
        	resourceFile = new File(file);
        }
        
        // Read the form file:
        char[] buffer = new char[8000];
        StringBuffer dataBuffer = new StringBuffer(); 
        InputStreamReader is = ResourceRepository.getInstance().getResourceInputStreamReader(resourceFile);
        int len = 0;
        // Reads until end of stream; read returns -1 there, and len bytes are copied each pass.
        while ((len = is.read(buffer)) > -1) {
        	dataBuffer.append(buffer, 0, len);
        }
        is.close();
        // Data read, do the substitution:
        String data = dataBuffer.toString();
        StringBuffer sb = new StringBuffer();
        String SEEK = "%";
        String END = "%";
        int start = 0;
        int mid = data.indexOf(SEEK, start);
        while (mid != -1) {
            sb.append(data.substring(start, mid));
            // Markers pair up left to right, e.g. "a%param.x%b" with x=1 gives "a1b".
            int end = data.indexOf(END, mid + 1); 
            if (end == -1) {
                // Unmatched marker, keep the rest of the data as it is
                start = mid;
                break;
            }
            String key = data.substring(mid + 1, end);
            // Substitute parameter and address values:
            if (key.startsWith("param.")) {
                key = key.substring("param.".length());
                Object param = params.get(key);
                // A missing parameter is appended as the text "null".
                sb.append(param);
            } else if (key.startsWith("address.")) {
                key = key.substring("address.".length());
                MOIDContext mc = new MOIDContext(GUIMOID.getInstance(address.getMOID()));
                sb.append(mc.getContext(key));
            } else {
            	// Unknown keys are written back with both markers, so literal percent pairs
            	// survive.
            	sb.append("%" + key + "%");
            }
              start = end + 1;
            mid = data.indexOf(SEEK, start);
        }
        // Copies the tail after the last marker, or from an unmatched marker to the end.
        sb.append(data.substring(start));

        StringReader sr = new StringReader(sb.toString());
        
        parseDocument(sr, model);        
	}

	/**
	 * Parses an <code>AxxFormModel</code> from standard reader.
	 * @param file the reader to use
	 * @param model the <code>AxxFormModel</code> to build
	 * @throws Exception if the document could not be parsed
	 */
	public void parseDocument(Reader file, AxxFormModel model) throws Exception {
		this.model = model;
        // The tag-to-class map is reloaded on each parse.
        nodes = FormUtil.getNodes();
		AxxSimpleXmlParser p = new AxxSimpleXmlParser();
		p.parse(new Handler(), file);
	}

    /**
     * Parses an <code>AxxFormModel</code> from file.
     * @param file the name of the form to parse
     * @return the parsed <code>AxxFormModel</code>
     * @throws Exception if the document could not be parsed
     */
	public AxxFormModel parseDocument(String file) throws Exception {
		// Replaces the model field, so one parser instance should not run two parses at once.
		model = new AxxFormModel();
		parseDocument(file, model);
        return model;
	}
	

}
