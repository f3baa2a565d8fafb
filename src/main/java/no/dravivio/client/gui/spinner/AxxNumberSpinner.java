/*
 * Number editor made of a text field and two arrow buttons, backed by a SpinnerNumberModel that
 * setModel must install before the field, buttons or arrow keys are used. Buttons and the Up and
 * Down keys step the model, and the model's change listener writes the value back into the field
 * and notifies this editor's action listeners. Typed text flows the other way: after each key it
 * is parsed and set on the model under the inProgress flag. As a ComboBoxEditor it returns the
 * model value as its item.
 */
package no.dravivio.client.gui.spinner;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ComboBoxEditor;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.text.MaskCharDocument;

public class AxxNumberSpinner extends JPanel implements ComboBoxEditor {
	private AxxArrowButton up;
	private AxxArrowButton down;
	private AxxTextField textfield;
	private SpinnerNumberModel model;
	/**
	 * True only while typed text is being pushed into the model, so modelListener does not
	 * overwrite the text the user is typing.
	 */
	private boolean inProgress;
	/**
	 * Decimal places shown, taken from a Double step size in setModel; 0 means whole numbers.
	 */
	private int dec = 0;

	public AxxNumberSpinner() {
		super(new GridBagLayout());
		
		textfield = new AxxTextField();
		up = new AxxArrowButton(AxxArrowButton.Direction.UP);
		down = new AxxArrowButton(AxxArrowButton.Direction.DOWN);

		// The field spans both rows and takes all extra width; the two buttons split the column's
		// height through weighty 0.5 each.
		this.add(textfield, new GridBagConstraints(0, 0, 1, 2, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.add(up, new GridBagConstraints(1, 0, 1, 1, 0, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(
				0, 0, 0, 0), 0, 0));
		this.add(down, new GridBagConstraints(1, 1, 1, 1, 0, 0.5, GridBagConstraints.SOUTHWEST, GridBagConstraints.VERTICAL, new Insets(
				0, 0, 0, 0), 0, 0));

		String os = UIManager.getLookAndFeel().getID();
		if (os.contains("Windows")) {
			Border border = textfield.getBorder();
			// Under Windows the field's border moves to the panel so it surrounds field and
			// buttons together, with 2 pixels of left padding inside.
			textfield.setBorder(new EmptyBorder(0, 2, 0, 0));
			this.setBorder(border);
		} else if (os.contains("Motif")) {
			up.setBorder(new EmptyBorder(2,2,2,2));
			down.setBorder(new EmptyBorder(2,2,2,2));
		} else if (os.contains("Metal")) {
			textfield.setBorder(new LineBorder(new Color(122, 138, 153)));
		}
		this.setBackground(textfield.getBackground());

		textfield.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				textfield.selectAll();
			}

			public void focusLost(FocusEvent e) {
				formatDisplayValue();
			}
		});

