package no.dravivio.client.gui.filter;

import javax.swing.JComponent;

import no.dravivio.common.Env;

/**
 * The part of a filter window offering the possible values of the selected field; a value the
 * user picks is added to the field with TableFilterPanel.addValue.
 */
public interface IPossibleValueUI {

    /**
     * Sets the UI up for a field. The config holds at least "rowId", the field name, and may
     * hold "table", the table being filtered.
     */
    public void init(Env config);

    /**
     * @return the component of the UI, adding picked values to the page
     */
    public JComponent getComponent(TableFilterPanel page);
}
