package no.dravivio.mgt.notification.filter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.expr.Expression;
import no.dravivio.common.javacc.ParseException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;

/**
 * Matches notifications against a filter expression such as
 * <code>Severity &gt;= 'Major' AND NE_Rid='ne1'</code>. The variables are the notification's
 * fields; a MOID field X is also given as X_Class, X_Oid and X_Rid, as the logs store it. An
 * empty filter matches every notification.
 */
public class NotExprFilter implements NotificationFilter {

    static final long serialVersionUID = 6815026478261709383L;

    /**
     * Changes together with expression in setFilter: either "" with a null expression, or the
     * parsed text with its expression.
     */
    private String filter = "";

    private Expression expression = null;

    public NotExprFilter() {
    }

    public NotExprFilter(String filter) throws ParseException {
        setFilter(filter);
    }

    public String getFilter() {
        return filter;
    }

    /**
     * Parses and sets the filter; null or blank clears it.
     */
    public void setFilter(String filter) throws ParseException {
        if (filter == null || filter.trim().length() == 0) {
            this.expression = null;
            this.filter = "";
        } else {
            // Parsing comes first, so a ParseException leaves the previous filter and expression
            // in place.
            this.expression = Expression.create(filter);
            this.filter = filter;
        }
    }

    public boolean match(Notification notification) {
        if (expression == null) {
            return true;
        }
        Map<String, Object> vars = new HashMap<String, Object>();
        // Every entry becomes a variable under its own key. A MOID under NE also gives NE_Class,
        // NE_Oid and NE_Rid.
        for (Iterator iter = notification.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            vars.put(key, value);
            if (value instanceof MOID) {
                MOID moid = (MOID) value;
                vars.put(key + "_Class", moid.getClassname());
                // A missing object or resource id still sets the variable, to null.
                vars.put(key + "_Oid", (moid.getObjectId() == null) ? null : moid.getObjectId().getId());
                vars.put(key + "_Rid", (moid.getResourceId() == null) ? null : moid.getResourceId().getId());
            }
        }
        // Only Boolean TRUE matches; false, null or any other result does not.
        return Boolean.TRUE.equals(expression.evaluate(vars));
    }

    public String toString() {
        return filter;
    }
}
