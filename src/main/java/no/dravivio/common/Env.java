package no.dravivio.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A tree of named values: the environment of the program (getInstance()) and the
 * settings of its windows and applications, kept in <code>.env.xml</code> style files.
 * <p>
 * A key with dots ("window.width") is a path through nested Envs. In a file each
 * entry is an element named by its key under the root element <code>env</code>:
 * a nested Env is an element with child elements, a list is an element with the
 * attribute <code>list="true"</code> whose children are its items (named
 * <code>item</code>), any other value is the text of the element. A key that is no
 * element name ("Event Trace-filters") is an element <code>entry</code> with the
 * attribute <code>key</code>. Values read from a file are strings; the typed getters
 * convert them.
 */
public class Env implements IContextProvider {

    /** load: read. */
    public static final int LOADED = 0;
    /** load: no such file. */
    public static final int NOT_FOUND = 1;
    /** load: the file is not a readable Env. */
    public static final int CORRUPT = 2;

    private static final Logger log = Logger.getLogger(Env.class);

    /**
     * Created when the class loads and empty until something is loaded or set into it.
     */
    private static Env instance = new Env();

    /**
     * Insertion order is kept, so save writes elements in the order the keys were first set.
     */
    private Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Env() {
    }

    /**
     * Reads the given file.
     * @param local true to read the user's own copy of the file if there is one
     */
    public Env(String fileName, boolean local) {
        if (local) {
            loadLocalOrDefault(fileName);
        } else {
            load(fileName);
        }
    }

    /** @return the environment of the program */
    public static Env getInstance() {
        return instance;
    }

    /** The Env holding the last part of the path, created on the way if create is set. */
    private Env parent(String key, boolean create) {
        // For "a.b.c" this walks a, then b, and returns b's Env, while last() gives "c". With
        // create set, a non-Env value on the path is replaced by a new Env and lost.
        Env env = this;
        int dot;
        while ((dot = key.indexOf('.')) >= 0) {
            Object o = env.values.get(key.substring(0, dot));
            if (!(o instanceof Env)) {
                if (!create) {
                    return null;
                }
                o = new Env();
                env.values.put(key.substring(0, dot), o);
            }
            env = (Env) o;
            key = key.substring(dot + 1);
        }
        return env;
    }

    private static String last(String key) {
        // Without a dot, lastIndexOf gives -1 and the whole key is returned.
        return key.substring(key.lastIndexOf('.') + 1);
    }

    public Object getObject(String key) {
        // The exact key is tried first, so a dotted key stored literally (from a file's key
        // attribute) wins over the path lookup.
        Object o = values.get(key);
        if (o == null) {
            Env p = parent(key, false);
            o = p == null ? null : p.values.get(last(key));
        }
        return o;
    }

    public void set(String key, Object value) {
        // set always goes through the path and never stores a dotted key literally. A literal key
        // of the same name still shadows it in getObject.
        parent(key, true).values.put(last(key), value);
    }

    public void setObject(String key, Object value) {
        set(key, value);
    }

    public String getString(String key) {
        Object o = getObject(key);
        return o == null ? null : o.toString();
    }

    public String getString(String key, String def) {
        String s = getString(key);
        return s == null ? def : s;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        Object o = getObject(key);
        if (o instanceof Number) {
            // Fractions are cut off by intValue, so 2.9 gives 2.
            return ((Number) o).intValue();
        }
        try {
            // A value that is not a number gives def, the same as a missing value.
            return o == null ? def : Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * @throws NumberFormatException if the key has no value or the value is no number
     */
    public long getLong(String key) {
        Object o = getObject(key);
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        // A missing value passes null to parseLong, which throws NumberFormatException.
        return Long.parseLong(o == null ? null : o.toString().trim());
    }

    public double getDouble(String key) {
        Object o = getObject(key);
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            // A missing value or one that is not a number gives 0.
            return o == null ? 0 : Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        Object o = getObject(key);
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue();
        }
        if (o instanceof Number) {
            return ((Number) o).intValue() != 0;
        }
        if (o == null) {
            return def;
        }
        String s = o.toString().trim();
        // Only "true" or "yes" in any case, or "1", is true. Any other present string, such as
        // "on", gives false, not def.
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1");
    }

    /** @return the nested Env of the key, or null */
    public Env getEnv(String key) {
        Object o = getObject(key);
        // A key holding a plain value gives null here, as a missing key does.
        return o instanceof Env ? (Env) o : null;
    }

    public Env getEnv(String key, Env def) {
        Env e = getEnv(key);
        return e == null ? def : e;
    }

    /** @return the list of the key, or null */
    public ArrayList getList(String key) {
        Object o = getObject(key);
        // Only ArrayList counts. Another List type set directly saves as a list but returns null
        // here until read back from a file.
        return o instanceof ArrayList ? (ArrayList) o : null;
    }

    /** Context variables of the environment are its values. */
    public String getContext(String id) {
        // Dotted ids resolve as paths through nested Envs.
        return getString(id);
    }

    public Set<String> getKeySet() {
        // Top-level keys only. This is the live key set, so removing from it removes values.
        return values.keySet();
    }

    public Iterator<String> keyIterator() {
        return values.keySet().iterator();
    }

    public Enumeration<String> keys() {
        return Collections.enumeration(values.keySet());
    }

    public int size() {
        return values.size();
    }

    public void clear() {
        values.clear();
    }

    /**
     * Copies the values of the given Env over these; nested Envs are merged.
     * A null Env copies nothing.
     */
    public void copy(Env env) {
        if (env == null) {
            return;
        }
        for (Map.Entry<String, Object> e : env.values.entrySet()) {
            Object mine = values.get(e.getKey());
            // Only when both sides hold an Env are they merged. Any other value, lists included,
            // replaces the old one, and the same object ends up held by both Envs.
            if (mine instanceof Env && e.getValue() instanceof Env) {
                ((Env) mine).copy((Env) e.getValue());
            } else {
                values.put(e.getKey(), e.getValue());
            }
        }
    }

    /** @return the Env as an XML document */
    public Document getDOM() {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("env");
            doc.appendChild(root);
            write(doc, root);
            return doc;
        } catch (Exception e) {
            // Only the cause's message is kept, not its stack trace.
            throw new IllegalStateException("Unable to create document: " + e);
        }
    }

