package no.dravivio.common.xml;

import no.dravivio.common.Logger;

import org.xml.sax.Attributes;

/**
 * Handles one element tag. The mapper, if any, gives the handlers of the element's
 * children; without one the children are not handled. Subclasses override the events
 * they need.
 */
public class XmlTagHandler {

    protected static final Logger log = Logger.getLogger();

    private final String tag;
    private final XmlTagMapper mapper;

    public XmlTagHandler(String tag) {
        // Without a mapper, no element below this one is handled at any depth, since pass-through
        // children inherit the missing mapper.
        this(tag, null);
    }

    public XmlTagHandler(String tag, XmlTagMapper mapper) {
        this.tag = tag;
        // The tag must equal the element name exactly as written, prefix included.
        this.mapper = mapper;
    }

    public String getTag() {
        return tag;
    }

    public XmlTagMapper getMapper() {
        return mapper;
    }

    /** Called at the start tag. */
    public void startElement(Attributes atts, XmlContext context) throws Exception {
    }

    /** Called before endElement with the text of the element, trimmed. */
    public void setValue(String value, XmlContext context) throws Exception {
    }

    /** Called at the end tag. */
    public void endElement(XmlContext context) throws Exception {
    }
}
