/*
 * Shows an AxxEnum as a table cell or form field: a label that shows validity and warning state,
 * or a combo box over an AxxEnumComboBoxModel for editing. The userAction flag gates the combo's
 * action events: EnumCombo drops them while it is false, setValue clears it during model updates,
 * and key listeners raise it so that only user choices commit an edit or refresh the tooltip. The
 * table editor path and the form path share one combo and one initialize flag, so whichever runs
 * first installs its renderer and key listener and the other path does not. getCellEditorValue
 * turns the selected label back into an AxxEnum by cloning the enum last passed to setValue.
 */
package no.dravivio.client.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import no.dravivio.client.gui.AxxEnumComboBoxModel;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.util.GUIUtil;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;

public class AxxComboTableCell extends AxxTableRendererEditor implements IFormEditor {
  /**
   * An EnumCombo so that action events can be suppressed through userAction.
   */
  protected JComboBox combo = new EnumCombo();
  private AxxEnum aEnum;
  private JTable table;
  /**
   * False drops combo action events inside EnumCombo; true lets them reach the registered
   * listeners.
   */
  protected boolean userAction = false;
  protected AxxEnumComboBoxModel model = new AxxEnumComboBoxModel(false);
  /**
   * True until the first editor or form setup, so listeners and the renderer are installed only
   * once.
   */
  private boolean initialize = true;
  /**
   * Form targets are invoked at most once per new value; set again when the incoming value differs
   * from the combo's selection.
   */
  private boolean trigger = true;
  private boolean overrideInitialTooltip = false;
  /**
   * Keeps the tooltip-refresh listener from being added more than once across repeated form calls.
   */
  private boolean tooltipListenerAdded = false;

  public class ItemRenderer extends AxxBaseRendererLabel implements ListCellRenderer {
    /**
     * List colors are read from the UIManager once per renderer instance.
     */
    final public Color BACKGROUND = UIManager.getColor("List.background");
    final public Color FOREGROUND = UIManager.getColor("List.foreground");
    final public Color SELECTION_BACKGROUND = UIManager.getColor("List.selectionBackground");
    final public Color SELECTION_FOREGROUND = UIManager.getColor("List.selectionForeground");
    private Insets INSETS;

    public ItemRenderer() {
      this(GUIConstants.INSETS);
    }

    public ItemRenderer(Insets insets) {
      setBorder(GUIConstants.NO_CELL_BORDER);
      setHorizontalTextPosition(SwingConstants.LEFT);
      INSETS = insets;
    }

    /**
     * Always returns the insets given at construction, ignoring the argument.
     */
    public Insets getInsets(Insets insets) {
      return INSETS;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      /*
        * On skinned UIs on Vista or later, the item is only opaque when it is selected inside the list
        * (index >= 0); otherwise it is opaque whenever selected.
        */
      setOpaque(GUIUtil.IS_VISTA_OR_LATER && GUIUtil.IS_UI_SKINNED ? isSelected && index >= 0 : isSelected);
      setBackground(isSelected ? SELECTION_BACKGROUND : BACKGROUND);
      setForeground(isSelected ? SELECTION_FOREGROUND : FOREGROUND);
      setText(value != null ? value.toString() : "");

      // Validity and warning icon come from the enum's constraint, looked up by the item's text;
      // without a constraint both are left as they were.
      if (aEnum != null) {
        AxxEnumConstraint c = (AxxEnumConstraint)aEnum.getConstraint();
        if (c != null && value != null) {
          int enumValue = c.getValue(value.toString());
          setValid(c.isValid(enumValue));
          if (c.isWarning(enumValue)) {
            setIcon(ResourceService.getInstance().getImage("tiny/Warning10x10.gif"));
          } else {
            setIcon(null);
          }
        }
      }
      return this;
    }
  }

  private class EnumCombo extends JComboBox {
    public void fireActionEvent() {
      if (userAction) super.fireActionEvent();
    }
  }

