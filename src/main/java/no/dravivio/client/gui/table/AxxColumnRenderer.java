/*
 * Renders the header cells of an AxxTable and turns mouse actions on the header into sorting,
 * column hiding and auto-fit. The constructor captures the header's default renderer. Each header
 * cell is drawn by that renderer, and this class then swaps in a constraint's user label, adds a
 * sort arrow, sets or clears a header tooltip and bolds editable simple properties. A left press
 * in a cell's interior arms that column and the following release sets or flips the sort state,
 * while any drag disarms it. A right click shows the column model's show/hide popup, and a double
 * click near a column edge sizes a column to its widest content.
 */
package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.ISortable;
import no.dravivio.common.Logger;
import no.dravivio.common.resource.ResourceService;

public class AxxColumnRenderer implements TableCellRenderer {
  private static final long serialVersionUID = 7074757820497380373L;
  private static final Icon UP = ResourceService.getInstance().getImage("tiny/Sort_up.gif");
  private static final Icon DOWN = ResourceService.getInstance().getImage("tiny/Sort_down.gif");
  /**
   * Pixel width at each side of a header cell that counts as the resize handle; with a column 100
   * wide, presses at x 0..5 or 95..100 are edge presses and do not arm sorting.
   */
  private static final int RESIZE_GAP = 5;

  /**
   * When false, header clicks never reach the ISortable model and no sort arrows are drawn; it
   * starts off until setAllowSorting(true).
   */
  private boolean sorting = false;
  /**
   * Model index (not view index) of the sorted column, or -1 for none; both the release handler
   * and the renderer compare against getModelIndex().
   */
  private int sortColumn = -1;
  private boolean ascending = true;
  private AxxTable table;
  private boolean allowHideColumn = true;
  /**
   * Maps header values to PropertyConstraint objects; when null, labels are not replaced, no short
   * label is tried and nothing is bolded.
   */
  private Map constraints;
  private Font plain, bold;

  private TableCellRenderer columnRenderer;

  private MouseInputAdapter mouseListener = new MouseInputAdapter() {
    // Model index of the column pressed in its interior, or -1 when the next release must not
    // change sorting.
    private int armedColumn = -1;

    // Sums the widths of the view columns left of index to get the cell's left x in header
    // coordinates; with widths 80 and 120 before index 2 the result is 200.
    private int getStartPos(int index) {
      int pos = 0;
      for (int i = index - 1; i >= 0; i--) {
        TableColumn prevCol = table.getColumnModel().getColumn(i);
        pos += prevCol.getWidth();
      }
      return pos;
    }

    public void mousePressed(MouseEvent e) {
      JTableHeader header = table.getTableHeader();
      table.editingStopped(null); // hack

      // Right button: shows the show/hide popup only when hiding is allowed and the column model
      // is an AxxTableColumnModel.
      if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) > 0) {
        TableColumnModel model = table.getColumnModel();
        if (allowHideColumn && model instanceof AxxTableColumnModel) {
          AxxTableColumnModel m = (AxxTableColumnModel)model;
          // RIGHT BUTTON
          JPopupMenu popup = m.getShowHidePopup(constraints);
          Component[] items = popup.getComponents();

          // Every popup item is cast to JCheckBoxMenuItem; when exactly one is checked, that one
          // is disabled and the rest enabled, so the last visible column cannot be hidden.
          int checked = 0;
          Component comp = null;
          for (int i = 0; i < items.length; i++) {
            if (((JCheckBoxMenuItem)items[i]).isSelected()) {
              checked++;
              comp = items[i];
            }
          }

          if (checked == 1) {
            for (int i = 0; i < items.length; i++) {
              items[i].setEnabled(items[i] != comp);
            }
          }
          popup.show((Component)e.getSource(), e.getX(), e.getY());
        }
      }

