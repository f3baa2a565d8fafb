/*
 * Replaces the viewport's layout so that each layout pass sizes the view from the current extent
 * and keeps the scroll position inside the resized view.
 */
package no.dravivio.client.gui.wfwizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;

import javax.swing.JViewport;
import javax.swing.ViewportLayout;

/**
 * Viewport that scrolls vertically only: the view always gets the width of the viewport, and at
 * least its height.
 */
public class VerticalViewport extends JViewport {

    protected LayoutManager createLayoutManager() {
        return new ViewportLayout() {
            public void layoutContainer(Container parent) {
                Component view = getView();
                if (view == null) {
                    return;
                }
                Dimension extent = getExtentSize();
                int height = Math.max(view.getPreferredSize().height, extent.height);
                setViewSize(new Dimension(extent.width, height));
                Point p = getViewPosition();
                p.x = 0;
                // Clamps the offset so the visible area stays on the view. With a view height of
                // 300 and an extent of 200, a y of 150 becomes 100 and a negative y becomes 0. x
                // is reset because the view is never wider than the extent.
                p.y = Math.max(0, Math.min(p.y, height - extent.height));
                setViewPosition(p);
            }
        };
    }
}
