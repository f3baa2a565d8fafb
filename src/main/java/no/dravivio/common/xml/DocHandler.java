package no.dravivio.common.xml;

import java.util.Map;

/**
 * Receives the elements read by an AxxSimpleXmlParser.
 */
public interface DocHandler {

    /**
     * @param tag the element name
     * @param h the attributes, by name
     */
    public void startElement(String tag, Map<String, String> h) throws Exception;

    /**
     * Pairs with the startElement of the same tag; calls nest as the elements do.
     */
    public void endElement(String tag) throws Exception;

    /** Receives the text between tags, trimmed; whitespace only text is not reported. */
    public void text(String text) throws Exception;
}
