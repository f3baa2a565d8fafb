/*
 * Loads and saves a map of AuditFunction records, keyed by function name, as XML with one function
 * element per record under a functions root. load registers the function handler under the root
 * handler, parses the stream and returns the map that the root handler placed in the shared parser
 * context. The function handler builds one record at each start tag and files it into that map at
 * the matching end tag. write emits the same element and attribute layout that load reads.
 */
package no.dravivio.mgt.audit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.xml.DefaultXmlParser;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Configuration file for Audit module. Reads and writes the config
 * of the functions that is audited. Stored as XML.
 */
public class AuditXmlConfig {
	private XmlTagMapper topMap = new XmlTagMapper();
	private XmlTagMapper functionMap = new XmlTagMapper();
	
	XmlTagHandler topTag = new XmlTagHandler("functions", topMap)
	{		
		public void startElement(Attributes atts,XmlContext context) throws SAXException
		{
			// A fresh map is stored for each functions element, and every function end tag fetches
			// it from the context, so it must exist before any function element is handled.
			context.set("functions", new HashMap());
		}		
	};
	
	XmlTagHandler functionTag = new XmlTagHandler("function", functionMap)
	{		
		public void startElement(Attributes atts,XmlContext context) throws SAXException
		{
			AuditFunction func = new AuditFunction();
			func.setFunction(atts.getValue("name"));
			String enabled = atts.getValue("enabled");
			// Enabled defaults to true: only a present value other than exactly "true" disables,
			// so enabled="TRUE" disables while a missing attribute enables.
			if(enabled != null && !enabled.equals("true")) {
				func.setEnabled(false);
			} else {
				func.setEnabled(true);
			}
			String locked = atts.getValue("locked");
			// Locked defaults to false: any present value other than exactly "false" locks, e.g.
			// locked="yes" locks.
			if(locked != null && !locked.equals("false")) {
				func.setLocked(true);
			} else {
				func.setLocked(false);
			}
			context.set("func", func);
		}
		
		public void endElement(XmlContext context) throws SAXException
		{
			AuditFunction func = (AuditFunction)context.get("func");
			Map functions = (Map)context.get("functions");
			// Keyed by name, so a repeated name replaces the earlier entry and the last one in the
			// file wins.
			functions.put(func.getFunction(), func);
		}
	};
	
	public Map load(InputStream is) throws SAXException, IOException{
		    DefaultXmlParser parser = new DefaultXmlParser();
			// Makes function elements known as children of the functions root before parsing
			// starts.
			topMap.addHandler(functionTag);
			parser.initParser(topTag);
		    parser.parseDocument(is);
			return (Map)parser.getData("functions");
	}
	
	public void write(OutputStream os, Map functions) {
		PrintWriter pw = new PrintWriter(os);
		pw.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
		pw.println("<functions>");
		Iterator iter = functions.values().iterator();
		while(iter.hasNext()) {
			AuditFunction element = (AuditFunction)iter.next();
			// Booleans print as true or false, the exact values the load handler compares against.
			pw.println(" <function name=\"" + escapeAttribute(element.getFunction()) 
				+ "\" enabled=\"" + element.isEnabled()
				+ "\" locked=\"" + element.isLocked()
				+ "\"/>");
		}
		pw.println("</functions>");
		// Closing also flushes the buffered text to the stream.
		pw.close();
	}
	
	/**
	 * Escapes the characters that are not allowed as-is in an XML attribute value.
	 */
	private static String escapeAttribute(String value) {
		// String.valueOf turns a null name into the text "null" instead of failing.
		String text = String.valueOf(value);
		StringBuffer sb = new StringBuffer(text.length());
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch(c) {
				// For example, a&"b is written as a&amp;&quot;b.
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
