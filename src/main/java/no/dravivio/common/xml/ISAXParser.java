package no.dravivio.common.xml;

import java.io.Reader;

/**
 * A parser reporting the elements of a document to a DocHandler.
 */
public interface ISAXParser {

    /**
     * DefaultXmlParser closes the reader itself once this returns or throws.
     */
    public void parse(DocHandler handler, Reader reader) throws Exception;
}
