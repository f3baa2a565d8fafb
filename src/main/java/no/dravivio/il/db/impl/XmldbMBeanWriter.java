package no.dravivio.il.db.impl;

import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.common.db.IDataview;
import no.dravivio.common.db.IStorage;
import no.dravivio.common.db.Storage;
import no.dravivio.il.db.IXmlMBeanWriter;
import no.dravivio.il.db.XmlHelper;
import no.dravivio.mgt.RID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes Map containing MBean specifications to the "mbeans" dataview with the given resource name.
 */
public class XmldbMBeanWriter implements IXmlMBeanWriter {
	
	private RID theRid;
	private String resourceName;
	
	public XmldbMBeanWriter(RID rid, Properties props) {
		this.theRid = rid;
		this.resourceName = theRid + ".beandata.xml";
	}

	public void write(Map db) throws Exception {
		IStorage storage = Storage.getInstance();
		IDataview dataview = storage.getDataview("mbeans");
		// A null parent asks the helper to build the element itself; it may or may not come back
		// attached to a document.
		Element e = XmlHelper.mbeanMapToDOM(db, null);
		Document doc = null;
		doc = e.getOwnerDocument();
		// insert takes a Document, so a detached element is wrapped in a fresh document as its
		// root before storing.
		if (null == doc) {
			// Element not attached to a document, wrap it in a new one
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db2 = dbf.newDocumentBuilder();
			doc = db2.newDocument();
			doc.appendChild(e);
		}
		// Same key pattern as XmldbMBeanReader, so a later read of this RID returns what was
		// written here.
		dataview.insert(resourceName, doc, true);
	}

}