      else if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) {
        int index = header.columnAtPoint(e.getPoint());
        if (index >= 0) {
          TableColumn col = table.getColumnModel().getColumn(index);

          int width = col.getWidth();
          // Converts the press to an offset inside the pressed cell, so it can be tested against
          // RESIZE_GAP at both edges.
          int x = e.getPoint().x - getStartPos(index);
          if (x > RESIZE_GAP && x < width - RESIZE_GAP) {
            armedColumn = col.getModelIndex();
          } else if (e.getClickCount() >= 2) {
            // A double click at the left edge sits on the border with the previous column, so that
            // column is the one auto-sized.
            if (x <= RESIZE_GAP) {
              col = table.getColumnModel().getColumn(--index);
            }
            int widest = getWidestContent(index, e);
            col.setPreferredWidth(widest);
            col.setWidth(widest);
          }
        }
      }
    }

    public void mouseReleased(MouseEvent e) {
      if (armedColumn != -1) {
        // Clicking the already sorted column flips its direction; clicking another column starts
        // ascending.
        if (sortColumn == armedColumn) {
          ascending = !ascending;
        } else {
          sortColumn = armedColumn;
          ascending = true;
        }

        // FIXME: should check if TableModel is of correct interface, not explicitly AxxTableModel
        TableModel model = table.getModel();
        if (model instanceof AxxTableModel) {
          table.clearSelection();
          if (sorting && (model instanceof ISortable)) {
            // The ISortable model receives the column name found by model index, not the index
            // itself.
            String sortId = model.getColumnName(sortColumn);
            ((ISortable)model).setSortColumn(sortId, ascending);
          }
        }
      }
      // Cleared on every release, so a release without an interior press changes nothing.
      armedColumn = -1;
    }

    // Also delivered because the listener is registered as a motion listener; a drag means a
    // resize or move, so the pending sort is dropped.
    public void mouseDragged(MouseEvent e) {
      // if the user uses the column resize handle - ignore
      armedColumn = -1;
    }
  };

  /**
   * Registers one listener as both mouse and motion listener on the header; mouseDragged only
   * fires through the second registration.
   */
  public AxxColumnRenderer(AxxTable table) {
    this.table = table;
    JTableHeader header = table.getTableHeader();
    columnRenderer = header.getDefaultRenderer();
    header.addMouseListener(mouseListener);
    header.addMouseMotionListener(mouseListener);
    // hack because a component label cannot default render to the right of an icon.
    if (columnRenderer instanceof JLabel) {
      ((JLabel)columnRenderer).setHorizontalTextPosition(SwingConstants.LEFT);
    }

    // The plain font is only used to derive the bold font used for editable simple properties.
    plain = DesktopWindow.getFont();
    bold = plain.deriveFont(Font.BOLD);
  }

  public void setConstraints(Map constraints) {
    this.constraints = constraints;
  }

  /**
   * Delegates to the captured header renderer after optionally replacing the value with the
   * constraint's user label, then decorates the returned component.
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    PropertyConstraint pc = null;
    if (constraints != null && value != null) {
      pc = (PropertyConstraint)constraints.get(value);
      if (pc != null) {
        String userLabel = pc.getUserLabel();
        if (userLabel != null) {
          value = userLabel;
        }
      }
    }
    Component comp = columnRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (sorting && comp instanceof JLabel) {
      // the column index into the TableModel is not at all the same as the one currently displayed...
      int index = table.getColumnModel().getColumn(column).getModelIndex();
      if (index == sortColumn) {
        ((JLabel)comp).setIcon(ascending ? UP : DOWN);
      } else {
        ((JLabel)comp).setIcon(null);
      }
    }

    // check to see if we should provide a tooltip.
    // The data should be short to avoid exceeding column widths
    Graphics2D g = (Graphics2D) table.getGraphics();
    if (g != null && value != null) {
      int width = table.getColumnModel().getColumn(column).getWidth();
      // When the rendered header is wider than the column, the short user label is rendered
      // instead and the full text goes into the tooltip; the returned component of that second
      // call is ignored, so comp shows it only when the renderer reuses one component.
      if (comp.getPreferredSize().width > width) {
        if (pc != null) {
          String label = pc.getShortUserLabel();
          if (label != null) {
            columnRenderer.getTableCellRendererComponent(table, label, isSelected, hasFocus, row, column);
          }
        }
        try {
          this.table.setHeaderToolTip(table.getColumnModel().getColumn(column), value.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
          Logger.getLogger().warn("Tried to get get column " + column + ", but not present in column model (model size=" + table.getColumnModel().getColumnCount() + ")", e);
        }
      } else {
        // The text fits, so any earlier tooltip for this column is removed.
        this.table.setHeaderToolTip(table.getColumnModel().getColumn(column), null);
      }
    }
    // Bold marks properties that are editable and are neither complex nor tables.
    if (pc != null && pc.isEditable() && !pc.isComplex() && !pc.isTable() && comp != null) {
      comp.setFont(bold);
    }

    return comp;
  }

  /**
   * Sets the arrow state from outside using a model index; this does not call setSortColumn on the
   * ISortable model.
   */
  public void setSortColumn(int column, boolean ascending) {
    this.sortColumn = column;
    this.ascending = ascending;
  }

  public void setAllowHideColumn(boolean allowHideColumn) {
    this.allowHideColumn = allowHideColumn;
  }

  public void setAllowSorting(boolean sorting) {
    this.sorting = sorting;
  }

  /**
   * Returns the largest preferred width of the column's cells, rendered with each row's own
   * renderer; with Shift held the header text is included, and with no rows and no Shift the
   * result is 0.
   */
  private int getWidestContent(int index, MouseEvent e) {
    TableModel model = table.getModel();
    int widest = 0;
    int rows = model.getRowCount();
    if (e.isShiftDown()) {
      String name = table.getColumnName(index);
      Component comp = getTableCellRendererComponent(table, name, false, false, 0, 0);
      widest = comp.getPreferredSize().width;
    }

    for (int i = 0; i < rows; i++) {
      // The view index is mapped to a model index for getValueAt, while renderer lookup and
      // rendering keep the view index.
      int cIndex = table.getColumnModel().getColumn(index).getModelIndex();
      TableCellRenderer cr = table.getCellRenderer(i,  index);
      if (cr != null) {
        Object value = model.getValueAt(i, cIndex);
        Component comp = cr.getTableCellRendererComponent(table, value, false, false, i, index);
        int w = comp.getPreferredSize().width;
        if (w > widest) {
          widest = w;
        }
      }
    }
    return widest;
  }

}
