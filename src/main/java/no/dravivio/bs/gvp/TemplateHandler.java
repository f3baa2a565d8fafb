/*
 * Serves template URLs by reading their content through GraphicalCacheService under the template
 * storage id. Unlike the image handler, the content is fetched as soon as getInputStream is called
 * and is wrapped in a buffered stream over the cached byte array.
 */
package no.dravivio.bs.gvp;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import no.dravivio.common.as.ServiceLocator;

public class TemplateHandler extends URLStreamHandler {

	protected URLConnection openConnection(URL u) 
	throws IOException {
		return new TemplateConnection(u);
	}

	protected boolean equals(URL u1, URL u2) {
		return false;
	}

	protected int hashCode(URL u) {
		String externalForm = u.toExternalForm();
		return externalForm.hashCode();
	}

	private class TemplateConnection extends URLConnection {

		public TemplateConnection(URL u) {
			super(u);
		}

		public void connect() throws IOException {
			connected = false;
		}

		public InputStream getInputStream() throws IOException {
			InputStream is = null;
			// Any failure here becomes an IOException naming the URL. This covers a failed service
			// lookup, a value that is not a byte array, null content, or a storage error.
			try {
				URL url = getURL();
				String path = url.toExternalForm();
				path = path.replaceFirst("template://", "");
				ServiceLocator sl = ServiceLocator.getInstance();
				GraphicalCacheService cache
						= (GraphicalCacheService) sl.lookup("GraphicalCacheService", true);
				byte[] content = (byte[]) cache.get(GraphicalCacheService.DS_TEMPLATE, path);
				is = new BufferedInputStream(new ByteArrayInputStream(content));
			} catch (Exception e) {
				throw new IOException("Could not load template: " + url.toExternalForm());
			}
			return is;
		}

		public String getContentType() {
			return guessContentTypeFromName(url.getFile());
		}
	}
}
