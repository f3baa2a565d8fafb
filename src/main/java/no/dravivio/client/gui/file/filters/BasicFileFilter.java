package no.dravivio.client.gui.file.filters;

/**
 * Filter for one file extension.
 */
public class BasicFileFilter extends GenericFileFilter {

    /**
     * @param description the text shown for the filter
     * @param extension the extension accepted, without the dot
     */
    public BasicFileFilter(String description, String extension) {
        // A generic filter with a one-element array; the case of the extension does not matter.
        super(new String[] { extension }, description);
    }
}
