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
 */
public abstract class XmlRelAccess extends XmlAccess {

    /**
     * The root category that must be used by implementations of
     * this class for logging purposes.
     */
    public final static String CATEGORY_ROOT = "il.db.XmlRelAccess";

    // The file containing the relations data.
    protected File relFile;

    protected XmlRelAccess(RID rid, Properties props) {
        super(rid, props);
        // Find the file.
        relFile = new File (directory + "/" + rid + ".reldata.xml");
    }

    /**
     * Open the input stream to read xml relation data from the relation file.
     */
    protected InputStream getInputStream() throws IOException {
        InputStream rc = null;
        rc = new FileInputStream(relFile);
        return rc;
    }

    /**
     * Open the output stream to write xml relation data into the relation file.
     */
    protected OutputStream getOutputStream ()
    throws IOException {
        OutputStream rc = null;
        // Unlike the MBean variant, this opens relFile itself, so the file is truncated and
        // written directly, and tempFile is left unset.
        rc = establishOutputStream (relFile);
        return rc;
    }

}
