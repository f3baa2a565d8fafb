package no.dravivio.common.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implemented by models that can be saved as XML.
 */
public interface IXmlOperations {

    /**
     * @param document the document the element is created in
     * @param tag the name of the element
     * @return an element holding the model's data
     */
    public Element getDOM(Document document, String tag);
}
