package no.dravivio.mgt.rule.inf;

import no.dravivio.mgt.MOID;

/**
 * A contextProvider supply context information for rule application.
 * Implementations of this interface should be able to fetch relevant
 * contextInformation to the rules when asked.
 * 
 */
public interface IContextProvider {

    /**
     * A context returned here is the value later passed back into getValue and getMOID.
     */
    Object[] getContexts();

    Object getValue(Object context, String attributename);

    MOID getMOID(Object context);

}
