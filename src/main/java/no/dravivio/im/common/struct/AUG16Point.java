package no.dravivio.im.common.struct;

/**
 * AUG16 marker interface.
 *
 */
public interface AUG16Point extends StructurePoint {
}
