// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.loox.jloox.LxComponent;
import com.loox.jloox.LxLayoutManager;

/**
 * Places components in a table of equal cells: method 0 rows of the square root of their number,
 * 1 columns of it, 2 as many per row as the width holds. Order 0 keeps the order they were added
 * in, 1 sorts them by name.
 */
public class LxTableLayout extends LxLayoutManager {

    private static final double SPACING = 20;

    private int method;
    private int order;

    public void setMethod(int method) {
        this.method = method;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int run() {
        List<LxComponent> comps = new ArrayList<LxComponent>(components);
        if (order == 1)
            Collections.sort(comps, BY_NAME);
        double cellW = 0, cellH = 0;
        for (LxComponent c : comps) {
            cellW = Math.max(cellW, c.getWidth() + SPACING);
            cellH = Math.max(cellH, c.getHeight() + SPACING);
        }
        int n = comps.size();
        int perRow = method == 2 ? Math.max(1, (int) (getWidth() / Math.max(cellW, 1)))
                : (int) Math.ceil(Math.sqrt(n));
        for (int i = 0; i < n; i++) {
            int row = method == 1 ? i % Math.max(perRow, 1) : i / Math.max(perRow, 1);
            int col = method == 1 ? i / Math.max(perRow, 1) : i % Math.max(perRow, 1);
            LxComponent c = comps.get(i);
            c.setLocation(getX() + col * cellW + (cellW - c.getWidth()) / 2, getY() + row * cellH + (cellH - c.getHeight()) / 2);
        }
        return n;
    }

    static final Comparator<LxComponent> BY_NAME = new Comparator<LxComponent>() {
        public int compare(LxComponent a, LxComponent b) {
            return String.valueOf(a.getName()).compareTo(String.valueOf(b.getName()));
        }
    };
}
