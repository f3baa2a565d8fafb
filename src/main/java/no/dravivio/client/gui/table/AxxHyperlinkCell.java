/*
 * Shows a table cell's value as link text, with one component acting as both renderer and editor.
 * The table's cell enter, move and exit events feed hover(), which compares the mouse x with the
 * width of the rendered text to decide whether the pointer is on the link. It then sets the hover
 * state and the hand cursor and repaints the cell, and the renderer underlines the cell that
 * matches hoverRow and hoverCol. The editor side never returns an editing component; instead it
 * calls openLink when the cell is hovered or holds the anchor focus. The table field is captured
 * during rendering, so insideCell needs a render to have happened first.
 */
package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.EventObject;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableModel;

import no.dravivio.client.gui.AxxCellEvent;
import no.dravivio.client.gui.AxxHyperlink;
import no.dravivio.client.gui.GUIConstants;

/**
 * A table cell-editor and -renderer that looks like a hyperlink.
 */
public class AxxHyperlinkCell extends AxxHyperlink implements IAxxTableCellRenderer, IAxxTableCellEditor, IAxxCellListener {
  /**
   * Gates every hover effect; when false no underline is drawn and the cursor is reset on each
   * hover update.
   */
  protected boolean allowHover = true;
  /**
   * True only while the pointer is over the text part of cell hoverRow/hoverCol; it also makes a
   * single click start editing.
   */
  protected boolean hover = false;
  protected int hoverRow = -1;
  protected int hoverCol = -1;
  /**
   * Set on every render call and read by insideCell to find constraints and layout direction.
   */
  private AxxTable table;

  public AxxHyperlinkCell() {
    super("", null, false);
    
    setBorder(GUIConstants.NO_CELL_BORDER);
    // Opaque so the background chosen by setRendererColors fills the whole cell.
    setOpaque(true);
  }

  /**
   * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
   */
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {

    this.table = ((AxxTable)table);
    ((AxxTable)table).setRendererColors(this, row, isSelected);

    setText(value != null ? value.toString() : "");

    // Only the exact hovered cell is underlined; the highlight colour is skipped for selected rows
    // so the selection foreground stays.
    if (allowHover && hover && row == hoverRow && column == hoverCol) {
      setUnderlineOn(true);
      if (!isSelected) setForeground(getHighlightColor());
    } else {
      setUnderlineOn(false);
    }

    // The focus border is drawn only when the cell has focus, is selected and the table enables
    // cell focus.
    if (!hasFocus) {
      setBorder(GUIConstants.NO_CELL_BORDER);
    } else {
      if (isSelected) {
        if (((AxxTable)table).isShowCellFocus()) {
          setBorder(GUIConstants.FOCUS_CELL_BORDER);
        }
      }
    }

    return this;
  }

  /**
   * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
   */
  public Component getTableCellEditorComponent(JTable table,
                                               Object value,
                                               boolean isSelected,
                                               int row,
                                               int column) {

	// The anchor indices mark the keyboard focus cell, so starting an edit on that cell opens the
	// link even without mouse hover.
	int cellFocusRow = table.getSelectionModel().getAnchorSelectionIndex();
    int cellFocusCol = table.getColumnModel().getSelectionModel().getAnchorSelectionIndex();

    if (value != null && (hover || (row == cellFocusRow && column == cellFocusCol))) {
      openLink(table, value, row, column);
    }

    // Returning null means no editor component is shown; opening the link is the whole edit.
    return null;
  }

  /**
   * Hook for subclasses; this version only prints a marker to standard output.
   */
  protected void openLink(JTable table, Object value, int row, int column) {
    System.out.println("openLink");
  }

  public Object getCellEditorValue() {return null;}

  /**
   * With the pointer over the text a single click starts editing and so opens the link; otherwise
   * the click count required is one that ordinary clicks do not reach.
   */
  public int getClickCountToStart() {
    return hover ? 1 : 99;
  }

