/*
 * Parses a document with the platform's SAX parser and hands its events to a DocHandler through an
 * anonymous adapter. The adapter gathers text across characters calls and flushes it, trimmed,
 * before each start and end tag. Checked exceptions from the handler are wrapped in SAXException
 * so they can leave the SAX callbacks and end the parse. Attribute maps are keyed by qualified
 * name.
 */
package no.dravivio.common.xml;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a document and reports its elements, attributes and text to a DocHandler.
 */
public class AxxSimpleXmlParser implements ISAXParser {

    public void parse(final DocHandler handler, Reader reader) throws Exception {
        DefaultHandler adapter = new DefaultHandler() {
            // Holds the text since the last tag. For "<a>x<b/>y</a>", the handler gets text "x"
            // before b starts and "y" before a ends, and never "xy".
            private StringBuffer text = new StringBuffer();

            public void startElement(String uri, String localName, String qName, Attributes atts)
                    throws SAXException {
                flushText();
                // A LinkedHashMap keeps the attributes in document order.
                Map<String, String> h = new LinkedHashMap<String, String>();
                for (int i = 0; i < atts.getLength(); i++) {
                    h.put(atts.getQName(i), atts.getValue(i));
                }
                try {
                    handler.startElement(qName, h);
                } catch (SAXException e) {
                    throw e;
                } catch (Exception e) {
                    throw new SAXException(e);
                }
            }

            public void endElement(String uri, String localName, String qName) throws SAXException {
                flushText();
                try {
                    handler.endElement(qName);
                } catch (SAXException e) {
                    throw e;
                } catch (Exception e) {
                    throw new SAXException(e);
                }
            }

            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }

            private void flushText() throws SAXException {
                String s = text.toString().trim();
                text.setLength(0);
                if (s.length() > 0) {
                    try {
                        handler.text(s);
                    } catch (SAXException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new SAXException(e);
                    }
                }
            }
        };
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), adapter);
    }
}
