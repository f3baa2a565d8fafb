package no.dravivio.common.xml;

/**
 * Skips an element and everything inside it.
 */
public class IgnoreHandler extends XmlTagHandler {

    public IgnoreHandler(String tag) {
        // An empty mapper means no child has a handler, and pass-through keeps the whole subtree
        // unhandled.
        super(tag, new XmlTagMapper());
    }
}
