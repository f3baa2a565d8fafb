package no.dravivio.il.db.impl;

import java.util.Map;
import java.util.Properties;

import no.dravivio.common.db.IDataview;
import no.dravivio.common.db.IStorage;
import no.dravivio.common.db.Storage;
import no.dravivio.il.db.IXmlMBeanReader;
import no.dravivio.il.db.XmlHelper;
import no.dravivio.mgt.RID;

/**
 * Read Map data in xml format from the "mbeans" dataview.
 * Resource name is: <rid>.beandata.xml
 */
public class XmldbMBeanReader implements IXmlMBeanReader {

	private String resourceName;
	private XmlHelper.XmlMBeanParser parser;
	
	/**
	 * Will read the resource from the "mbeans" dataview. If existing information available,
	 * it returns a complete map instance of the xml data.
	 * 
	 * @param rid	resource id, resource will be ${RID}.beandata.xml
	 * @param props	ignored store parameters. 
	 */
	public XmldbMBeanReader(RID rid, Properties props) {
		// The key depends only on the RID's string form, so a writer built with the same RID
		// stores to the same entry.
		this.resourceName = rid + ".beandata.xml";
		this.parser = new XmlHelper.XmlMBeanParser();
	}
	
	/**
	 * Returns null, not an empty map, when the dataview holds no entry under this resource name,
	 * so callers must check for null.
	 */
	public Map read() throws Exception {
		Map rc = null;
		IStorage pers = Storage.getInstance();
		IDataview dataview = pers.getDataview("mbeans");
		String xml = (String) dataview.get(resourceName);
		
		if (null != xml ) {
			rc = parser.parse(xml);
		}		
		return rc;
	}

}
