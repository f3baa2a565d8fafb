package no.dravivio.common;

/**
 * Marks a value type that converts to and from a String: toString() gives
 * the text and a constructor taking a String makes the value again.
 */
public interface Convertable {
}