    private void write(Document doc, Element el) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Element child;
            try {
                // createElement throws DOMException for a key that is no valid XML name, such as
                // one with a space.
                child = doc.createElement(e.getKey());
            } catch (DOMException x) {
                child = doc.createElement("entry");
                child.setAttribute("key", e.getKey());
            }
            writeValue(doc, child, e.getValue());
            el.appendChild(child);
        }
    }

    private static void writeValue(Document doc, Element el, Object value) {
        if (value instanceof Env) {
            ((Env) value).write(doc, el);
        } else if (value instanceof List) {
            // Every item is written as an element named item. Items that are Envs or lists nest
            // recursively.
            el.setAttribute("list", "true");
            for (Object item : (List) value) {
                Element child = doc.createElement("item");
                writeValue(doc, child, item);
                el.appendChild(child);
            }
        } else if (value != null) {
            // A null value writes an empty element, which reads back as "" and not null.
            el.appendChild(doc.createTextNode(value.toString()));
        }
    }

    private static Object readValue(Element el) {
        NodeList nl = el.getChildNodes();
        ArrayList<Element> children = new ArrayList<Element>();
        for (int i = 0; i < nl.getLength(); i++) {
            // Only child elements count. The whitespace text that indenting puts between them is
            // skipped.
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) nl.item(i));
            }
        }
        // The list attribute is checked before looking at children, so an empty list reads back as
        // an empty list.
        if ("true".equals(el.getAttribute("list"))) {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Element c : children) {
                list.add(readValue(c));
            }
            return list;
        }
        // An empty nested Env also writes an empty element, which reads back as "" and not as an
        // Env.
        if (children.isEmpty()) {
            // Text is trimmed, so leading and trailing spaces of a saved value are lost.
            return el.getTextContent().trim();
        }
        Env env = new Env();
        env.read(children);
        return env;
    }

    private void read(List<Element> children) {
        for (Element c : children) {
            // The key attribute wins over the tag name, which undoes the entry fallback in write.
            values.put(c.hasAttribute("key") ? c.getAttribute("key") : c.getTagName(), readValue(c));
        }
    }

    /** Writes the Env as XML. */
    public void save(OutputStream out) throws IOException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Indenting is safe to use because readValue skips non-element children and trims
            // text.
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(getDOM()), new StreamResult(out));
        } catch (Exception e) {
            throw new IOException("Unable to save environment: " + e);
        }
    }

    /** Saves the Env under the given name in the user's data directory. */
    public void saveLocal(String name) {
        File f = new File(Globals.getUserDataDir(), name);
        // The name may include subdirectories. If they can't be made, opening the stream fails and
        // the error is logged.
        f.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(f);
            save(out);
        } catch (IOException e) {
            log.error("Unable to save " + f, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reads the user's own copy of the file (saved by saveLocal under the file's name)
     * if there is one, else the file itself.
     */
    public int loadLocalOrDefault(String fileName) {
        // Only the last part of fileName is used, so the local copy is found only if saveLocal was
        // given that bare name.
        File local = new File(Globals.getUserDataDir(), new File(fileName).getName());
        if (local.exists()) {
            return load(local.getPath());
        }
        return load(fileName);
    }

    /** Reads a file through the ResourceRepository. @return LOADED, NOT_FOUND or CORRUPT */
    public int load(String fileName) {
        File f = new File(fileName);
        ResourceRepository rep = ResourceRepository.getInstance();
        // Existence is checked through the repository, not only on the file system.
        if (!rep.exists(f)) {
            return NOT_FOUND;
        }
        InputStream in = null;
        try {
            in = rep.getResourceInputStream(f);
            return load(in, fileName);
        } catch (IOException e) {
            log.error("Unable to read " + fileName, e);
            // A read failure is reported as NOT_FOUND. Parse failures come back as CORRUPT.
            return NOT_FOUND;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public int load(InputStream in, String name) {
        return load(new InputSource(in), name);
    }

    public int load(Reader in, String name) {
        return load(new InputSource(in), name);
    }

    /** Adds the values of the document to this Env. */
    private int load(InputSource in, String name) {
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Replaces the parser's default error reporting. DefaultHandler ignores warnings and
            // errors, and fatal errors still throw and give CORRUPT.
            db.setErrorHandler(new DefaultHandler());
            Document doc = db.parse(in);
            Object o = readValue(doc.getDocumentElement());
            if (o instanceof Env) {
                // Adds over the existing values without clearing them. A nested Env here replaces
                // the existing one whole and is not merged as in copy. A root without child
                // elements adds nothing yet still returns LOADED.
                values.putAll(((Env) o).values);
            }
            return LOADED;
        } catch (Exception e) {
            log.warn("Unable to read environment " + name + ": " + e);
            return CORRUPT;
        }
    }

    public String toString() {
        return values.toString();
    }
}
