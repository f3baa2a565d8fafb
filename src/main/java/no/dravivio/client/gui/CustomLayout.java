package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A custom <code>FlowLayout</code> that can follow the width
 * of the parent component.
 * 
 */
class CustomLayout extends FlowLayout {

    /**
     * Constructs a new <code>FlowLayout</code> with a leading
     * alignment and a default 5 pixel horizontal and vertical gap.
     */
    public CustomLayout() {
        super(FlowLayout.LEADING);
    }

    /**
     * Returns the preferred dimensions for this layout given the
     * <i>visible</i> components in the specified target container.
     * 
     * @param target
     *            The component which needs to be laid out
     * 
     * @return The preferred dimensions to lay out the subcomponents of
     *         the specified container.
     * 
     * @see Container
     * @see java.awt.Container#getPreferredSize()
     */
    public Dimension preferredLayoutSize(Container target) {
        Dimension dim;
        synchronized (target.getTreeLock()) {
            int hgap = getHgap();
            int vgap = getVgap();
            dim = new Dimension(0, 0);
            int nmembers = target.getComponentCount();
            boolean firstVisibleComponent = true;
            // Wrapping uses the current width, so before first layout the width is 0 and every
            // item wraps.
            int maxWidth = target.getWidth();

            for (int i = 0; i < nmembers; i++) {
                Component m = target.getComponent(i);
                if (m.isVisible()) {
                    Dimension d = m.getPreferredSize();
                    dim.height = Math.max(dim.height, d.height);

                    if (firstVisibleComponent) {
                        firstVisibleComponent = false;
                    } else {
                        dim.width += hgap;
                    }
                    // An item that does not fit adds its height as a new row and starts that
                    // row's width with its own width.
                    if (dim.width + d.width < maxWidth) {
                        dim.width += d.width;
                    } else {
                        dim.height += d.height;
                        dim.width = d.width;
                    }
                }
            }
            Insets insets = target.getInsets();
            // The reported width is always the container width plus insets and gaps, so the layout
            // follows the parent width instead of growing sideways.
            dim.width = maxWidth + insets.left + insets.right + hgap * 2;
            dim.height += insets.top + insets.bottom + vgap * 2;
        }
        return dim;
    }
}
