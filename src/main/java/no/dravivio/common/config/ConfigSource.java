/*
 * Pairs a container's source id with the file it is read from; toString gives the file path, which
 * read errors and include warnings print.
 */
package no.dravivio.common.config;

import java.io.File;

/**
 * The file a config container is read from.
 */
public class ConfigSource {

    private final SourceId id;
    private final File file;

    public ConfigSource(SourceId id, File file) {
        this.id = id;
        this.file = file;
    }

    public SourceId getId() {
        return id;
    }

    public File getFile() {
        return file;
    }

    public String toString() {
        return file.getPath();
    }
}
