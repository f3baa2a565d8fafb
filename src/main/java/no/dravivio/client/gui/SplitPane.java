package no.dravivio.client.gui;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Split pane that applies a proportional divider location set before it has a size as soon as
 * it is laid out.
 */
public class SplitPane extends JSplitPane {

    /**
     * -1 means no location is pending. Proportional locations are never negative.
     */
    private double pendingLocation = -1;

    /**
     * True only while super.doLayout runs. setDividerLocation(int) uses it to tell moves made by
     * the layout from other calls.
     */
    private boolean layingOut;

    public SplitPane(int orientation) {
        super(orientation);
        setContinuousLayout(true);
    }

    public SplitPane(int orientation, Component left, Component right) {
        super(orientation, true, left, right);
    }

    /**
     * With attach opposite the divider keeps its distance to the right or bottom edge when the
     * pane is resized, instead of to the left or top edge.
     */
    public void setAttachOpposite(boolean opposite) {
        setResizeWeight(opposite ? 1.0 : 0.0);
    }

    public void setDividerLocation(double location) {
        // Without a size the proportional location cannot be worked out, so it is kept until
        // doLayout finds a size.
        int size = getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight();
        if (size <= 0) {
            pendingLocation = location;
        } else {
            pendingLocation = -1;
            super.setDividerLocation(location);
        }
    }

    /**
     * While a side is hidden the layout moves the divider to that side's edge; that move is not
     * kept, so the side gets its place back when it is shown and the location stays the user's.
     */
    public void setDividerLocation(int location) {
        pendingLocation = -1;
        Component left = getLeftComponent();
        Component right = getRightComponent();
        // Outside layout the location is always taken. During layout it is taken only while both
        // sides that are present are visible.
        if (!layingOut || (left == null || left.isVisible()) && (right == null || right.isVisible())) {
            super.setDividerLocation(location);
        }
    }

    public void doLayout() {
        // Applied before the layout, so this layout pass already uses the new location.
        if (pendingLocation >= 0 && (getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight()) > 0) {
            double location = pendingLocation;
            pendingLocation = -1;
            super.setDividerLocation(location);
        }
        layingOut = true;
        // The finally block resets the flag even if the layout throws, so later calls are not
        // taken for layout moves.
        try {
            super.doLayout();
        } finally {
            layingOut = false;
        }
    }
}
