package no.dravivio.client.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Colours, insets and borders shared by the cell renderers and editors.
 */
public class GUIConstants {

    /** Foreground of values the user has edited but not saved. */
    public static final Color EDIT_COLOR = Color.blue;

    /** Insets of a cell's content; the left inset is the text indent. */
    public static final Insets INSETS = new Insets(1, 3, 1, 1);

    /** Insets of the items of a combo box in a form. */
    public static final Insets FORM_COMBO_INSETS = new Insets(0, 2, 0, 0);

    /**
     * Line colour shared by both focus borders.
     */
    private static final Color FOCUS_COLOR = new Color(99, 130, 191);

    /** Border of a cell without focus; it takes the same room as the focus border. */
    public static final Border NO_CELL_BORDER = BorderFactory.createEmptyBorder(
            INSETS.top, INSETS.left, INSETS.bottom, INSETS.right);

    /** Border of the cell with focus. */
    public static final Border FOCUS_CELL_BORDER = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(FOCUS_COLOR),
            BorderFactory.createEmptyBorder(0, INSETS.left - 1, 0, 0));

    /**
     * One pixel on each side, the width of the focus line, so the content does not shift when the
     * focus moves.
     */
    public static final Border NO_CELL_BORDER_NO_INDENT = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    /**
     * The focus line alone, taking the same one pixel on each side as NO_CELL_BORDER_NO_INDENT.
     */
    public static final Border FOCUS_CELL_BORDER_NO_INDENT = BorderFactory.createLineBorder(FOCUS_COLOR);

    /** Dotted stroke drawn around a value being edited. */
    public static final Stroke EDITBORDER_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 1.0f, new float[] {1.0f, 2.0f}, 0.0f);
}