  public AxxComboTableCell() {
    combo.setModel(model);
    // Up to 25 items are shown in the drop-down before it scrolls.
    combo.setMaximumRowCount(25);
    label.setHorizontalTextPosition(SwingConstants.LEFT);
  }

  /**
   * Applies the base renderer styling, then shows the enum's label with its valid/warning state;
   * any non-AxxEnum value shows a placeholder text.
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    this.table = table;
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (value instanceof AxxEnum) {
      String item = ((AxxEnum)value).getLabel();
      // add PropertyConstraint lookup?
      label.setText(item);
      setState(value);
    } else {
      label.setText("<unmapped aEnum>");
    }
    return label;
  }

  /**
   * The first call installs the border, key and action listeners, item renderer and tooltip; later
   * calls only load the value, so the tooltip reflects the first edited value.
   */
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    if (initialize) {
      this.table = table;

      // editor ....................................................................................................
      combo.setBorder(new LineBorder(Color.black));

      combo.addKeyListener(new java.awt.event.KeyAdapter() {
        public void keyPressed(java.awt.event.KeyEvent e) {
          int keyCode = e.getKeyCode();
          // Keys other than Enter and Escape, such as arrow navigation, lower userAction so the
          // selection changes they cause do not end editing; keyReleased raises it again so later
          // mouse picks commit.
          if (keyCode != java.awt.event.KeyEvent.VK_ENTER &&
              keyCode != java.awt.event.KeyEvent.VK_ESCAPE) {
            userAction = false; // we have not yet committed changes
          } else {
            commit();
          }
        }

        public void keyReleased(java.awt.event.KeyEvent e) {
          userAction = true;
        }
      });

      combo.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // An action event that passed EnumCombo's filter is a user choice, so editing ends.
          if (userAction) commit();
        }
      });

      // renderer ..................................................................................................
      initialize = false;
      combo.setRenderer(new ItemRenderer());
      combo.setToolTipText(getStateMessage(value));
    }

    setValue(value);
    return combo;
  }

  /**
   * Returns the constraint's problem text for the enum's integer value, or null for non-AxxEnum
   * values or enums without a constraint.
   */
  private String getStateMessage(Object value) {
    if (value != null && value instanceof AxxEnum) {
      AxxEnum aEnum = (AxxEnum)value;
      AxxEnumConstraint c = (AxxEnumConstraint)aEnum.getConstraint();
      if (c != null) {
        int enumValue = (Integer)aEnum.getValue();
        return c.getProblemDescription(enumValue);
      }
    }
    return null;
  }

  /**
   * Requires a prior setValue so aEnum is set; if the selected label differs from the enum's
   * label, a clone carries the new label, otherwise the same enum object is returned.
   */
  public Object getCellEditorValue() {
    String value = (String)combo.getSelectedItem();
    if (value != null && !value.equals(aEnum.getLabel())) {
      AxxEnum newEnum = (AxxEnum)aEnum.clone();
      newEnum.setValue(value);
      return newEnum;
    }
    return aEnum;
  }

  /**
   * Stops editing on the table recorded by the last render or edit call.
   */
  private void commit() {
    table.editingStopped(null);
  }

  public void addActionListener(ActionListener l) {
    combo.addActionListener(l);
  }

  public void removeActionListener(ActionListener l) {
    combo.removeActionListener(l);
  }

