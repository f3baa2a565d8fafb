/*
 * Splits a dotted command id into segments so that each level of the command hierarchy can consume
 * its own part with removeFirst. For example, "app.save" becomes ["app", "save"], and toString
 * joins the segments again with dots. StringTokenizer skips empty tokens, so "a..b" yields two
 * segments and prints as "a.b".
 */
package no.dravivio.client.gui.action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class CommandID {
    private static String separator = ".";

    private ArrayList id = new ArrayList();

    public CommandID(String idString) {
        add(idString);
    }

    public CommandID(CommandID idValue) {

    }

    /**
     * Appends to any segments already present instead of replacing them.
     */
    public void add(String idString) {
        StringTokenizer st = new StringTokenizer(idString, separator);
        while (st.hasMoreTokens()) {
            String i = st.nextToken();
            id.add(i);
        }
    }

    public Iterator elements() {
        return id.iterator();
    }

    public String get(int idx) {
        return (String)id.get(idx);
    }

    public int size() {
        return id.size();
    }

    public void remove(int idx) {
        id.remove(idx);
    }

    /**
     * Returns null on an empty id, which the stores then treat as an unknown name.
     */
    public String removeFirst() {
        if (id.size() > 0) {
            return (String)id.remove(0);
        } else {
            return null;
        }
    }

    public String toString() {
        if (id != null && id.size() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append((String)id.get(0));
            for (int i = 1; i < id.size(); i++) {
                sb.append(separator);
                sb.append((String)id.get(i));
            }
            return sb.toString();
        }
        return "";
    }
}
