package no.dravivio.il.db.impl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import no.dravivio.common.db.IDataview;
import no.dravivio.common.db.IStorage;
import no.dravivio.common.db.Storage;
import no.dravivio.common.xml.DefaultXmlParser;
import no.dravivio.common.xml.XmlTagMapper;
import no.dravivio.il.db.IXmlRelReader;
import no.dravivio.il.db.XmlHelper;
import no.dravivio.mgt.RID;

/**
 * Read relations in xml format from the "relations" dataview.
 * Resource name is: DBResource.reldata.xml
 */
public class XmldbRelReader implements IXmlRelReader {

	/**
	 * relationMap must exist before the constructor runs, because RelationTag is given it and
	 * RoleTag is added to it afterwards.
	 */
	private XmlTagMapper topMap = new XmlTagMapper();
	private XmlTagMapper relationMap = new XmlTagMapper();
	
	/**
	 * Sets up the tag handlers used to parse the relations.
	 * 
	 * @param rid	ignored resource id.
	 * @param props	ignored store parameters. 
	 */
	public XmldbRelReader(RID rid, Properties props) {
		this.topMap = new XmlTagMapper();
		this.topMap.addHandler(new XmlHelper.RelationTag(relationMap));
		this.relationMap.addHandler(new XmlHelper.RoleTag());
	}
	
	public Collection read() throws Exception {
		// With no stored entry the result is an empty list, never null.
		Collection rc = new ArrayList();
		
		IStorage pers = Storage.getInstance();
		IDataview dataview = pers.getDataview("relations");
		// The path is fixed, so every instance reads the same entry whatever RID it was built
		// with.
		String path = "DBResource.reldata.xml";
		String xmlString = (String) dataview.get(path);
		
		if (null != xmlString ) {
			DefaultXmlParser parser = new DefaultXmlParser();
			parser.initParser(new XmlHelper.RelationsTopTag(this.topMap));
			StringReader reader = new StringReader(xmlString);
			parser.parseDocument(reader, path);
			// Yields whatever the top tag handler stored under "relations"; that may be null if
			// the document held none.
			rc = (Collection) parser.getData("relations");
		}
		
		return rc;
	}
}
