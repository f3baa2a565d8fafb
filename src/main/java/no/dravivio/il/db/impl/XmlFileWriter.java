package no.dravivio.il.db.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;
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
import no.dravivio.il.db.IXmlMBeanWriter;
import no.dravivio.il.db.XmlHelper;
import no.dravivio.mgt.RID;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * A class that writes MBean data to disk. It implements
 * the IXmlMBeanWriter-interface.
 */
public class XmlFileWriter extends XmlMBeanAccess
implements IXmlMBeanWriter {
    // The logging subsystem
    Category cat = Category.getInstance (XmlMBeanAccess.CATEGORY_ROOT + ".writer");

    public XmlFileWriter (RID rid, Properties props) {
        super(rid, props);
    }

    /**
     * Write data to disk.
     * @param db A map containing the data to be serialized.
     */
    public void write (Map db)
    throws Exception {
        OutputStream os = null;
        try {
            os = getOutputStream();
            write (db, os);
            // finalizeOutputStream replaces mbeanFile with the temp file contents only after
            // taking a backup.
            finalizeOutputStream (os, mbeanFile);
        }
        catch (IOException e) {
            cat.error("Exception when writing file '" + mbeanFile + "'", e);
        }
    }

    /**
     * Write data directly to a given output stream.
     */
    public void write (Map db, OutputStream os)
    throws Exception {

            Element root = XmlHelper.mbeanMapToDOM (db, null);
            printDom (root, os);
            // Flushes so everything is in the temp file before finalizeOutputStream copies it.
            os.flush();

    }

    // Writes the given Element, indented, to the output stream.
    private final void printDom (Element elt, OutputStream os)
    throws IOException, TransformerConfigurationException,
    TransformerException {
        DOMSource source = new DOMSource(elt);
        Result result = new StreamResult(new IndentFilterWriter(new OutputStreamWriter(os, "UTF-8")));
        Transformer trans = TransformerFactory.newInstance().newTransformer();
        trans.setOutputProperty(OutputKeys.INDENT, "yes");
        trans.transform(source, result);
    }
}
