package no.dravivio.common.xml;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser dispatching elements to XmlTagHandlers. The root mapper gives the handler
 * of the document element; the mapper of each handler gives the handlers of its
 * children. An element no handler is mapped for is passed through: its children are
 * looked up in the same mapper. The XmlContext is kept from one document to the next.
 */
public class DefaultXmlParser extends DefaultHandler {

    /** An element being parsed. */
    private static class Frame {
        XmlTagHandler handler;
        XmlTagMapper mapper;
        /**
         * Holds only the text directly inside this element; text of child elements goes to their
         * own frames.
         */
        StringBuffer text = new StringBuffer();
    }

    /** Root mappers; the last pushed is used. */
    private final LinkedList<XmlTagMapper> mappers = new LinkedList<XmlTagMapper>();

    /**
     * The open elements, innermost first.
     */
    private final LinkedList<Frame> frames = new LinkedList<Frame>();

    /**
     * Never cleared, so values left by one document are seen by the next.
     */
    private final XmlContext context = new XmlContext();

    private Locator locator;

    /** Sets a new root mapper holding the handlers. */
    public void initParser(XmlTagHandler... handlers) {
        XmlTagMapper mapper = new XmlTagMapper();
        mapper.addHandlers(handlers);
        initParser(mapper);
    }

    /** Sets the root mapper. */
    public void initParser(XmlTagMapper mapper) {
        // Also drops any mappers pushed before.
        mappers.clear();
        mappers.addFirst(mapper);
    }

    /** Makes the mapper the root mapper until another is pushed. */
    public void pushMapper(XmlTagMapper mapper) {
        mappers.addFirst(mapper);
    }

    /** Adds a handler to the root mapper. */
    public void addHandler(XmlTagHandler handler) {
        if (mappers.isEmpty()) {
            // Created on demand so handlers can be added before initParser.
            mappers.addFirst(new XmlTagMapper());
        }
        mappers.getFirst().addHandler(handler);
    }

    /** @return the top value of the key in the context */
    public Object getData(String key) {
        return context.get(key);
    }

    public void parseDocument(String file) throws SAXException, IOException {
        InputStream is = new FileInputStream(file);
        try {
            InputSource source = new InputSource(is);
            // Gives error messages the file name and lets relative references resolve against the
            // file.
            source.setSystemId(file);
            parse(source);
        } finally {
            is.close();
        }
    }

    public void parseDocument(InputStream is) throws SAXException, IOException {
        parse(new InputSource(is));
    }

    public void parseDocument(Reader reader) throws SAXException, IOException {
        parse(new InputSource(reader));
    }

    /**
     * @param systemId where the document comes from, used in error messages and to find
     *            relative references
     */
    public void parseDocument(Reader reader, String systemId) throws SAXException, IOException {
        InputSource source = new InputSource(reader);
        source.setSystemId(systemId);
        parse(source);
    }

    /** Parses the file with the given parser instead of the SAX parser of the platform. */
    public void parseDocument(ISAXParser parser, String file) throws Exception {
        // FileReader uses the platform's default charset, whatever encoding the document declares.
        Reader reader = new FileReader(file);
        try {
            // Cleared so frames left by a failed parse do not become parents here.
            frames.clear();
            parser.parse(new DocHandler() {
                public void startElement(String tag, Map<String, String> atts) throws Exception {
                    AttributesImpl attributes = new AttributesImpl();
                    for (Map.Entry<String, String> e : atts.entrySet()) {
                        // The name serves as both local and qualified name, and every attribute is
                        // typed CDATA.
                        attributes.addAttribute("", e.getKey(), e.getKey(), "CDATA", e.getValue());
                    }
                    start(tag, attributes);
                }

                public void endElement(String tag) throws Exception {
                    end();
                }

                public void text(String text) throws Exception {
                    frames.getFirst().text.append(text);
                }
            }, reader);
        } finally {
            reader.close();
        }
    }

    private void parse(InputSource source) throws SAXException, IOException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Keeps a DOCTYPE's external DTD from being fetched when not validating; a factory
            // that does not know this feature makes the parse fail with a SAXException.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser parser = factory.newSAXParser();
            frames.clear();
            parser.parse(source, this);
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    private void start(String tag, Attributes atts) throws Exception {
        XmlTagMapper parentMapper = frames.isEmpty()
            ? (mappers.isEmpty() ? null : mappers.getFirst()) : frames.getFirst().mapper;
        Frame frame = new Frame();
        frame.handler = parentMapper == null ? null : parentMapper.getHandler(tag);
        if (frame.handler == null) {
            // An element without a handler passes through, so its children are looked up in the
            // same mapper. Below a handler with no mapper, nothing is handled.
            frame.mapper = parentMapper;
        } else {
            frame.mapper = frame.handler.getMapper();
        }
        frames.addFirst(frame);
        if (frame.handler != null) {
            frame.handler.startElement(atts, context);
        }
    }

    private void end() throws Exception {
        Frame frame = frames.removeFirst();
        if (frame.handler != null) {
            // setValue always comes before endElement. Text pieces are joined as received, so "a
            // <b/> c" gives "a  c" here, but "ac" from an ISAXParser, which trims each piece.
            frame.handler.setValue(frame.text.toString().trim(), context);
            frame.handler.endElement(context);
        }
    }

    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        try {
            start(qName, atts);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            end();
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public void characters(char[] ch, int start, int length) {
        // Text outside the document element has no frame and is dropped.
        if (!frames.isEmpty()) {
            frames.getFirst().text.append(ch, start, length);
        }
    }

    /** Gives a handler's exception the place in the document it was thrown at. */
    private SAXException wrap(Exception e) {
        if (e instanceof SAXException) {
            return (SAXException) e;
        }
        // Without a system id the place reads "null:<line>: ".
        String where = locator == null ? "" : locator.getSystemId() + ":" + locator.getLineNumber() + ": ";
        return new SAXException(where + e, e);
    }
}
