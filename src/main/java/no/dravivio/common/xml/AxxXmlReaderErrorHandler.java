/*
 * Reports SAX problems prefixed with the file name, line and column. Warnings are only logged; any
 * error or fatal error is thrown and ends the parse.
 */
package no.dravivio.common.xml;

import no.dravivio.common.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler naming the file being read: warnings are logged, errors stop the parse.
 */
public class AxxXmlReaderErrorHandler implements ErrorHandler {

    private static Logger log = Logger.getLogger();

    private final String file;

    public AxxXmlReaderErrorHandler(String file) {
        this.file = file;
    }

    public void warning(SAXParseException e) {
        log.warn(message(e));
    }

    public void error(SAXParseException e) throws SAXException {
        // A recoverable error is thrown just like a fatal one, so parsing stops at the first.
        throw new SAXException(message(e), e);
    }

    public void fatalError(SAXParseException e) throws SAXException {
        throw new SAXException(message(e), e);
    }

    private String message(SAXParseException e) {
        return file + ":" + e.getLineNumber() + ":" + e.getColumnNumber() + ": " + e.getMessage();
    }
}
