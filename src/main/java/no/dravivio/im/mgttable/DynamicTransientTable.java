package no.dravivio.im.mgttable;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.im.mgttable.loader.Loaders;
import no.dravivio.im.mgttable.loader.TransientTableDataLoader;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

import org.apache.commons.collections.Closure;

/**
 * A table whose rows are made on each load by the {@link TransientTableDataLoader} of its loader
 * type, and dropped on clean up. Columns read the row attribute of their name.
 */
public class DynamicTransientTable extends Table {

    private final String loaderType;
    private final List<String> names = new ArrayList<String>();
    private final List<String> attrs = new ArrayList<String>();
    private final List<String> types = new ArrayList<String>();
    private final List<AttributeList> rowList = new ArrayList<AttributeList>();

    public DynamicTransientTable(String name, String loaderType) {
        super(name);
        this.loaderType = loaderType;
    }

    /**
     * paths, function and params are not used here. A null attr makes the column read the
     * attribute of its own name.
     */
    public void addColumn(String name, String attr, String[] paths, String function, String[] params, String type) {
        names.add(name);
        attrs.add(attr == null ? name : attr);
        types.add(type);
    }

    /**
     * Loads the rows of the source object; the loader's closure, if any, is run on each row.
     */
    public void load(MOID source) {
        // Earlier rows are dropped first, so a failed load leaves the table empty or partly
        // filled.
        rowList.clear();
        TransientTableDataLoader loader = Loaders.getLoader(loaderType, source);
        Closure closure = loader.getClosure(loaderType, this);
        AxxIterator it = loader.load(attrs.toArray(new String[attrs.size()]));
        try {
            while (it.hasNext()) {
                Object[] objs = it.next_n(it.getPreferredBatchSize());
                for (int i = 0; i < objs.length; i++) {
                    // The closure runs before the row is stored, so its changes are what the table
                    // shows. Every row must be an AttributeList.
                    if (closure != null) {
                        closure.execute(objs[i]);
                    }
                    rowList.add((AttributeList) objs[i]);
                }
            }
        } finally {
            // The iterator is always closed, even if a closure or cast fails.
            it.close();
        }
    }

    public void cleanUp() {
        rowList.clear();
    }

    public String getName(int col) {
        return names.get(col);
    }

    /**
     * @return the configured type, else the loader's type of the column
     */
    public String getType(int col) {
        String type = types.get(col);
        // A configured type takes precedence over the loader's type.
        return type != null ? type : Loaders.getColumnType(loaderType, attrs.get(col));
    }

    public Object getValue(int row, int col) {
        // A row or column out of range throws IndexOutOfBoundsException.
        return rowList.get(row).getValue(attrs.get(col));
    }

    public int columns() {
        return names.size();
    }

    public int rows() {
        return rowList.size();
    }
}
