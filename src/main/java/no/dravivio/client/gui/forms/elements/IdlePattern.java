/*
 * Form attribute that shows a hexadecimal string value as a row of check boxes, one per bit, next
 * to a label with the hex text and an LSB marker. createEditorFor builds the flow panel, and
 * createHexBinaryComponent fills it with as many boxes as the node's bits property gives.
 * getFormComponent displays each value and sets the boxes from the first non-null value it
 * receives. Clicking any box rebuilds the hex string from all boxes and writes it back to the node
 * as edited. The checkBoxes list runs from the least significant bit at index 0 upwards, and both
 * conversions depend on that order.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.client.gui.AxxSpace;
import no.dravivio.client.gui.forms.AxxFormCheckBox;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.IFormRenderer;
import no.dravivio.client.gui.table.PropertyConstraint;

/**
 * Binary value of bits
 */
public class IdlePattern extends Attribute implements IFormElement
{

  private static final long      serialVersionUID    = 1L;

  /**
   * Set once the first non-null value has been copied into the boxes; later values only update the
   * hex label.
   */
  private boolean                init_checkboxes     = false;

  private AxxFormNode            node;

  private Panel                  panel;

  private JLabel                 hex;

  private JLabel                 lsb;

  /**
   * Index 0 holds the least significant bit, which is the rightmost box.
   */
  private ArrayList<AxxFormCheckBox> checkBoxes          = new ArrayList<AxxFormCheckBox>();

  private static final String    LEAST_SIGNIFICANT_BIT = " LSB";

