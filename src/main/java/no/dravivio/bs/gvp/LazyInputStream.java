/*
 * Wraps content held by GraphicalCacheService behind an InputStream that does nothing until first
 * touched. The constructor only stores the storage id and URL. The first call that needs data
 * builds a buffered stream over the cached byte array, and each later call delegates to that same
 * stream.
 */
package no.dravivio.bs.gvp;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import no.dravivio.common.as.ServiceLocator;

/**
 * Input stream that fetches its content from the graphical cache on first use.
 */
public class LazyInputStream extends InputStream {

	private final String storageId;
	private final URL url;
	private InputStream is;

	public LazyInputStream(String storageId, URL url) {
		this.storageId = storageId;
		this.url = url;
	}

	/**
	 * Most methods create the delegate on first use, and these include close, equals, hashCode and
	 * toString, so any of them can trigger the cache lookup.
	 */
	public int read() throws IOException {
		if (is == null) {
			is = getInputStream();
		}
		return is.read();
	}

	private InputStream getInputStream() {
		String path = url.toExternalForm();
		path = path.replaceFirst(storageId + "://", "");
		ServiceLocator sl = ServiceLocator.getInstance();
		GraphicalCacheService cache
				= (GraphicalCacheService) sl.lookup("GraphicalCacheService", true);
		byte[] content = (byte[]) cache.get(storageId, path);
		return new BufferedInputStream(new ByteArrayInputStream(content));
	}

	public int available()
			throws IOException {
		if (is == null) {
			is = getInputStream();
		}
        return is.available();
    }

    public void close()
			throws IOException {
		if (is == null) {
			is = getInputStream();
		}
        is.close();
    }

    public boolean equals(Object obj)
    {
		if (is == null) {
			is = getInputStream();
		}
        return is.equals(obj);
    }

    public int hashCode()
    {
		if (is == null) {
			is = getInputStream();
		}
        return is.hashCode();
    }

    public void mark(int readlimit)
    {
		if (is == null) {
			is = getInputStream();
		}
        is.mark(readlimit);
    }

	/**
	 * Returns true without loading anything, since the delegate is always a BufferedInputStream,
	 * which supports mark and reset.
	 */
	public boolean markSupported() {
		return true;
	}

	public int read(byte[] b, int off, int len)
            throws IOException
    {
		if (is == null) {
			is = getInputStream();
		}
        return is.read(b, off, len);
    }

    public int read(byte[] b)
            throws IOException
    {
		if (is == null) {
			is = getInputStream();
		}
        return is.read(b);
    }

    public void reset()
            throws IOException
    {
		if (is == null) {
			is = getInputStream();
		}
        is.reset();
    }

    public long skip(long n)
            throws IOException
    {
		if (is == null) {
			is = getInputStream();
		}
        return is.skip(n);
    }

    public String toString()
    {
		if (is == null) {
			is = getInputStream();
		}
        return is.toString();
    }
}
