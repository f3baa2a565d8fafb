package no.dravivio.client.gui.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import no.dravivio.common.Env;

/**
 * Helpers for tables: the values of the selected rows, and the settings of a table (order,
 * width and visibility of the columns, sort column) as an Env.
 */
public class TableHelper {

    /** List of the column settings, in column order */
    public static final String COLUMNS = "columns";
    public static final String NAME = "name";
    public static final String WIDTH = "width";
    public static final String VISIBLE = "visible";
    public static final String SORT_COLUMN = "sortColumn";
    public static final String SORT_ASCENDING = "sortAscending";

    /**
     * @return the values of the column in the selected rows, as longs; rows without a number
     * there are left out
     */
    public static long[] getSelectedLongValues(String column, JTable table) {
        return getSelectedLongValues(column, table, null, null);
    }

    /**
     * @return the values of the column in the selected rows whose value in filterColumn equals
     * filterValue, as longs; rows without a number there are left out
     */
    public static long[] getSelectedLongValues(String column, JTable table, String filterColumn, Object filterValue) {
        int[] rows = table.getSelectedRows();
        long[] values = new long[rows.length];
        int num = 0;
        for (int i = 0; i < rows.length; i++) {
            if (filterColumn != null && !filterValue.equals(getValue(table, rows[i], filterColumn))) {
                continue;
            }
            Object value = getValue(table, rows[i], column);
            try {
                if (value instanceof Number) {
                    values[num++] = ((Number) value).longValue();
                } else if (value != null) {
                    values[num++] = Long.parseLong(value.toString().trim());
                }
            } catch (NumberFormatException e) {
                // no number: left out
            }
        }
        long[] result = new long[num];
        System.arraycopy(values, 0, result, 0, num);
        return result;
    }

    /**
     * The value of a row in a column, hidden columns of an AxxTableModel included.
     */
    private static Object getValue(JTable table, int row, String column) {
        TableModel model = table.getModel();
        if (model instanceof AxxTableModel) {
            Map m = ((AxxTableModel) model).getRow(row);
            return m != null ? m.get(column) : null;
        }
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (column.equals(model.getColumnName(i))) {
                return model.getValueAt(row, i);
            }
        }
        return null;
    }

    /**
     * @return the settings of the table: its columns (hidden ones too) in order with width and
     * visibility, and the sort column
     */
    public static Env getTableSettings(AxxTable table) {
        Env settings = new Env();
        List<Env> list = new ArrayList<Env>();
        TableColumnModel cm = table.getColumnModel();
        if (cm instanceof AxxTableColumnModel) {
            Object[] infos = ((AxxTableColumnModel) cm).getColumnInfo();
            for (int i = 0; i < infos.length; i++) {
                AxxTableColumnModel.ColumnInfo ci = (AxxTableColumnModel.ColumnInfo) infos[i];
                list.add(createColumn(ci.name, ci.column.getWidth(), ci.visible));
            }
        } else {
            for (int i = 0; i < cm.getColumnCount(); i++) {
                TableColumn col = cm.getColumn(i);
                list.add(createColumn(String.valueOf(col.getIdentifier()), col.getWidth(), true));
            }
        }
        settings.set(COLUMNS, list);
        if (table.getSortColumn() != null) {
            settings.set(SORT_COLUMN, table.getSortColumn());
            settings.set(SORT_ASCENDING, Boolean.valueOf(table.isSortAscending()));
        }
        return settings;
    }

    /**
     * @param width the width, or -1 to keep the width the column has
     */
    static Env createColumn(String name, int width, boolean visible) {
        Env column = new Env();
        column.set(NAME, name);
        if (width >= 0) {
            column.set(WIDTH, new Integer(width));
        }
        column.set(VISIBLE, Boolean.valueOf(visible));
        return column;
    }

    /**
     * Applies settings made by getTableSettings: the listed columns are shown or hidden, get
     * their width and come first in the listed order; columns of the table not listed are left
     * as they are. Columns the table does not have are skipped.
     */
    public static void setTableSettings(AxxTable table, Env settings) {
        TableColumnModel cm = table.getColumnModel();
        List list = settings.getList(COLUMNS);
        if (list != null) {
            int pos = 0;
            for (int i = 0; i < list.size(); i++) {
                if (!(list.get(i) instanceof Env)) {
                    continue;
                }
                Env column = (Env) list.get(i);
                String name = column.getString(NAME);
                boolean visible = column.getBoolean(VISIBLE, true);
                if (cm instanceof AxxTableColumnModel) {
                    AxxTableColumnModel acm = (AxxTableColumnModel) cm;
                    if (acm.getColumnInfo(name) == null) {
                        continue;
                    }
                    acm.setVisible(name, visible, false);
                } 
                if (!visible) {
                    continue;
                }
                int index = getColumnIndex(cm, name);
                if (index < 0) {
                    continue;
                }
                TableColumn col = cm.getColumn(index);
                int width = column.getInt(WIDTH, -1);
                if (width > 0) {
                    col.setPreferredWidth(width);
                    col.setWidth(width);
                }
                if (index != pos) {
                    cm.moveColumn(index, pos);
                }
                pos++;
            }
        }
        String sortColumn = settings.getString(SORT_COLUMN);
        if (sortColumn != null && sortColumn.length() > 0) {
            table.setSortColumn(sortColumn, settings.getBoolean(SORT_ASCENDING, true));
        }
    }

    private static int getColumnIndex(TableColumnModel cm, String name) {
        for (int i = 0; i < cm.getColumnCount(); i++) {
            if (name.equals(String.valueOf(cm.getColumn(i).getIdentifier()))) {
                return i;
            }
        }
        return -1;
    }
}
