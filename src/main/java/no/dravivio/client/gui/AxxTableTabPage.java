package no.dravivio.client.gui;

import javax.swing.Icon;
import javax.swing.table.TableModel;

import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.TableManager;

/**
 * A tab showing its own table model in a shared table; the column settings of the tab are kept
 * under its configuration name.
 */
public class AxxTableTabPage extends AxxSimpleTabPage {

    /**
     * Key the column settings are stored and read under; tabs with the same key share settings.
     */
    private String configName;
    private TableModel model;

    public AxxTableTabPage(Icon icon, String name, String configName, TableModel model) {
        super(icon, name);
        this.configName = configName;
        this.model = model;
    }

    /**
     * The table model of the tab.
     */
    public Object getUserData() {
        return model;
    }

    /**
     * Keeps the column settings of the table for this tab.
     */
    public void storeColumns(AxxTable table) {
        TableManager.getInstance().storeTableSettings(configName, table, true);
    }

    /**
     * Shows the model of this tab in the table, with the column settings of the tab.
     */
    public void updateTable(AxxTable table) {
        table.setModel(model);
        // Read after setModel so the settings act on the columns of this model, not on those of
        // the tab shown before.
        TableManager.getInstance().readTableSettings(configName, null, table, true);
    }
}
