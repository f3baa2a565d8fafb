package no.dravivio.im.common.xc;

/**
 * Attribute names and codes shared by cross connect handlers.
 */
public interface XcConstants {
}
