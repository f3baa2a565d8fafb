package no.dravivio.il.db.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import no.dravivio.mgt.RID;

/**
 * A xml-base for all instances that wants to access xml-files.
 * The files here are the data xml file for MBean attributes.
 */
public abstract class XmlMBeanAccess extends XmlAccess {

    /**
     * The root category that must be used by implementations of
     * this class for logging purposes.
     */
    public final static String CATEGORY_ROOT = "il.db.XmlMBeanAccess";

    // The file containing the MBean data.
    protected File mbeanFile;

    protected XmlMBeanAccess(RID rid, Properties props) {
        super(rid, props);
        // Find the mbean-file.
        mbeanFile = new File (directory + "/" + rid + ".beandata.xml");
    }

    /**
     * Open the input stream for read access on the
     * xml db file.
     */
    protected InputStream getInputStream() throws IOException {
        InputStream rc = null;
        rc = new FileInputStream(mbeanFile);
        return rc;
    }

    /**
     * Open the output stream to write the data into a temporary file.
     */
    protected OutputStream getOutputStream ()
    throws IOException {
        OutputStream rc = null;
        // The data is written to a temp file in the system temp directory, not beside the target,
        // and copied over mbeanFile later by finalizeOutputStream.
        tempFile = File.createTempFile("Beandata", ".xmp");
        rc = establishOutputStream(tempFile);
        return rc;
    }

}
