package no.dravivio.client.gui.filter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.val.AxxEnum;

/**
 * Filters the rows of a table model on the values of a filter window.
 */
public class TableFilter {

    /**
     * Returns a model with the columns and constraints of the model and copies of the rows that
     * match the filter. A row matches when, for every field with a filter value, its value shows
     * as the filter value (case not counting, '*' matching any text); a list of filter values
     * matches any of its values. Fields without filter value do not filter.
     */
    public static AxxTableModel getFilteredModel(AxxTableModel model, Map filter) {
        AxxTableModel filtered = new AxxTableModel();
        // Columns are added in source order, so the column indexes of both models agree.
        for (int i = 0; i < model.getColumnCount(); i++) {
            filtered.addColumn(model.getColumnName(i));
        }
        filtered.setConstraints(model.getConstraints());
        int num = model.getRowCount();
        for (int i = 0; i < num; i++) {
            Map row = model.getRow(i);
            if (matches(row, filter)) {
                filtered.add(new OrderedMap(row));
            }
        }
        return filtered;
    }

    private static boolean matches(Map row, Map filter) {
        // A null filter keeps every row.
        if (filter == null) {
            return true;
        }
        Iterator iter = filter.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            Object value = filter.get(key);
            if (value instanceof List) {
                List list = (List) value;
                // An empty list matches every row; otherwise at least one entry must match.
                boolean any = list.isEmpty();
                for (int i = 0; i < list.size() && !any; i++) {
                    any = matches(row.get(key), list.get(i));
                }
                if (!any) {
                    return false;
                }
            } else if (value != null && value.toString().length() > 0 && !matches(row.get(key), value)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(Object rowValue, Object filterValue) {
        if (rowValue == null) {
            // A missing or null row value never matches, not even "*".
            return false;
        }
        // Enums are compared by label on both sides.
        String text = rowValue instanceof AxxEnum ? ((AxxEnum) rowValue).getLabel() : rowValue.toString();
        String pattern = filterValue instanceof AxxEnum ? ((AxxEnum) filterValue).getLabel() : filterValue.toString();
        if (pattern.indexOf('*') < 0) {
            // Without '*' the whole text must be equal, ignoring case: "abc" does not match
            // "abcd".
            return text.equalsIgnoreCase(pattern);
        }
        // Limit -1 keeps empty ends, so "ab*" gives "ab" and "" and the pattern ends in ".*".
        String[] parts = pattern.split("\\*", -1);
        StringBuffer regex = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) regex.append(".*");
            // Each part is quoted, so '.', '?' and other regex signs in the value match
            // themselves.
            regex.append(Pattern.quote(parts[i]));
        }
        // DOTALL lets '*' span line breaks; matches() needs the whole text, so "a*" matches "abc"
        // but not "xabc".
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
    }
}
