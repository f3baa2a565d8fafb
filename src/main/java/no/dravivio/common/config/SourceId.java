package no.dravivio.common.config;

import java.io.Serializable;

/**
 * Id, type and extension of a config container; its file is named
 * <code>&lt;id&gt;.&lt;type&gt;.&lt;ext&gt;</code>.
 */
public class SourceId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String type;
    private final String ext;

    public SourceId(String id, String type, String ext) {
        this.id = id;
        this.type = type;
        this.ext = ext;
    }

    public String getId() {
        return id;
    }

    /** @return the name of the file of the container */
    public String getFileName() {
        return id + "." + type + "." + ext;
    }

    public boolean equals(Object o) {
        // Equal when file names match, so ("a.b", "c", ext) and ("a", "b.c", ext) are the same id.
        return (o instanceof SourceId) && getFileName().equals(((SourceId) o).getFileName());
    }

    public int hashCode() {
        return getFileName().hashCode();
    }

    public String toString() {
        return getFileName();
    }
}
