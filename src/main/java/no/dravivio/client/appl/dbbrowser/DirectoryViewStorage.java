/*
 * Pairs a repository directory view with the id it is kept under; both are set once by the
 * constructor and read back through the getters.
 */
package no.dravivio.client.appl.dbbrowser;

import no.dravivio.common.DirectoryView;

/**
 * A repository directory view kept under its id.
 */
public class DirectoryViewStorage {

    protected String id;
    protected DirectoryView view;

    public DirectoryViewStorage(String id, DirectoryView view) {
        this.id = id;
        this.view = view;
    }

    public String getId() {
        return id;
    }

    public DirectoryView getView() {
        return view;
    }
}
