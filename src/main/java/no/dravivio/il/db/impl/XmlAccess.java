package no.dravivio.il.db.impl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import no.dravivio.mgt.RID;

import org.apache.log4j.Category;

/**
 * A class that opens access to read/write xml-documents. It
 * implements the backup-method used by the subclasses.
 */
public abstract class XmlAccess {
    // The logging subsystem
    private Category cat = Category.getInstance("il.db.XmlAccess");
    // Constants
    public final static String DIR_DEF = "../datastore";
    /**
     * Property key for the data directory; when absent, DIR_DEF, a path relative to the working
     * directory, is used.
     */
    public final static String DIR_PROP = "DBResource.db.path";

    // The directory that will contain the files.
    protected String directory;

    protected RID theRid;
    /**
     * Temporary file. Used to ensure that ONLY wellformed
     * files gets written to disk.
     */
    protected File tempFile;

    protected XmlAccess(RID rid, Properties props) {
        theRid = rid;
        directory = props.getProperty(DIR_PROP, DIR_DEF);
    }

    /**
     * Open the input stream to read the file specified
     * in the constructor.
     */
    protected abstract InputStream getInputStream() throws IOException;

    /**
     * Open the output stream to write the data to disk.
     */
    protected abstract OutputStream getOutputStream() throws IOException;

    /**
     * Makes sure the target file and its parent directories exist, and creates a sibling ".tmp"
     * file; the returned file is ignored by establishOutputStream.
     */
    private File prepareForWrite(File file) throws IOException {
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (file.createNewFile()) {
                cat.info("Created file " + file.getPath());
            }
        }
        File tmpFile = new File (file.getPath() + ".tmp");
        if (!tmpFile.exists()) {
            tmpFile.createNewFile();
        }
        return tmpFile;
    }

    /**
     * Establish the output stream to write the given file.
     */
    protected OutputStream establishOutputStream(File theFile)
    throws IOException {
        OutputStream rc = null;
        prepareForWrite(theFile);
        rc = new FileOutputStream (theFile);
        return rc;
    }

    /**
     * Write the final xml-data to the given file.
     * @param os The output stream used to write the data.
     * @param target The file to write the data into.
     */
    protected void finalizeOutputStream(OutputStream os, File target) {
        // The old file is copied to a time-stamped backup first; if that copy fails, nothing is
        // replaced and the stream is not closed here.
        File backupFile = backup(target);
        if (null != backupFile) {
            try {
                os.flush();
                os.close();
            } catch (IOException e1) {
                cat.warn("Exception occurred", e1);
            }
            // The target is deleted before copying, so if the copy fails its data remains only in
            // the backup file, as the warning says.
            target.delete();
            // The temp file is copied over the target, and the backup is removed only after a
            // successful copy.
            if (copy (tempFile, target)) {
                backupFile.delete();
                tempFile.delete();
            } else {
                cat.warn("Failed to copy temp file into " + target + "! Previous data in " + backupFile);
            }
        }
    }

    // Copy
    private boolean copy (File original, File copy) {
        boolean rc = false;
        try {
            InputStream is = new FileInputStream(original);
            OutputStream os = new FileOutputStream(copy.getAbsolutePath());
            BufferedInputStream bis = new BufferedInputStream(is);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            // Copies in 1 KB chunks until read returns -1 at end of file.
            byte[] oneKBuffer = new byte[1024];
            int read = bis.read(oneKBuffer);
            while (read > -1) {
                bos.write(oneKBuffer, 0, read);
                read = bis.read(oneKBuffer);
            }
            bis.close();
            bos.flush();
            bos.close();
            rc = true;
        } catch (IOException e) {
            cat.error("Exception occurred when copying " + original + " into " + copy, e);
        }
        return rc;
    }

    // Backup
    private File backup (File original) {
        // The backup name adds the current time in milliseconds, for example
        // data.xml.1700000000000, so repeated backups do not overwrite one another.
        File rc = new File(original.getAbsolutePath() + "." + System.currentTimeMillis());
        if (!copy (original, rc)) {
            cat.error("Failed to back up " + original);
            rc = null;
        }
        return rc;
    }

}
