/*
 * Serves image URLs for the graphical views. openConnection returns a connection whose input
 * stream is a LazyInputStream bound to the "image" storage id, so no content is fetched from the
 * graphical cache until that stream is first used.
 */
package no.dravivio.bs.gvp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class ImageHandler extends URLStreamHandler {

	protected URLConnection openConnection(URL u) 
	throws IOException {
		return new ImageConnection(u);
	}

	protected boolean equals(URL u1, URL u2) {
		return false;
	}

	protected int hashCode(URL u) {
		String externalForm = u.toExternalForm();
		return externalForm.hashCode();
	}

	private class ImageConnection extends URLConnection {

		public ImageConnection(URL u) {
			super(u);
		}

		public void connect() throws IOException {
			connected = false;
		}

		public InputStream getInputStream() throws IOException {
			InputStream is = null;
			is = new LazyInputStream("image", getURL());
			return is;
		}

		public String getContentType() {
			// The content type is guessed only from the file part of the URL, for example from its
			// extension.
			return guessContentTypeFromName(url.getFile());
		}
	}

}