  /**
   * Finds the text the renderer would show by running the renderer on the model value. For an
   * AxxTableModel the model column is looked up by column name, because view and model column
   * order can differ.
   */
  protected void hover(AxxCellEvent e, boolean hover) {
    AxxTable table = (AxxTable)e.getSource();
    int row = e.getRow();
    int column = e.getColumn();
    String value = "";
    if(table.getModel() instanceof AxxTableModel) {
      AxxTableModel m = (AxxTableModel)table.getModel();
      String name = table.getColumnName(column);
      int modelcolumn = m.getColumnIndex(name);
      Object v = m.getValueAt(row, modelcolumn);
      AxxHyperlinkCell c = (AxxHyperlinkCell)getTableCellRendererComponent(table, v, false, false, row, modelcolumn);
      value = c.getText();
 	}
 	else {
      TableModel m = table.getModel();
      Object v = m.getValueAt(row, column);
      AxxHyperlinkCell c = (AxxHyperlinkCell)getTableCellRendererComponent(table, v, false, false, row, column);
      value = c.getText();
 	}

    hoverRow = row;
    hoverCol = column;

    // Example: cell x 100, text width 40, and an icon of 16 with a gap of 4 give width 160; a
    // mouse x of 165 with a left inset of 5 still counts as hovering.
    if (hover && allowHover && value != null) {
      Rectangle r = table.getCellRect(row, column, true);
      int x = e.getEvent().getX();
      int width = r.x +
                  SwingUtilities.computeStringWidth(getFontMetrics(getFont()),
                                                    value);

      Icon icon = getIcon();
      if (icon != null) width += + icon.getIconWidth() + getIconTextGap();

      if (x <= width + getInsets().left) {
        this.hover = true;
        table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
      else hover = false;
    }

    // Any non-hover outcome clears the flag and sets a null cursor, which makes the table inherit
    // its parent's cursor.
    if (!hover || !allowHover) {
      this.hover = false;
      table.setCursor(null);
    }

    // Only the affected cell is repainted so that its underline state is redrawn.
    Rectangle r = table.getCellRect(row, column, true);
    table.repaint(r);
  }

  /**
   * @see no.dravivio.client.gui.table.IAxxCellListener#cellEntered(no.dravivio.client.gui.AxxCellEvent)
   */
  public void cellEntered(AxxCellEvent e) {
    // Entering a cell goes through the same constraint check as moving inside it.
    insideCell(e);
  }

  /**
   * @see no.dravivio.client.gui.table.IAxxCellListener#cellExited(no.dravivio.client.gui.AxxCellEvent)
   */
  public void cellExited(AxxCellEvent e) {
    // Leaving a cell always ends the hover.
    hover(e, false);
  }

  /**
   * @see no.dravivio.client.gui.table.IAxxCellListener#insideCell(no.dravivio.client.gui.AxxCellEvent)
   */
  public void insideCell(AxxCellEvent e) {
    // The link is active by default; a matching property constraint can turn it off.
    boolean inside = true;
    Map c = null;
    // An AxxTableModel supplies constraints per row; other models use the table-wide constraints.
    if (table.getModel() instanceof AxxTableModel) {
      c = ((AxxTableModel)table.getModel()).getConstraints(Integer.valueOf(e.getRow()));
    } else {
      c = table.getConstraints();
    }

    Object id = null;
    // direction 1: attributes are laid out as rows
    if (table.getDirection() == AxxTable.VERTICAL) {
      // In vertical layout the attribute is identified by the row id, which requires an
      // AxxAttributeTableModel.
      id = ((AxxAttributeTableModel)table.getModel()).getRowId(e.getRow());
    }
    else {
      id = table.getColumnName(e.getColumn());
    }
    if (id != null && c != null) {
      PropertyConstraint pc = (PropertyConstraint)c.get(id);
      // A disabled or read-only property suppresses hover; a missing constraint leaves the link
      // active.
      if (pc != null) inside = pc.isEnabled() && pc.isEditable();
    }

    hover(e, inside);
  }

  /**
   * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
   */
  public boolean isCellEditable(EventObject event) {
    // Every event may start editing; getClickCountToStart decides how many clicks that takes.
    return true;
  }

  /**
   * @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject)
   */
  public boolean shouldSelectCell(EventObject event) {
    return true;
  }

  /**
   * @see javax.swing.CellEditor#stopCellEditing()
   */
  public boolean stopCellEditing() {
    // Reports that editing was not stopped; the editor holds no value to commit.
    return false;
  }

  /**
   * @see javax.swing.CellEditor#cancelCellEditing()
   */
  public void cancelCellEditing() {
  }

  /**
   * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
   */
  public void addCellEditorListener(CellEditorListener listener) {
  }

  /**
   * @see javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
   */
  public void removeCellEditorListener(CellEditorListener listener) {
  }

  /**
   * @see no.dravivio.client.gui.table.IAxxTableCellRenderer#paintTooltip(java.awt.Graphics)
   */
  public void paintTooltip(Graphics g) {
    // The tooltip is painted exactly like the rendered cell.
    paint(g);
  }
}