		up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				up();
				textfield.selectAll();
			}
		});

		down.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				down();
				textfield.selectAll();
			}
		});

		// Bound on the panel for when any child has focus, so the Up and Down keys step the value
		// while the user is in the text field.
		InputMap inputMap = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = this.getActionMap();

		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false);
		inputMap.put(ks, "AxxNumberSpinner.up");
		actionMap.put("AxxNumberSpinner.up", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				up();
				textfield.selectAll();
			}
		});
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false);
		inputMap.put(ks, "AxxNumberSpinner.down");
		actionMap.put("AxxNumberSpinner.down", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				down();
				textfield.selectAll();
			}
		});

		textfield.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				// update model later, once the typed key has reached the text field
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Comma becomes dot so either decimal sign parses. The value's own class
						// is rebuilt from its String constructor, e.g. Double("1.5") or
						// Integer("12"); text that fails to parse, such as "-" alone, is ignored
						// and the model keeps its old value.
						String tmp = textfield.getText().replace(',', '.');
						Number type = model.getNumber();
						try {
							Number value = (Number) Class.forName(type.getClass().getName()).getConstructor(
									new Class[] { String.class }).newInstance(new Object[] { tmp });
							inProgress = true;
							model.setValue(value);
							inProgress = false;
						} catch (Exception ex) {
						}
					}
				});
			}
		});
	}

	private void up() {
		// getNextValue returns null past the model's maximum, so no step is made there.
		Number value = (Number) model.getNextValue();
		if (value != null) {
			model.setValue(value);
			formatDisplayValue();
		}
	}

	private void down() {
		Number value = (Number) model.getPreviousValue();
		if (value != null) {
			model.setValue(value);
			formatDisplayValue();
		}
	}

	public void setModel(SpinnerNumberModel model) {
		this.model = model;
		model.addChangeListener(modelListener);
		Number value = (Number) model.getValue();
		Number step = model.getStepSize();
		// The step's text decides the decimals, e.g. step 0.25 gives "0.25" and dec 2; a step that
		// is not a Double leaves dec unchanged.
		if (step instanceof Double) {
			dec = getDecimals(step.toString());
		}
		if (dec == 0) {
			textfield.setDocument(new MaskCharDocument("0123456789-"));
		} else {
			textfield.setDocument(new MaskCharDocument("0123456789-,."));
		}
		textfield.setText(value.toString());
		
		if(model instanceof AxxSpinnerNumberModel) {
			setContentValid(((AxxSpinnerNumberModel)model).isValid());			
		}
		
		formatDisplayValue();
	}

	private ChangeListener modelListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			// Changes from buttons or setItem rewrite the field; validity and action listeners are
			// updated on every change, typed ones included.
			if (!inProgress) {
				Number value = (Number) model.getValue();
				textfield.setText(value.toString());
				formatDisplayValue();
			}
			if(model instanceof AxxSpinnerNumberModel) {
				boolean valid = ((AxxSpinnerNumberModel)model).isValid();
				setContentValid(valid);			
			}
			fireActionEvent();
		}
	};

	public SpinnerNumberModel getModel() {
		return model;
	}

	public JTextField getTextComponent() {
		return textfield;
	}

	public void addActionListener(ActionListener l) {
		// Registered twice: the field calls it on Enter, and fireActionEvent calls it on model
		// changes.
		textfield.addActionListener(l);
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		textfield.removeActionListener(l);
		listenerList.remove(ActionListener.class, l);
	}

	public Component getEditorComponent() {
		return this;
	}

	public Object getItem() {
		return model.getValue();
	}

	public void selectAll() {
		textfield.selectAll();
	}

	public void setItem(Object value) {
		if (value != null) {
			model.setValue(value);
		}
	}

	public void setForeground(Color fg) {
		super.setForeground(fg);
		// Null while the panel's own constructor is still running, since that can call this method
		// before textfield is assigned.
		if (textfield != null) {
			textfield.setForeground(fg);
		}
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		textfield.setEnabled(enabled);
		up.setEnabled(enabled);
		down.setEnabled(enabled);
	}

	protected void fireActionEvent() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ACTION_PERFORMED");
		ActionListener[] list = listenerList.getListeners(ActionListener.class);
		for (int i = 0; i < list.length; i++) {
			list[i].actionPerformed(e);
		}
	}

	private int getDecimals(String value) {
		// Counts characters after the first dot, or if there is none the first comma, e.g. "12,5"
		// gives 1 and "7" gives 0.
		String tmp = value.toString();
		int index = tmp.indexOf('.');
		int decimals = 0;
		if (index == -1) {
			index = tmp.indexOf(',');
		}
		if (index != -1) {
			decimals = tmp.substring(index + 1).length();
		}
		return decimals;
	}

	private void formatDisplayValue() {
		// check the number of decimals of value (must match model's number of decimals)
		if (dec > 0) {
			// Only text with a decimal part is padded, up to dec digits and never trimmed: with
			// dec 3, "2.5" becomes "2.500", while "4" and "2.5678" are left as they are.
			int decimals = getDecimals(textfield.getText());
			if (decimals > 0) {
				String text = textfield.getText();
				StringBuffer buf = new StringBuffer(text);
				// pad , e.g. 1,5 -> 1,50 if 2 decimals is set
				for (int i = decimals; i < dec; i++) {
					buf.append("0");
				}
				textfield.setText(buf.toString());
			}
		}
	}
	
	public void setContentValid(boolean valid) {
		textfield.setContentValid(valid);
	}

}
