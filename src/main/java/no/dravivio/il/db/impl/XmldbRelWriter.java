/*
 * Turns a collection of relations into a DOM element through XmlHelper and stores that element's
 * owner document in the "relations" dataview, under a name built from the resource id.
 */
package no.dravivio.il.db.impl;

import java.util.Collection;
import java.util.Properties;

import no.dravivio.common.db.IDataview;
import no.dravivio.common.db.IStorage;
import no.dravivio.common.db.Storage;
import no.dravivio.il.db.IXmlRelWriter;
import no.dravivio.il.db.XmlHelper;
import no.dravivio.mgt.RID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmldbRelWriter implements IXmlRelWriter {

	private String resourceName;
	
	public XmldbRelWriter(RID rid, Properties props) {
		// The name is the rid's string form followed by ".reldata.xml"; XmldbRelReader reads the
		// fixed name "DBResource.reldata.xml".
		this.resourceName = rid + ".reldata.xml";		
	}
	
	public void write(Collection rels) throws Exception {
		Element dom = XmlHelper.relationCollectionToDOM(rels, null);
		Document doc = null;
		doc = dom.getOwnerDocument();	
		IStorage storage = Storage.getInstance();
		IDataview dataview = storage.getDataview("relations");
		dataview.insert(resourceName, doc, true);
	}

}
