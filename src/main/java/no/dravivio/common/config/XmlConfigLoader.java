package no.dravivio.common.config;

import java.io.IOException;

import no.dravivio.common.Logger;
import no.dravivio.common.xml.DefaultXmlParser;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a config container from its XML file. Subclasses give the handler of the
 * document element to initParser and add entries to the current container. Inside the
 * document element, <code>&lt;include id="X"/&gt;</code> includes container X of the same
 * type (see handleInclude). A new loader is made for each file read.
 */
public abstract class XmlConfigLoader<T> extends DefaultXmlParser {

    protected static Logger log = Logger.getLogger();

    /**
     * Set by load. The methods below need a load to have started.
     */
    private ConfigContainerImpl<T> currentContainer;

    private final XmlTagHandler includeTag = new XmlTagHandler("include") {
        public void startElement(Attributes atts, XmlContext context) {
            handleInclude(atts.getValue("id"));
        }
    };

    /** Sets the handler of the document element; include tags are handled inside it. */
    public void initParser(XmlTagHandler root) {
        XmlTagMapper mapper = root.getMapper();
        // A root handler without a mapper gets no include handling, and include tags are not
        // recognised.
        if (mapper != null) {
            mapper.addHandler(includeTag);
        }
        super.initParser(root);
    }

    /** Reads the container from the file of its source. */
    public void load(ConfigContainerImpl<T> container) throws SAXException, IOException {
        currentContainer = container;
        // The container must have a source. The manager only loads containers that have one.
        parseDocument(container.getSource().getFile().getPath());
    }

    /** @return the container being read */
    public ConfigContainerImpl<T> getCurrentContainer() {
        return currentContainer;
    }

    /** @return the file being read */
    public ConfigSource getCurrentSource() {
        return currentContainer.getSource();
    }

    /** Adds an entry to the container being read. */
    public void addConfig(String key, T value) {
        currentContainer.add(key, value);
    }

    /**
     * Includes the container of the id and of the same type in the container being read;
     * an id no container exists for is logged and skipped.
     */
    protected void handleInclude(String include) {
        // Looked up without creating, so only ids with a file or an existing container can be
        // included. A container with a file seen for the first time is read at once, before this
        // file goes on.
        ConfigContainerImpl<T> cont = (ConfigContainerImpl<T>) currentContainer.getManager().getContainer(include, false);
        if (cont == null) {
            log.warn("Included container " + include + " not found (from " + getCurrentSource() + ")");
        } else {
            currentContainer.addParent(cont);
        }
    }

    /** Stops reading with an error naming the file. */
    protected void throwSAXException(String msg) throws SAXException {
        // The message is prefixed with the path of the file.
        throw new SAXException(getCurrentSource() + ": " + msg);
    }
}
