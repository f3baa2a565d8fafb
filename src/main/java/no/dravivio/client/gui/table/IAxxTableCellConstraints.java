package no.dravivio.client.gui.table;

import no.dravivio.common.Env;

/**
 * Cell renderer or editor that takes the property constraints and configuration of the cell.
 */
public interface IAxxTableCellConstraints {

    /**
     * CustomRenderer calls this before every paint, with null for cells without constraint.
     */
    public void setRendererConstraints(PropertyConstraint constraints);

    public void setEditorConstraints(PropertyConstraint constraints);

    public void setConfig(Env config);
}