// IFormEditor interface implementation
  public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
    // check for value that differs from last selected value
    Object oldValue = combo.getSelectedItem();
    // A non-AxxEnum value or a label different from the current selection marks the value as new,
    // so form targets run again.
    if (oldValue != null && (!(value instanceof AxxEnum) || !oldValue.equals(((AxxEnum)value).getLabel()))) {
      trigger = true;
    }

    PropertyConstraint pc = node.getPropertyConstraint();
    // for up/down navigation
    if (initialize) {
      combo.setRenderer(new ItemRenderer(GUIConstants.FORM_COMBO_INSETS));
      // Navigation, Enter and Escape keys fire an action event later on the event thread with
      // userAction briefly true, so form listeners see keyboard changes after the combo has
      // applied them.
      combo.addKeyListener(new java.awt.event.KeyAdapter() {
        public void keyPressed(java.awt.event.KeyEvent e) {
          int keyCode = e.getKeyCode();
          if (keyCode == java.awt.event.KeyEvent.VK_ENTER ||
              keyCode == java.awt.event.KeyEvent.VK_ESCAPE ||
              keyCode == java.awt.event.KeyEvent.VK_DOWN ||
              keyCode == java.awt.event.KeyEvent.VK_UP ||
              keyCode == java.awt.event.KeyEvent.VK_PAGE_DOWN ||
              keyCode == java.awt.event.KeyEvent.VK_PAGE_UP) {
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                userAction = true;
                ((EnumCombo)combo).fireActionEvent(); // might cause stack overflow if userAction is always true!!
                userAction = false;
              }
            });
          }
        }
      });
      initialize = false;
    }

    // only present enums for editable element
    if (pc != null && pc.isEditable()) {
      // renderer
      setValue(value);
      // if there is already a tooltip then the user is probably providing a replacement
      if (combo.getToolTipText() == null) {
        overrideInitialTooltip = true;
      } else {
        overrideInitialTooltip = false;
      }

      if (overrideInitialTooltip) {
        // The tooltip is set from the value's problem text, and the listener added once below
        // keeps it current with the selection.
        combo.setToolTipText(getStateMessage(value));
        if (!tooltipListenerAdded) {
          combo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
              combo.setToolTipText(getStateMessage(getCellEditorValue()));
              combo.requestFocus(); // keep focus on the combo after updating the tooltip
            }
          });
          tooltipListenerAdded = true;
        }
      }

      // Unless the node has a "lazy" property, the form container's targets are invoked with the
      // new value, then trigger is cleared until the value changes.
      if (trigger && value != null && node.getProperty("lazy") == null) {
        FormUtil.invokeTargets(FormUtil.getFormContainer(combo), node, value);
        trigger = false;
      }
      return combo;
    } else {
      if (trigger && value != null && node.getProperty("lazy") == null) {
        FormUtil.invokeTargets(FormUtil.getFormContainer(label), node, value);
        trigger = false;
      }

      // Read-only display mirrors the table renderer: the enum's label plus its valid/warning
      // state.
      if (value instanceof AxxEnum) {
        String item = ((AxxEnum)value).getLabel();
        // add PropertyConstraint lookup?
        label.setText(item);
        setState(value);
      } else {
        label.setText("           "); // find better solution for empty combo
      }
      return label;
    }
  }

  /**
   * Null is ignored and keeps the previous enum; userAction stays false while the model loads, so
   * the resulting action events are dropped.
   */
  protected void setValue(Object value) {
    if (value != null) {
      userAction = false;
      model.setEnum(aEnum = (AxxEnum)value);
      userAction = true;
    }
  }

  /**
   * Expects an AxxEnum whose value is an Integer; without a constraint the value counts as valid.
   */
  protected boolean isValid(Object value) {
    boolean valid = true;
    AxxEnum e = (AxxEnum)value;
    AxxEnumConstraint c = (AxxEnumConstraint)e.getConstraint();
    if (c != null) {
      int enumValue = (Integer)e.getValue();
      valid = c.isValid(enumValue);
    }
    return valid;
  }

  /**
   * Same contract as isValid; without a constraint there is no warning.
   */
  protected boolean isWarning(Object value) {
    boolean warning = false;
    AxxEnum e = (AxxEnum)value;
    AxxEnumConstraint c = (AxxEnumConstraint)e.getConstraint();
    if (c != null) {
      int enumValue = (Integer)e.getValue();
      warning = c.isWarning(enumValue);
    }
    return warning;
  }

  /**
   * Colors the label as valid or invalid and shows the warning icon only when the constraint flags
   * the value.
   */
  private void setState(Object value) {
    if (value != null) {
      label.setValid(isValid(value));
      if (isWarning(value)) {
        label.setIcon(ResourceService.getInstance().getImage("tiny/Warning10x10.gif"));
      } else {
        label.setIcon(null);
      }
    }
  }
}
