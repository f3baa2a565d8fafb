package no.dravivio.client.gui.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.filter.FilterRowListener;
import no.dravivio.client.gui.filter.FilterWindow;
import no.dravivio.common.Env;
import no.dravivio.common.ICallback;
import no.dravivio.common.OrderedMap;
import no.dravivio.im.common.ExprFilter;

/**
 * Dialog editing an expression filter of notifications (as kept by ExprFilter: a list of values
 * and operators per field). The fields are those configured for the notification type in
 * filtergui.typeMap. The callback gets the filter values when they are applied, and null when
 * the dialog is cancelled.
 */
public class ExprFilterWindow extends FilterWindow implements FilterRowListener {

    private ICallback callback;

    /**
     * @param type the notification type whose fields are filtered
     * @param callback told of the applied values, or of null on cancel
     */
    public ExprFilterWindow(String title, DesktopWindow parent, boolean modal, int type, ICallback callback) {
        super(title, parent, modal);
        this.callback = callback;
        setShowExpression(true);
        setAdvancedQuery(true);
        addFilterRowListener(this);
        // Goes through the merging setValues below, so the expression of the empty fields is shown
        // from the start.
        setValues(getFields(type));
    }

    /**
     * An empty value list for each field configured for the notification type.
     */
    private Map getFields(int type) {
        OrderedMap fields = new OrderedMap();
        List list = Env.getInstance().getList("filtergui.typeMap");
        if (list == null) {
            log.error("Missing typeMap for filter UI");
            return fields;
        }
        for (int i = 0; i < list.size(); i++) {
            Env env = (Env) list.get(i);
            // Entries with an "ne" setting or without fields are skipped; several matching entries
            // add their fields in turn.
            if (env.getInt("id", -1) == type && env.getString("ne") == null && env.getString("fields") != null) {
                // Field names are comma separated and trimmed, so "a, b" gives fields a and b.
                StringTokenizer st = new StringTokenizer(env.getString("fields"), ",");
                while (st.hasMoreTokens()) {
                    fields.put(st.nextToken().trim(), new ArrayList());
                }
            }
        }
        return fields;
    }

    /**
     * Shows the values of a filter; fields of the filter that the dialog has not yet are added.
     */
    public void setValues(Map values) {
        // Fields already shown keep their values unless the filter has them; filterType and
        // expression are no fields and stay out.
        OrderedMap merged = new OrderedMap(getValues());
        Iterator iter = values.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            if (!"filterType".equals(key) && !"expression".equals(key)) {
                merged.put(key, values.get(key));
            }
        }
        super.setValues(merged, false);
        // Built from the values just set, so the expression matches the rows shown.
        setExpression(getExpression(), merged);
    }

    /**
     * @return the filter expression of the values
     */
    public String getExpression() {
        return new ExprFilter(getValues()).getExprString();
    }

    public void rowSelected(String rowId) {
    }

    public void rowEdited(String rowId) {
        // Every edited row rebuilds the whole expression from all values.
        setExpression(getExpression(), getValues());
    }

    public boolean apply() {
        if (callback != null) {
            // Called before the window's own apply, with the values as they stand.
            callback.call(getValues());
        }
        return super.apply();
    }

    public void cancel() {
        if (callback != null) {
            callback.call(null);
        }
        super.cancel();
    }
}
