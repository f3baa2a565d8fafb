/*
 * Reports each element start tag name to a callback, whether parsing runs through SAX or through
 * the DocHandler interface; end tags and text are ignored, so the callback sees only tag names in
 * document order.
 */
package no.dravivio.client.appl.nh;

import java.util.Map;

import no.dravivio.common.ICallback;
import no.dravivio.common.xml.DocHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DataTypeHandler extends DefaultHandler implements DocHandler {

	private ICallback callback;
	
	public DataTypeHandler(ICallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void startElement(String namespaceURI, 
	           String localName, 
	           String qName, 
	           Attributes atts)
	    throws SAXException {
		
		super.startElement(namespaceURI, localName, qName, atts); 
		// The SAX path passes localName, or qName when localName is empty because the parser
		// is not namespace aware.
		callback.call(localName == null || localName.length() == 0 ? qName : localName);		
	}
	
	/**
	 * The DocHandler path hands over the tag directly and drops its attribute map.
	 */
	public void startElement(String tag, Map<String,String> h) throws Exception {
		callback.call(tag);
	}
	public void endElement(String tag) throws Exception {
	}

	public void text(String value) throws Exception {
	}
}