  /**
   * Flow panel that is also a form renderer and returns itself as its component.
   */
  private class Panel extends JPanel implements IFormRenderer
  {
    public Panel(FlowLayout flow)
    {
      super(flow);
    }

    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value)
    {
      return this;
    }

  }

  public JComponent getFormComponent(Component parent, AxxFormModel model, AxxFormNode node, Object value)
  {
    // The node is stored before delegating because createHexBinaryComponent reads the bits
    // property through this field.
    this.node = node;
    JComponent comp = super.getFormComponent(parent, model, node, value);
    // The panel is null until the editor has been built. The value is cast to String and shown
    // unchanged in the hex label.
    if( value != null && panel != null )
    {
      hex.setText((String)value);
      if( !init_checkboxes )
      {
        populateCheckBoxes((String)value);
        init_checkboxes = true;
      }
    }
    return comp;
  }
  
  protected JComponent createEditorFor(AxxFormModel model, AxxFormNode node, PropertyConstraint pc) throws Exception
  {
    GridBagConstraints constraints = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, FormUtil.getAnchor(node, GridBagConstraints.EAST), GridBagConstraints.NONE, new Insets(0, -6, 5, 10), 0, 0);
    int y = FormUtil.getInt((String)node.getProperty("y"), -2);
    if (y != -2)
    {
      constraints.gridy = y;
    }
    FlowLayout flow = new FlowLayout();
    flow.setAlignment(FlowLayout.LEFT);
    flow.setHgap(1);
    flow.setVgap(0);

    panel = new Panel(flow);
    
    panel.setLayout(flow);
    panel.setOpaque(false);

    // The hex label, boxes and LSB marker go into the panel, and the panel is placed on the west
    // side of this component.
    add(createHexBinaryComponent(), "West");
    renderer = panel;



    return panel;
  }

  @SuppressWarnings("serial")
  protected JComponent createHexBinaryComponent()
  {
    int noBits = (new Integer((String)node.getProperties().get("bits"))).intValue();

    hex = new JLabel();
    StringBuffer sb = new StringBuffer();

    sb.append("0x");
    // The hex label is sized from a sample of 0x followed by bits/4+1 F digits, so 8 bits gives
    // 0xFFF and the width stays fixed as the value changes.
    for (int i = 0; i < (noBits / 4) + 1; i++)
    {
      sb.append("F");
    }

    Dimension size = (new JLabel(sb.toString())).getPreferredSize();
    hex.setPreferredSize(size);
    hex.setMaximumSize(size);
    hex.setMinimumSize(size);
    panel.add(hex);

    FlowLayout flowGroup = new FlowLayout();
    flowGroup.setHgap(1);
    flowGroup.setVgap(1);

    JPanel checkBoxeGroup = new JPanel(flowGroup);
    checkBoxeGroup.setOpaque(false);

    // A 5-pixel spacer comes before every fourth box, starting with the first, which groups the
    // boxes in fours from the left. Each new box is inserted at index 0, so the last box created,
    // placed rightmost next to the LSB label, ends up at index 0.
    for (int i = 0; i < noBits; i++)
    {
      AxxFormCheckBox box = createJCheckbox();
      if (i % 4 == 0)
      {
        checkBoxeGroup.add(new AxxSpace(5, 0));
      }
      checkBoxeGroup.add(box);
      checkBoxes.add(0, box);
    }
    panel.add(checkBoxeGroup);

    lsb = new JLabel(LEAST_SIGNIFICANT_BIT);
    panel.add(lsb);

    return panel;
  }

  private AxxFormCheckBox createJCheckbox()
  {
    AxxFormCheckBox box = new AxxFormCheckBox();
    box.setBorderPaintedFlat(false);
    box.setBorder(BorderFactory.createEmptyBorder());
    box.setOpaque(false);
    box.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Any click recomputes the whole value from all boxes, uppercases it and adds the 0x
        // prefix. For example, boxes 0 and 2 selected in an 8-bit pattern give 0x05.
        String hexValue = getHexValue();
        node.setEdited(true);
        node.setValue("0x" + hexValue.toUpperCase());
      }
    });
    return box;
  }

  private String getHexValue()
  {
    StringBuffer sb = new StringBuffer();
    Iterator iterator = checkBoxes.iterator();
    // Walking from index 0 and inserting each digit at the front puts the most significant bit
    // first.
    while (iterator.hasNext())
    {
      JCheckBox box = (AxxFormCheckBox)iterator.next();
      if (box.isSelected())
      {
        sb.insert(0, "1");
      }
      else
      {
        sb.insert(0, "0");
      }
    }
    return convertBinaryToHex(sb.toString());
  }

  private void populateCheckBoxes(String hexValue)
  {
    String binaryString = convertHexToBinary(hexValue);
    char[] bits = binaryString.toCharArray();

    // Long.toBinaryString drops leading zeros, so the character at position i maps to box
    // bits.length-1-i. For example, 0x5 gives 101, which selects boxes 2 and 0. This method only
    // selects boxes and never clears them.
    for (int i = 0; i < bits.length; i++)
    {
      char bit = bits[i];
      if (bit == '1')
      {
        checkBoxes.get(bits.length - 1 - i).setSelected(true);
      }
    }
  }

  private String convertHexToBinary(String hexString)
  {
    if (hexString.startsWith("0x"))
    {
      hexString = hexString.substring(2);
    }
    // The 0x prefix is optional, and the rest is parsed as a base-16 long.
    long hexLong = Long.parseLong(hexString, 16);
    return Long.toBinaryString(hexLong);
  }

  private String convertBinaryToHex(String binaryString)
  {
    long binaryLong = Long.parseLong(binaryString, 2);
    String hexString = Long.toHexString(binaryLong);
    // A one-digit result is padded to two digits, so 5 becomes 05; longer results keep their
    // length.
    if (hexString.length() == 1)
    {
      hexString = "0" + hexString;
    }
    return hexString;
  }

  /**
   * Keeps the hex and LSB labels in the element's colour. Both are null until the editor is built.
   */
  public void setForeground(Color fg)
  {
    super.setForeground(fg);
    if (hex != null)
    {
      hex.setForeground(fg);
    }
    if (lsb != null)
    {
      lsb.setForeground(fg);
    }
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);

    // Every bit box follows the element's enabled state.
    for(AxxFormCheckBox check : checkBoxes)
    {
      check.setEnabled(enabled);
    }
  }

}
