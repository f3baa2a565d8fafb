package no.dravivio.im.common.struct;

/**
 * Port marker interface.
 *
 */
public interface PortPoint extends StructurePoint {

}
