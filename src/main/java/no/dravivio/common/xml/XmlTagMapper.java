package no.dravivio.common.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * The handlers of the child tags of an element, by tag name.
 */
public class XmlTagMapper {

    private final Map<String, XmlTagHandler> handlers = new HashMap<String, XmlTagHandler>();

    /** Adds a handler, replacing any handler of the same tag. */
    public void addHandler(XmlTagHandler handler) {
        // Tags match exactly and case-sensitively; a null handler throws NullPointerException.
        handlers.put(handler.getTag(), handler);
    }

    public void addHandlers(XmlTagHandler... list) {
        for (int i = 0; i < list.length; i++) {
            // Added in order, so a later handler for the same tag wins.
            addHandler(list[i]);
        }
    }

    /** @return the handler of the tag, or null */
    public XmlTagHandler getHandler(String tag) {
        return handlers.get(tag);
    }
}
