package no.dravivio.im.common.struct;

/**
 * AUG4 marker interface.
 *
 */
public interface AUG4Point extends StructurePoint {
}
