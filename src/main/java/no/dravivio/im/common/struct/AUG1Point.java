package no.dravivio.im.common.struct;

/**
 * AUG1 structure point marker interface.
 *
 */
public interface AUG1Point extends StructurePoint {
}
