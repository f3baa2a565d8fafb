package no.dravivio.mgt;

/**
 * Interface which makes it able for Managed Resource Mock classes
 * to add new custom classes to their object index. This might for
 * example be usefull when you cannot the ip address directly into the
 * mock index.
 */
public interface ManagedResourceMockIndexConverter {
    /**
     * Converts the input to a string which will be used in a mock moid index.
     * @param input The input instance.
     * @return A string form of the input.
     */
    String convertToIndex(Object input);
}
