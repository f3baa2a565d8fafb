/*
 * Serves the content of a storage URL, using the URL's protocol as the data source name and the
 * rest of the URL as the resource path. The connection reads nothing when connecting. The work is
 * done in getInputStream, which fetches the resource from that data source's dataview and wraps
 * its bytes in a stream.
 */
package no.dravivio.common.db.protocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import no.dravivio.common.db.Storage;
import no.dravivio.common.msg.DatabaseException;

/**
 * URL handler for storage URLs "&lt;data source&gt;://&lt;path&gt;": the content is the resource with
 * that path in the dataview of the data source.
 */
public class DefaultTMNHandler extends URLStreamHandler {

    protected URLConnection openConnection(URL u) throws IOException {
        return new StorageConnection(u);
    }

    private static class StorageConnection extends URLConnection {

        StorageConnection(URL u) {
            super(u);
        }

        public void connect() throws IOException {
            connected = true;
        }

        public InputStream getInputStream() throws IOException {
            String protocol = url.getProtocol();
            String path = url.toExternalForm().substring(protocol.length() + "://".length());
            Object content;
            try {
                content = Storage.getInstance().getDataview(protocol).get(path);
            } catch (DatabaseException e) {
                throw new IOException("Could not read " + url.toExternalForm() + ": " + e.getMessage());
            }
            // A null result is not an instance of byte[], so a missing resource fails here just
            // like content of another type.
            if (!(content instanceof byte[])) {
                throw new IOException("No content at " + url.toExternalForm());
            }
            return new ByteArrayInputStream((byte[]) content);
        }

        public String getContentType() {
            return guessContentTypeFromName(url.getFile());
        }
    }
}
