/*
 * Table editor that lets a cell hold a comma-separated subset of fixed options, shown as a combo
 * box of check boxes. Starting an edit resets every option to false and sets true those named in
 * the cell text. Each combo action then toggles one option, and getCellEditorValue joins the
 * checked options back in list order. The closed combo shows that joined text.
 */
package no.dravivio.client.appl.logviewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.border.LineBorder;

import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableRendererEditor;

class OptionsRenderer extends AxxTableRendererEditor implements ActionListener {

  private static final long serialVersionUID = 1937393146603974617L;
  /**
   * Copied from the constructor's list; it sets the order used by sumString and the combo.
   */
  private Object[]           options;
  private JComboBox          comboEditor;
  private JLabel             sumLabel     = new JLabel();
  private JCheckBox          comboLabel   = new JCheckBox();
  /**
   * Option to Boolean checked state, rebuilt at each edit start. Tokens in the cell text that are
   * not options are stored as true too, but sumString only walks options.
   */
  private HashMap          map        = new HashMap();

  public OptionsRenderer(ArrayList list) {
    options = new Object[list.size()];

    for (int i = 0; i < options.length; i ++)
      options[i] = list.get(i);

    comboLabel.setPreferredSize(new Dimension(100, 18));
  }

  /**
   * Joins checked options in list order. With options A, B, C and A and C checked, it gives "A,C".
   */
  private String sumString() {
    StringBuffer str = new StringBuffer();

    for(int i = 0; i < options.length; i ++) {
      Boolean b = (Boolean) map.get(options[i]);

      if (b.booleanValue()) {
        if (str.length() > 0)
          str.append(',');

        str.append(options[i]);
      }
    }

    return (str.toString());
  }

  private ListCellRenderer comboRenderer = new ListCellRenderer() {
    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected,
                                                  boolean cellHasFocus) {
      comboLabel.setOpaque(true);
      sumLabel.setOpaque(true);

      // Index -1 is the closed combo's own display, which shows the joined selection.
      if (index == -1) {
        sumLabel.setBackground(isSelected ?
                               AxxTable.SELECTION_BACKGROUND : AxxTable.BACKGROUND);
        sumLabel.setForeground(isSelected ?
                               AxxTable.SELECTION_FOREGROUND : AxxTable.FOREGROUND);
        sumLabel.setText(sumString());
        return(sumLabel);
      }

      if (value != null && value.toString().length() > 0) {
        comboLabel.setBackground(isSelected ?
                                 AxxTable.SELECTION_BACKGROUND : AxxTable.BACKGROUND);
        comboLabel.setForeground(isSelected ?
                                 AxxTable.SELECTION_FOREGROUND : AxxTable.FOREGROUND);
        comboLabel.setText(value.toString());

        Boolean b = (Boolean) map.get(value.toString());
        // The check box mirrors the option's state in the map.
        comboLabel.setSelected(b.booleanValue());
      }
      else
        comboLabel.setText("");

      return(comboLabel);
    }
  };

  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected, int row,
                                               int column) {
    // The combo is built once and reused for later edits.
    if (comboEditor == null) {
      comboEditor = new JComboBox(options);
      comboEditor.addActionListener(this);
      comboEditor.setRenderer(comboRenderer);

      comboEditor.setBorder(new LineBorder(Color.black));
    }

    // Reset all options to false first, then mark the tokens. A cell holding "A, C" trims to A and
    // C.
    for (int i = 0; i < options.length; i++)
      map.put(options[i], new Boolean(false));

    StringTokenizer st = new StringTokenizer(value.toString(), ",");
    while (st.hasMoreTokens()) {
      String t = st.nextToken().trim();
      map.put(t, new Boolean(true));
    }

    return comboEditor;
  }

  public Object getCellEditorValue() {
    return sumString();
  }

  /**
   * Each combo action flips the selected option, so choosing B twice leaves B unchecked.
   */
  public void actionPerformed(ActionEvent e) {
    String sel = comboEditor.getSelectedItem().toString();
    Boolean b = (Boolean) map.get(sel);

    if (b.booleanValue())
      map.put(sel, new Boolean(false));
    else
      map.put(sel, new Boolean(true));
  }
}
