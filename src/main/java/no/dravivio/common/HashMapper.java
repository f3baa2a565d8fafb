package no.dravivio.common;

import org.apache.commons.collections.bidimap.DualHashBidiMap;

/**
 * A map that also finds the key of a value.
 */
public class HashMapper extends DualHashBidiMap {
}
