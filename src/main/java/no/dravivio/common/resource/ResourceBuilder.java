package no.dravivio.common.resource;

import no.dravivio.common.Env;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

/**
 * Tag handler that collects a tag and its children as TagData, registers it in the
 * TemplateResource under its id and builds an object from it on request. The outermost tag
 * of a document is built as soon as it is read.
 */
public abstract class ResourceBuilder extends XmlTagHandler {
    protected static Logger log = Logger.getLogger(ResourceBuilder.class);

    /** Context stack of the tags being read. */
    private static final String TAGDATA = "ResourceBuilder.TagData";

    public ResourceBuilder(String tag) {
        super(tag, new XmlTagMapper());
    }

    /**
     * Builds the object described by data.
     */
    public abstract Object build(TagData data);

    public void startElement(Attributes atts, XmlContext context) {
        Env env = new Env();
        for (int i = 0; i < atts.getLength(); i++) {
            // Attributes go in by qualified name, values as strings.
            env.set(atts.getQName(i), atts.getValue(i));
        }
        TagData data = new TagData();
        data.setTag(getTag());
        data.setAttributes(env);
        data.builder = this;
        // Linked to the enclosing tag before the push, so peek still gives the parent here.
        if (!context.isEmpty(TAGDATA)) {
            ((TagData) context.peek(TAGDATA)).addChild(data);
        }
        context.push(TAGDATA, data);
    }

    public void endElement(XmlContext context) {
        TagData data = (TagData) context.pop(TAGDATA);
        // Every tag is registered at its end tag, children before their parent; a later tag with
        // the same id replaces an earlier one.
        TemplateResource.add(data);
        if (context.isEmpty(TAGDATA)) {
            // Only the outermost tag is built, and its result is dropped.
            build(data);
        }
    }
}
