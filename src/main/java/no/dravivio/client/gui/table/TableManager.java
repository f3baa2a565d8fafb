package no.dravivio.client.gui.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.Env;

/**
 * Keeps the settings of the tables of the client (see TableHelper) by table id, in the user
 * configuration Tables.xml. The settings are read at start-up and stored when a table stores
 * its settings.
 */
public class TableManager {

    private static final String CONFIG_FILE = "Tables.xml";
    private static final String TABLES = "tables";
    private static final String ID = "id";

    private static TableManager instance;

    private Map<String, Env> settings = new HashMap<String, Env>();

    public static synchronized TableManager getInstance() {
        if (instance == null) {
            instance = new TableManager();
        }
        return instance;
    }

    /**
     * Reads the settings of all tables from the user configuration.
     */
    public synchronized void readConfig() {
        Env config = UserMgtUtil.getInstance().getUserConfig(CONFIG_FILE, new Env());
        settings.clear();
        List list = config.getList(TABLES);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof Env) {
                    Env table = (Env) list.get(i);
                    settings.put(table.getString(ID), table);
                }
            }
        }
    }

    /**
     * @return the settings of the table, or null if none are kept
     */
    public synchronized Env getConfig(String id) {
        return settings.get(id);
    }

    /**
     * Applies the settings of the table. Without kept settings (or with useStored false) and with
     * a column list, the listed columns are shown in that order and the other columns hidden.
     *
     * @param id the id of the table
     * @param columns the default columns, or null
     * @param useStored whether kept settings are applied
     */
    public void readTableSettings(String id, List<String> columns, final AxxTable table, boolean useStored) {
        Env config = useStored ? getConfig(id) : null;
        if (config == null && columns != null) {
            config = new Env();
            List<Env> list = new ArrayList<Env>();
            for (int i = 0; i < columns.size(); i++) {
                list.add(TableHelper.createColumn(columns.get(i), -1, true));
            }
            TableModel model = table.getModel();
            for (int i = 0; i < model.getColumnCount(); i++) {
                String name = model.getColumnName(i);
                if (name != null && !columns.contains(name)) {
                    list.add(TableHelper.createColumn(name, -1, false));
                }
            }
            config.set(TableHelper.COLUMNS, list);
        }
        if (config != null) {
            TableHelper.setTableSettings(table, config);
            final TableModel model = table.getModel();
            if (model.getColumnCount() == 0) {
                // The model gets its columns with its data, maybe on another thread (as the
                // notification list's or the Viewer's children table). Listeners are told newest
                // first, so the table is listed again after this one: it has made the columns on
                // that thread before the settings are handed to the event thread
                final Env settings = config;
                model.addTableModelListener(new TableModelListener() {
                    public void tableChanged(TableModelEvent e) {
                        if (model.getColumnCount() > 0) {
                            model.removeTableModelListener(this);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    if (table.getModel() == model) {
                                        TableHelper.setTableSettings(table, settings);
                                    }
                                }
                            });
                        }
                    }
                });
                model.removeTableModelListener(table);
                model.addTableModelListener(table);
            }
        }
    }

    /**
     * Keeps the current settings of the table, if its model has columns.
     *
     * @param save whether the settings of all tables are written to the user configuration now
     */
    public void storeTableSettings(String id, AxxTable table, boolean save) {
        if (table.getModel().getColumnCount() == 0) {
            // no columns yet, as before a model's data comes: the kept settings stay
            return;
        }
        Env config = TableHelper.getTableSettings(table);
        config.set(ID, id);
        synchronized (this) {
            settings.put(id, config);
        }
        if (save) {
            save();
        }
    }

    private synchronized void save() {
        Env config = new Env();
        config.set(TABLES, new ArrayList<Env>(settings.values()));
        UserMgtUtil.getInstance().setUserConfig(CONFIG_FILE, config);
    }
}
