package no.dravivio.common.ftsupport;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A software package (zip file) of the file transfer library; a package may describe
 * itself in a package.xml entry.
 */
public class SWFile extends FTFile {

    public static final String PACKAGE_XML = "package.xml";

    public SWFile(File file) {
        super(file);
    }

    public ZipFile getZipFile() throws IOException {
        // Opens a new ZipFile on every call; the caller must close it.
        return new ZipFile(file);
    }

    /** @return the package.xml of the package, or null if it has none */
    public InputStream getPackageXmlStream() throws IOException {
        // The returned stream owns this zip and closes it on close(). When there is no entry, the
        // zip is closed here instead.
        final ZipFile zip = getZipFile();
        ZipEntry e = zip.getEntry(PACKAGE_XML);
        if (e == null) {
            zip.close();
            return null;
        }
        return new FilterInputStream(zip.getInputStream(e)) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    zip.close();
                }
            }
        };
    }

    /** @return the time of the package.xml, or -1 if not known */
    public long getPackageXmlTime() throws IOException {
        ZipFile zip = getZipFile();
        try {
            ZipEntry e = zip.getEntry(PACKAGE_XML);
            // ZipEntry.getTime() also gives -1 when the entry has no time.
            return e == null ? -1 : e.getTime();
        } finally {
            zip.close();
        }
    }
}
