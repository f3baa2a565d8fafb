package no.dravivio.il.xmlrpc;

import no.dravivio.mgt.ManagedResourceWhere;

/**
 * Selects objects by their index: dotted parts, "*" for any part; a shorter filter selects the
 * objects whose index starts with it.
 */
public class MOIDFilterWhere extends ManagedResourceWhere {

    private static final long serialVersionUID = -5512786331407520165L;

    public MOIDFilterWhere(String indexFilter) {
        setIndexFilter(indexFilter);
    }
}
