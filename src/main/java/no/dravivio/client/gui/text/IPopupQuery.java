/*
 * Declares one lookup that returns matches for a partially typed query string.
 */
package no.dravivio.client.gui.text;

import java.util.List;
import java.util.Map;

public interface IPopupQuery {
    /**
     * Raw List and Map types leave element types up to each implementer and caller.
     */
    public abstract List query(String currentPartialQuery,
            Map categorySpecificIdentifier);
}
