package no.dravivio.common.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * The tag data read from the configuration files, by id. Objects are built from it by the
 * builder that read each tag, anew on every request.
 */
public class TemplateResource {
    /** Id of the tag data used for ids that have none of their own. */
    public static final String DEFAULT = "default";

    private static TemplateResource instance;
    /**
     * Static, so all instances share one set of tag data and flush clears it for all.
     */
    private static Map<String, TagData> templates = new HashMap<String, TagData>();

    public TemplateResource() {
        // The newest instance becomes the one getInstance returns.
        instance = this;
    }

    public static synchronized TemplateResource getInstance() {
        if (instance == null) {
            instance = new TemplateResource();
        }
        return instance;
    }

    static void add(TagData data) {
        synchronized (templates) {
            // A later tag data with the same id replaces the earlier one.
            templates.put(data.getId(), data);
        }
    }

    /**
     * Returns the tag data with the given id; with useDefault, the "default" tag data when
     * there is none with that id.
     */
    public TagData getResolvedTagData(String id, boolean useDefault) {
        synchronized (templates) {
            TagData data = templates.get(id);
            if (data == null && useDefault) {
                data = templates.get(DEFAULT);
            }
            return data;
        }
    }

    /**
     * Builds the object of the tag data with the given id, or returns null if there is none.
     */
    public Object getResource(String id, boolean useDefault) {
        return build(getResolvedTagData(id, useDefault));
    }

    Object build(TagData data) {
        // Tag data without a builder builds to null.
        if (data == null || data.builder == null) {
            return null;
        }
        return data.builder.build(data);
    }

    /**
     * Forgets all tag data read so far.
     */
    public void flush() {
        synchronized (templates) {
            templates.clear();
        }
    }
}
