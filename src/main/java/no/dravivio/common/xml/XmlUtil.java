package no.dravivio.common.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * Writing and transforming DOM documents.
 */
public final class XmlUtil {

    private XmlUtil() {
    }

    /** Writes the document, indented, to the writer, and flushes it. */
    public static void saveXml(Writer writer, Document document) throws TransformerException, IOException {
        // The indent writer holds the last line until flush, so the flush below is needed.
        Writer out = new IndentFilterWriter(writer);
        Transformer trans = TransformerFactory.newInstance().newTransformer();
        // Makes the transformer break lines between elements; IndentFilterWriter then replaces the
        // transformer's indentation with its own.
        trans.setOutputProperty(OutputKeys.INDENT, "yes");
        trans.transform(new DOMSource(document), new StreamResult(out));
        out.flush();
    }

    /** Writes the document as UTF-8 to the stream, which is left open. */
    public static void saveXml(OutputStream os, Document document) throws TransformerException, IOException {
        // This writer is never closed, so the stream stays open; the flush in saveXml pushes the
        // bytes through.
        saveXml(new OutputStreamWriter(os, "UTF-8"), document);
    }

    /** Writes the document to the file. */
    public static void saveXml(String file, Document document) throws TransformerException, IOException {
        OutputStream os = new FileOutputStream(new File(file));
        try {
            saveXml(os, document);
        } finally {
            // Closed even on failure, leaving whatever was written in the file.
            os.close();
        }
    }

    /**
     * @param document the document
     * @param xslFile the style sheet
     * @return the document transformed by the style sheet
     */
    public static String transform(Document document, String xslFile) throws TransformerException {
        // A relative path is resolved against the working directory, and the style sheet is
        // compiled on every call.
        Transformer trans = TransformerFactory.newInstance().newTransformer(new StreamSource(new File(xslFile)));
        StringWriter sw = new StringWriter();
        trans.transform(new DOMSource(document), new StreamResult(sw));
        return sw.toString();
    }
}
