package no.dravivio.common.xml;

/**
 * Handler of an element that only holds other elements, handled by the mapper.
 */
public class BlockHandler extends XmlTagHandler {

    public BlockHandler(String tag, XmlTagMapper mapper) {
        // Children are dispatched through the mapper; this element's own events do nothing.
        super(tag, mapper);
    }
}
