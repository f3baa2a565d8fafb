package no.dravivio.client.util;

/**
 * Supplies the key used to order names when sorting.
 */
public interface ISortMethod {

    /**
     * Returns the key used to sort the given string.
     *
     * @param strNe
     * @return string
     */
    String getSortString(String strNe);
}
