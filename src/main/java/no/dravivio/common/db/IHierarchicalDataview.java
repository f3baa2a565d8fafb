package no.dravivio.common.db;

/**
 * A dataview whose resources are ordered in directories, with ids as paths.
 */
public interface IHierarchicalDataview extends IDataview {
}
