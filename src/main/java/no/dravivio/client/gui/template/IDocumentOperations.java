package no.dravivio.client.gui.template;

/**
 * Operations for windows that create documents.
 */
public interface IDocumentOperations {
    public static final String CHANGED = "changed";

    /**
     * New: Creates a new file. In Document windows is this a document.
     */
    public void newaction();
}
