package no.dravivio.il.db.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import no.dravivio.common.xml.IndentFilterWriter;
import no.dravivio.il.db.IXmlRelWriter;
import no.dravivio.il.db.XmlHelper;
import no.dravivio.mgt.RID;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * A class that writes relations data to disk. It implements
 * the IXmlRelWriter-interface.
 */
public class XmlFileRelWriter extends XmlRelAccess
implements IXmlRelWriter {
    // The logging subsystem
    private Category cat = Category.getInstance (XmlRelAccess.CATEGORY_ROOT + ".writer");

    public XmlFileRelWriter (RID rid, Properties props) {
        super(rid, props);
    }

    /**
     * Write relations data to disk.
     * @param rels A collection containing the relations
     *              to be serialized.
     */
    public void write (Collection rels) {
        OutputStream os;
        try {
            os = getOutputStream();
            // Errors are logged, not thrown, so callers cannot tell whether the write succeeded.
            write (rels, os);
            // finalizeOutputStream copies tempFile into relFile, and XmlRelAccess never sets
            // tempFile.
            finalizeOutputStream (os, relFile);
        } catch (Exception e) {
            cat.error("Unable to write relations to file '" + relFile + "'", e);
        }
    }

    /**
     * Write relations to a given output stream.
     */
    public void write (Collection rels, OutputStream os) throws Exception {

            Element root = XmlHelper.relationCollectionToDOM (rels, null);
            // Nothing is written when the collection yields no DOM root.
            if (null != root) {
                printDom (root, os);
            }

    }

    // Writes the given Element, indented, to the output stream.
    private final void printDom (Element elt, OutputStream os)
    throws IOException, TransformerConfigurationException,
    TransformerException {
        DOMSource source = new DOMSource(elt);
        // Output goes through an IndentFilterWriter wrapped around a UTF-8
        // writer.
        Result result = new StreamResult (new IndentFilterWriter(new OutputStreamWriter(os, "UTF-8")));
        Transformer trans = TransformerFactory.newInstance().newTransformer();
        trans.setOutputProperty (OutputKeys.INDENT, "yes");
        trans.transform(source, result);
    }

}
