package no.dravivio.mgt.funcfac;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;

/**
 * Configuration loader for loading functions into the class model of the
 * factory.
 *
 */
public class FunctionLoader extends XmlConfigLoader<Map<String, Function>> {
	
	/**
	 * Key used both in the parse context and in the config container for each file's
	 * name-to-function map.
	 */
	public static final String FUNCTIONMAP = "functionMap";
    /** The default package name for loading functions */
    private static final String DEFAULT_FUNC_TYPE_PKG = "no.dravivio.mgt.funcfac.type";

    /**
     * Constructor for the FunctionLoader object.
     */
    public FunctionLoader() {
        // Handlers nest as functions > function > (map, default).
        XmlTagHandler functionsTag = new XmlTagHandler(FunctionFactoryMBean.TAG_FUNCTIONS, functionsMap);
        functionsMap.addHandler(functionTag);

        functionMap.addHandlers(new XmlTagHandler[] { mapTag,defaultTag });
        super.initParser(functionsTag);
    }

    // --------------------------------------
    // - Tag mapping

    private XmlTagMapper functionsMap = new XmlTagMapper();
    private XmlTagMapper functionMap = new XmlTagMapper();

    // --------------------------------------
    // - Handlers

    /**
     * Tag handler for function creation.
     *
     */
    XmlTagHandler functionTag = new XmlTagHandler(FunctionFactoryMBean.TAG_FUNCTION, functionMap)
    {
        @Override
		public void startElement(Attributes atts, XmlContext context)
        {
            String name = atts.getValue(FunctionFactoryMBean.ATTR_FUNCTION_NAME);
            String group = atts.getValue(FunctionFactoryMBean.ATTR_FUNCTION_GROUP);
            String type = atts.getValue(FunctionFactoryMBean.ATTR_FUNCTION_TYPE);
            // A missing attribute gives null and throws NullPointerException here; only empty
            // values get the IllegalArgumentException.
            if ((name.equals(""))||(group.equals(""))||(type.equals("")))
               throw new IllegalArgumentException("Either name, group or type is specified");

            if (type.indexOf('.') == -1) {
                // A type name without a dot is looked up in the default package, e.g. "Foo"
                // becomes "no.dravivio.mgt.funcfac.type.Foo".
                type = DEFAULT_FUNC_TYPE_PKG + "." + type;
            }
            FunctionType funcType = null;

            // Lookup the class of the required type
            try {
                funcType = (FunctionType) Class.forName(type).newInstance();
            } catch(Exception e) {
                // An unknown type is logged and stops the load, so its map and default
                // children never reach another function.
                log.error("Function type "+type+" not found",e);
                throw new IllegalArgumentException("Function type "+type+" not found", e);
            }

            if( funcType != null ) 
            {
                // Create function
                Function func = funcType.createFunction(name,group);

                // Always get a map from context, if it does not exist, create one.
                Map<String, Function> funcMap = (Map)context.get(FUNCTIONMAP);
                // The first function in a container creates the map and registers it with both the
                // context and the container.
                if( funcMap == null ) {
                    funcMap = new HashMap<String, Function>();
                    context.set(FUNCTIONMAP, funcMap);
                    ConfigContainerImpl<Map<String, Function>> cc = getCurrentContainer();
	            cc.add(FUNCTIONMAP, funcMap);
            }    
                // Add function to factory map
                Object prevVal = funcMap.put(func.getFunctionName(), func);
                if ( prevVal != null ) {
                    // Within one file the later definition replaces the earlier one; only a
                    // warning is logged.
                    log.warn("Duplicate function '" + func.getFunctionName() + "'");
                }
                // Stored so that nested map and default tags can reach the function they belong
                // to.
                context.set(FunctionFactoryMBean.TAG_FUNCTION, func);
            }
        }

    };

    /**
     * Tag handler adding a mapping to the current function.
     *
     */
    XmlTagHandler mapTag = new XmlTagHandler(FunctionFactoryMBean.TAG_MAP)
    {
        @Override
		public void startElement(Attributes atts, XmlContext context)
        {
        	String in = atts.getValue(FunctionFactoryMBean.ATTR_VALUE_IN);
        	String out = atts.getValue(FunctionFactoryMBean.ATTR_VALUE_OUT);
        	// This cast requires map tags to appear only inside mapper functions.
        	AbstractMapperFunction func = (AbstractMapperFunction) context.get(FunctionFactoryMBean.TAG_FUNCTION);
            func.addFunctionMap(in, out);
        }
    };    
    
    /**
     * Tag handler setting the default value of the current function.
     *
     */
    XmlTagHandler defaultTag = new XmlTagHandler(FunctionFactoryMBean.TAG_DEAFULT)
    {
        @Override
		public void startElement(Attributes atts, XmlContext context)
        {
        	String out = atts.getValue(FunctionFactoryMBean.ATTR_VALUE_OUT);
        	AbstractFunction func = (AbstractFunction) context.get(FunctionFactoryMBean.TAG_FUNCTION);
            func.setDefaultValue(out);
        }
    };    
    
}
