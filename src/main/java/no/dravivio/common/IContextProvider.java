package no.dravivio.common;

/**
 * Provides values of context variables (such as "mo.name") by id.
 */
public interface IContextProvider {

    /**
     * @return the value of the context variable, or null if unknown here
     */
    public String getContext(String id);
}
