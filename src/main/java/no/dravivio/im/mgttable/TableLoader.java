/*
 * Parses table-definition XML into Table objects and files them in the current config container. A
 * chain of tag handlers does the work: <tables> delegates <table> to tblHdl, which builds one
 * Table and stores it in the parse context as "curTbl"; <table> delegates <column> to colHdl,
 * which adds each column to that Table. Results sit under the "ConfigMap" key as a map from table
 * name to a map from resource type to Table.
 */
package no.dravivio.im.mgttable;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Does the actual loading of table-definitions from the configuration files
 * by reading the XML-definitions.
 */
public class TableLoader extends XmlConfigLoader {
    /** The config key where you find the config map (always 'ConfigMap'). */
    public static final String CONFIG_MAP = "ConfigMap";

    /** the element holding the table-definitions. */
	private static final String TABLES = "tables";
	
    /** the table-definition. */
	private static final String TABLE = "table";
	
    /** the column-definition. */
	private static final String COLUMN = "column";
	
    /** our handler for the <tables/>-element. */
	private XmlTagMapper tablesMap = new XmlTagMapper();
	
    /** our handler for the <table/>-element. */
	private XmlTagMapper tableMap = new XmlTagMapper();
	
	/**
	 * Field initializers run before this body even though the handler fields are declared below
	 * it, so all three handlers exist when they are wired in here. The parser is set up only after
	 * both mappers are filled.
	 */
	public TableLoader(){
		tablesMap.addHandler(tblHdl);
		tableMap.addHandler(colHdl);
		super.initParser(topHdl);
	}
	
	private XmlTagHandler topHdl = new XmlTagHandler(TABLES, tablesMap);
	
	private XmlTagHandler tblHdl = new XmlTagHandler(TABLE, tableMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String name = atts.getValue("name");
			String loader = atts.getValue("loader");
            String clazz = atts.getValue("class");
			String resCsv = atts.getValue("resourceType");
			if(resCsv == null)
				resCsv = "default";

            String tblPath = atts.getValue("path");
			String[] res = resCsv.split(",");
			
			ConfigContainer cc = getCurrentContainer();
			Map /*<name, resources>*/configMap = (Map) cc.get(CONFIG_MAP);
			if(configMap == null){
				configMap = new HashMap();
				addConfig(CONFIG_MAP, configMap);
			}
			
			// Tables that share a name also share one resource map, so a repeated name with the
			// same resource type replaces the earlier Table.
			Map resMap = (Map) configMap.get(name);
			if(resMap == null){
				resMap = new HashMap();
				configMap.put(name, resMap);
			}
			
            // A loader attribute wins over class, and class wins over the default IMTable. A class
            // needs a public constructor whose single argument is the table name as a String.
            Table tbl = null;
            if(loader != null){
				tbl = new DynamicTransientTable(name, loader);
            }
			else
			if(clazz != null)
			{
            	try {
					Class cls = Class.forName(clazz);
					Class[] argsClass = {String.class};
					Constructor constructor = cls.getConstructor(argsClass);
					Object[] intArgs = new Object[] {name};
					tbl = (Table)constructor.newInstance(intArgs);
				} catch (Exception e) {
                    // On failure tbl stays null. That null is still stored for each resource type
                    // and as curTbl, so colHdl skips this table's columns.
                    log.error("Could not locate table implementation '" + clazz + "'", e);
				}
			}
			else
			{
				tbl = new IMTable(name);
			}
			if(tbl != null)	{
			    tbl.setTablePath(tblPath);
	            // Only "generic" changes the mode; any other value leaves the mode as it was.
	            String mode = atts.getValue("mode");
	            if(mode != null){
	                if(mode.equals("generic"))
	                    tbl.setMode(Table.MODE_GENERIC);
	            }
			}
			// Pieces are trimmed, so resourceType="a, b" maps both "a" and "b" to this Table.
			for (int i = 0; i < res.length; i++) {
				String resourceType = res[i];
				resourceType = resourceType.trim();
				resMap.put(resourceType, tbl);
			}
			context.set("curTbl", tbl);
		}
	};
	
	private XmlTagHandler colHdl = new XmlTagHandler(COLUMN) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			Table tbl = (Table) context.get("curTbl");
			// A table whose class could not be built is null; its columns are skipped.
			if (tbl == null)
				return;
			String name = atts.getValue("name");
			String attrName = atts.getValue("attr");

            // An empty or missing name falls back to the attr value.
            if(name == null || name.equals(""))
                name = attrName;

			String pathCsv = atts.getValue("path");
			String type = atts.getValue("type");
			String functionCls = atts.getValue("function");
			if (functionCls != null) {
				int idx = functionCls.indexOf(".");
				// A function name without a dot is taken as a class in the func package, so
				// "Dynamic" becomes no.dravivio.im.mgttable.func.Dynamic.
				if (idx == -1) {
					functionCls = "no.dravivio.im.mgttable.func." + functionCls;
				}
			}

			String paramsCsv = atts.getValue("params");
			String[] paths = null;
			// Path and params pieces are not trimmed, so "x, y" gives "x" and " y". An absent
			// attribute passes null.
			if (pathCsv != null) {
				paths = pathCsv.split(",");
			}
			String[] params = null;
			if (paramsCsv != null) {
				params = paramsCsv.split(",");
			}

			tbl.addColumn(name, attrName, paths, functionCls, params, type);
		}
	};

	/**
	 * For testing only.
	 */
	public static void main(String[] args) {
		ConfigManager cm = new ConfigManagerImpl(new Properties());
		cm.startup();
		
		ConfigContainer cc = cm.getContainer("mgttableview", "Report", true);
		Map m = (Map) cc.get(CONFIG_MAP);
        System.out.println(m.toString());
	}
}
