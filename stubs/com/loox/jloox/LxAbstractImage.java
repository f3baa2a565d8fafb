// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An image, from a file, a URL or an image, scaled to its bounds and turned by its angle. It is
 * painted with the origin at its top-left corner.
 */
public abstract class LxAbstractImage extends LxElement {

    private Image image;
    private URL imageURL;
    private double angle;

    public LxAbstractImage() {
    }

    public LxAbstractImage(Image image) {
        this(null, null, image);
    }

    public LxAbstractImage(String file) {
        this(null, null, toURL(file));
    }

    public LxAbstractImage(URL url) {
        this(null, null, url);
    }

    public LxAbstractImage(LxContainer parent, Image image) {
        this(parent, null, image);
    }

    public LxAbstractImage(LxContainer parent, String file) {
        this(parent, null, toURL(file));
    }

    public LxAbstractImage(LxContainer parent, URL url) {
        this(parent, null, url);
    }

    public LxAbstractImage(LxContainer parent, Rectangle2D r, String file) {
        this(parent, r, toURL(file));
    }

    public LxAbstractImage(LxContainer parent, Rectangle2D r, URL url) {
        this(parent, r, url == null ? null : new ImageIcon(url).getImage());
        imageURL = url;
    }

    public LxAbstractImage(LxContainer parent, Rectangle2D r, Image image) {
        setImage(image);
        if (r != null)
            setBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        if (parent != null)
            parent.add(this);
    }

    private static URL toURL(String file) {
        try {
            return new java.io.File(file).toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public Image getImage() {
        return image;
    }

    /** Sets the image; the size becomes the image's when none is set yet. */
    public void setImage(Image image) {
        this.image = image;
        if (image != null && width == 0 && height == 0) {
            image = new ImageIcon(image).getImage();
            setSize(Math.max(image.getWidth(null), 1), Math.max(image.getHeight(null), 1));
        }
        fireVisualChanged();
    }

    public void setImage(URL url) {
        imageURL = url;
        setImage(url == null ? null : Toolkit.getDefaultToolkit().getImage(url));
    }

    public URL getImageURL() {
        return imageURL;
    }

    public void rotate(double theta) {
        angle += theta;
        fireVisualChanged();
    }

    public void paint(Graphics2D g) {
        if (!isVisible())
            return;
        AffineTransform t = g.getTransform();
        g.rotate(angle, getCenterX(), getCenterY());
        g.translate(x, y);
        paintElement(g);
        g.setTransform(t);
    }

    public void paintElement(Graphics2D g) {
        if (image != null)
            g.drawImage(image, 0, 0, (int) width, (int) height, null);
    }

    public void saveAsJLX(OutputStream out) throws IOException {
        super.saveAsJLX(out);
        LxSaveUtils.writeString(out, (imageURL == null ? "" : imageURL.toString()));
        LxSaveUtils.writeString(out, String.valueOf(angle));
    }

    public void readFromJLX(InputStream in, String version) throws IOException {
        super.readFromJLX(in, version);
        String url = LxSaveUtils.readString(in);
        angle = Double.parseDouble(LxSaveUtils.readString(in));
        if (url.length() > 0) {
            imageURL = new URL(url);
            image = new ImageIcon(read(imageURL)).getImage();
        }
    }

    /**
     * The bytes at the URL, read here and not by the image loader, which waits for ever on a
     * stream that fails unchecked (an image the image repository doesn't hold); none when they
     * can't be read, so the image stays empty, as for a file that isn't there.
     */
    private static byte[] read(URL url) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            InputStream in = url.openStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
        } catch (Exception e) {
            return new byte[0];
        }
        return bytes.toByteArray();
    }
}
