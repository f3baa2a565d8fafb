/*
 * A Swing property page that shows one managed object's attributes as a two-column grid of labels
 * and editors, built from a named layout in an XML config file. setSource reads the layout, turns
 * it into a filter of attribute names, loads constraints and values through MgtUtil, then
 * createComponents picks an editor per row from the row's mode or its value type. Key and action
 * listeners route every edit into handleEdit, which marks the row, recolours its label and
 * notifies the callback and any visibility rules. apply queues work on a single background
 * OpThread that writes edited editable values to one or several objects and merges them into the
 * cached values; cleanUp ends that thread.
 */
package no.dravivio.client.gui.attributes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Document;

import no.dravivio.client.gui.AxxDateField;
import no.dravivio.client.gui.AxxEnumComboBoxModel;
import no.dravivio.client.gui.AxxStringEnumComboBoxModel;
import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.Client;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.DialogWindow;
import no.dravivio.client.gui.IStatus;
import no.dravivio.client.gui.PasswordDialog;
import no.dravivio.client.gui.PropertyPage;
import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.gui.text.AxxIntegerField;
import no.dravivio.client.gui.text.MaskCharDocument;
import no.dravivio.client.gui.text.UnitMaskDocument;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICallback;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.mgt.AxxUnit;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.security.Password;

/**
 * Shared state: layout, editedRows and values are rebuilt or cleared by setSource and read by the
 * apply path on the worker thread.
 */
public final class AxxAttributePanel extends PropertyPage implements ICleanUp {

	private static final long serialVersionUID = 2958430921682685213L;
	private static Logger log = Logger.getLogger(AxxAttributePanel.class);
	
	public static final Color EDIT_COLOR = Color.blue;
	public static final String TITLE = "title";
	/**
	 * The TYPE_ values are matched against each layout item's mode; any other mode, including
	 * "attribute", falls through to choosing an editor by the value's type.
	 */
	public static final String TYPE_ATTRIBUTE = "attribute";
	public static final String TYPE_RADIO_BOOLEAN = "radio";
	public static final String TYPE_PASSWORD = "password";
	public static final String TYPE_PASSWORDBUTTON = "passwordButton";
	public static final String TYPE_SEPARATOR = "separator";
	/**
	 * Every constructor overwrites this, and the file is read again on each getLayout call.
	 */
	private String configFile = Client.configRoot + "Layouts.xml"; //$NON-NLS-1$
	/**
	 * Re-added as the last grid row after each rebuild, with weights of 1.0, so it takes the spare
	 * space and keeps the rows at the top.
	 */
	private JLabel emptyComponent = new JLabel();
	private static SimpleDateFormat dateFormat =
		new SimpleDateFormat(
			TranslationManager.getInstance().getString("$DATE_TIME_FORMAT")); //$NON-NLS-1$
	/**
	 * Row 0 reuses these shared instances; GridBagLayout copies the constraints it is given, so
	 * sharing one object between panels does not link their cells.
	 */
	private static final GridBagConstraints topLeft =
		new GridBagConstraints(
			0,
			0,
			1,
			1,
			0.0,
			0.0,
			GridBagConstraints.EAST,
			GridBagConstraints.NONE,
			new Insets(0, 4, 4, 4),
			0,
			0);
	private static final GridBagConstraints topRight =
		new GridBagConstraints(
			1,
			0,
			1,
			1,
			1.0,
			0.0,
			GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL,
			new Insets(0, 4, 4, 4),
			0,
			0);

	private MOID moid;
	private Map<String, PropertyConstraint> constraints;
	/**
	 * Loaded attribute values, limited to the layout's names; setAttributes merges each successful
	 * write back into this map.
	 */
	private Map<String, Object> values;
	private Filter filter;
	private List<Item> layout;
	/**
	 * Attribute name to row, used to find the item a visibility rule watches; with duplicate names
	 * the later entry wins.
	 */
	private HashMap<String, Item> layoutMap;
	
	//Indicates several MOID
	protected MOID moids[];

	private OpThread opThread = new OpThread("AttributePanel", 1); //$NON-NLS-1$

	/**
	 * Used as a set keyed by Item identity, since Item does not override equals; the map values
	 * are always null.
	 */
	private Map<Item, Object> editedRows = new HashMap<Item, Object>();
	private MgtUtil mgtUtil = MgtUtil.getInstance();

	private boolean autoRequestFocus = false;
	/**
	 * The first editor built; it receives the initial focus and closes the focus cycle.
	 */
	private JComponent first = null;
	private boolean useColon = false;
	private ICallback callback;
	private JLabel noMoidLabel = new JLabel("< No MOID set >"); //$NON-NLS-1$

	/**
	 * One layout row. comp and labelComp stay null for separators, and value holds the attribute
	 * as loaded (or as last applied).
	 */
	private static class Item {
		public String id;
		public Object type;
		public Object value;
		public JComponent labelComp;
		public JComponent comp;
		public String label;
		public Env params;
		public List<EditListener> editListeners;
		
		public Item(String id, Object type, String label, Env params) {
			this.id = id;
			this.type = type;
			this.params = params;

			if (label != null) {
				this.label = label;
			} else {
				// Without a layout label the attribute name is shown.
				this.label = id;
			}
		}

		/**
		 * The listener list is created on the first registration, so rows without rules carry no
		 * list.
		 */
		public void addEditListener(EditListener listener ) {
			if(editListeners == null)
				editListeners = new ArrayList<EditListener>();
			
			editListeners.add(listener);
		}

		/**
		 * Called by handleEdit after the panel callback, so visibility rules see the row already
		 * marked as edited.
		 */
		public void fireEdit() {
			if(editListeners != null) {
				Iterator<EditListener> i = editListeners.iterator();
				
				while(i.hasNext()) {
					EditListener l = i.next();
					l.edited(this);
				}
			}
		}
	}

	public AxxAttributePanel() {
		this(Client.configRoot + "Layouts.xml"); //$NON-NLS-1$
	}

	/**
	 * The worker starts here, so every panel must later be given cleanUp to end it; the
	 * placeholder label stays until setSource is called with an object.
	 */
	public AxxAttributePanel(String layoutFileName) {
		configFile = layoutFileName;

		opThread.start();

		this.setBorder(new EmptyBorder(10, 10, 14, 10));
		this.setLayout(new GridBagLayout());
		this.add(noMoidLabel, getConstraints(0, 0));
	}

	/**
	 * The callback is invoked with null on every edit, not only on the first.
	 */
	public AxxAttributePanel(ICallback callback){
		this();
		this.callback = callback;		
	}
	
	public AxxAttributePanel(String layoutFileName, ICallback callback ){
		this(layoutFileName);
		this.callback = callback;
	}
	
	public void setNoMoidText(String text) {
		noMoidLabel.setText(text);
	}

	public void setAutoRequestFocus(boolean autoRequestFocus) {
		this.autoRequestFocus = autoRequestFocus;
	}

	public void setUseColon(boolean useColon) {
		this.useColon = useColon;
	}

	/**
	 * Finds the row by comparing the event source with each row's editor, so composite editors
	 * must report the outer component. A keystroke marks the row edited even if the text ends up
	 * unchanged.
	 */
	private void handleEdit(Component source) {
		Item item = null;
		for (int i = 0; i < layout.size(); i++) {
			item = layout.get(i);
			if (source == item.comp) {
				item.labelComp.setForeground(EDIT_COLOR);
				editedRows.put(item, null);

				if(callback != null)
					callback.call(null);

				item.fireEdit();
				
				break;
			}
		}
	}

	/**
	 * True once any row has been edited since the last setSource, clearEditedRows or successful
	 * apply.
	 */
	public boolean hasChanges() {
		return editedRows.size() > 0;
	}

	public void clearEditedRows() {
		for (int i = 0; i < layout.size(); i++) {
			Item item = layout.get(i);
			// Separators have no label component and are skipped.
			if (item.labelComp != null)
				item.labelComp.setForeground(SystemColor.controlText);
		}
		editedRows.clear();
	}

	/**
	 * Reads the current editor value for edited rows only; getValue can give null for a row whose
	 * type it does not handle.
	 */
	public Map<String, Object> getChangedAttributes() {

		Map<String, Object> res = new HashMap<String, Object>();
		for (Iterator<Item> it = editedRows.keySet().iterator(); it.hasNext();) {
			Item i = it.next();
			res.put(i.id, getValue(i));
		}
		return res;
	}

	/**
	 * Returns the live map, so values written by a later apply appear in it.
	 */
	public Map<String, Object> getOriginalAttributes() {
		return values;
	}

	public void setSource(MOID moid, String id) {

		// Cleared first, because setSources sets the array only after this method returns.
		moids = null; //Using only one MOID
		
		this.moid = moid;
		layout = getLayout(id);
		filter = createFilter(layout);
		// Previous edits refer to the old rows, so they are dropped before the components are
		// removed.
		editedRows.clear();
		this.removeAll();
		if (moid == null) {
			this.add(noMoidLabel, getConstraints(0, 0));
		} else {
			// If loading fails, the error is logged and no components are built.
			try {
				constraints = mgtUtil.getConstraints(moid);
				// When the layout has no attribute rows the filter is null.
				values = mgtUtil.getAttributes(moid, filter, false);
			} catch (Exception e) {
				log.error("Unable to load attributes", e); //$NON-NLS-1$
				repaint();
				return;
			}
			// Built only after both constraints and values are loaded.
			createComponents();
		}
		repaint();

	}

	/**
	 * The grid is built from the first object's constraints and values; an empty array fails on
	 * index 0.
	 */
	public void setSources(MOID moids[], String id) {
		
		this.setSource(moids[0], id);
				
		this.moids = moids; //Several MOIDs
	}

	/**
	 * Column -1 gives a separator cell spanning both columns; column 0 is a right-aligned label
	 * with no fill, column 1 an editor that stretches horizontally. For example, row 3 column 1
	 * yields gridx 1, gridy 3, weightx 1.0 with horizontal fill. Before any layout is loaded,
	 * lastRow is 0.
	 */
	private GridBagConstraints getConstraints(int row, int col) {
		int lastRow = 0;

		if (col == -1)
			return new GridBagConstraints(
				0,
				row,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 4, 0),
				0,
				0);
			
		if (layout != null)
			lastRow = layout.size() - 1;

		if (row == 0 && col == 0)
			return topLeft;
		if (row == 0 && col == 1)
			return topRight;
		if (row == lastRow && col == 0)
			return new GridBagConstraints(
				0,
				row,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(0, 4, 4, 4),
				0,
				0);
			
		if (row == lastRow && col == 1)
			return new GridBagConstraints(
				1,
				row,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 4, 4, 4),
				0,
				0);
			
		if (col == 0)
			return new GridBagConstraints(
				0,
				row,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(0, 4, 4, 4),
				0,
				0);
			
		else
			return new GridBagConstraints(
				1,
				row,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 4, 4, 4),
				0,
				0);
	}

	/**
	 * Branch order matters: enums and dates are handled before the generic read-only branch, so
	 * they get their own read-only display, and every type tested after that branch is reached
	 * only when c is null or editable.
	 */
	private JComponent getComponent(Object value, PropertyConstraint c) {
		// TYPE SWITCH

		if (value instanceof AxxEnum) {
			if (c.isEditable()) {
				AxxEnumComboBoxModel model = new AxxEnumComboBoxModel(true);
				model.setEnum((AxxEnum) value);
				JComboBox combo = new JComboBox(model);
				combo.addActionListener(actionListener);
				return combo;

			} else {
				String val = ((AxxEnum) value).getLabel();
				return new JLabel(val);
			}
		} else if (value instanceof AxxStringEnum) {
			if (c.isEditable()) {
				AxxStringEnumComboBoxModel model =
					new AxxStringEnumComboBoxModel(true);
				model.setEnum((AxxStringEnum) value);
				JComboBox combo = new JComboBox(model);
				combo.addActionListener(actionListener);
				return combo;

			} else {
				String val = ((AxxStringEnum) value).getLabel();
				return new JLabel(val);
			}
		} else if (value instanceof Date) {
			// createComponents disables the PasswordExpiryDate constraint while password aging is
			// on, so the date picker is replaced by fixed text.
			if (!c.isEnabled())
				return new JLabel("Password aging enabled");
		
			else if (c.isEditable()) {
				AxxDateField field = new AxxDateField((Date) value);
				field.addActionListener(actionListener);
				return field;
				
			} else {
				String val = "";
				// Times at or before the epoch, such as new Date(0), show as an empty label.
				if (((Date) value).getTime() > 0)
					val = dateFormat.format((Date) value);
				return new JLabel(val);
			}

		} else if (c != null && !c.isEditable()) {
			if (value instanceof MOID || value instanceof GUIMOID) {
				GUIMOIDRenderer label = new GUIMOIDRenderer();
				label.setBorder(null);
				label.setMOID((MOID) value);
				return label;
			} else {
				String val = value != null ? value.toString() : ""; //$NON-NLS-1$
				AxxUnit unit = c.getUnit();
				// The unit is appended after a space, so a value 5 with unit string "ms" shows as
				// "5 ms".
				if(unit != null) {
					val = val+" "+unit.getUnitString();
				}
				return new JLabel(val);
			}
		} else if (value instanceof AxxInteger) {
			// Its value is read back only when the row has been edited.
			AxxIntegerField field = new AxxIntegerField((AxxInteger) value);

			if(c != null && c.getUnit() != null)
				field.setUnit(c.getUnit().getUnitString());

			field.addKeyListener(keyListener);
			return field;
		} else if (value instanceof Password) {
			return new PasswordButtonUI((Password) value);
		} else if (value instanceof Integer) {
			AxxTextField field = new AxxTextField(10);
			field.addKeyListener(keyListener);

			// setText comes after setDocument so the value is inserted through the new document
			// rather than lost with the old one.
			if (c != null && c.getUnit() != null) {
				field.setDocument(
					new UnitMaskDocument(c.getUnit().getUnitString(), field));
				field.setText(value.toString());
			} else {
				field.setDocument(new MaskCharDocument(4));
				field.setText(value.toString());
			}

			return field;
		} else if (value instanceof String) {
			AxxTextField field = new AxxTextField(value.toString());
			field.addKeyListener(keyListener);
			
			return field;
		}
		else if (value instanceof Boolean) {
			JCheckBox check =
				new JCheckBox("", ((Boolean) value).booleanValue()); //$NON-NLS-1$
			// Not opaque, so the page background shows through.
			check.setOpaque(false);
			check.addActionListener(actionListener);
			return check;
		}
		// Fallback for null and any other type: a read-only label, empty for null.
		return new JLabel(value != null ? value.toString() : ""); //$NON-NLS-1$
	}

	/**
	 * Serves combo boxes, date fields and checkboxes; keyListener serves text-like editors and
	 * fires once per typed character.
	 */
	private ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			handleEdit((Component) e.getSource());
		}
	};

	private KeyListener keyListener = new KeyAdapter() {
		public void keyTyped(KeyEvent e) {
			handleEdit((Component) e.getSource());
		}
	};

	/**
	 * Runs in phases: look up password aging, add a label and editor per row, wire visibility
	 * rules, close the focus cycle, add the filler, optionally request focus, then validate.
	 */
	private void createComponents() {
		int row = 0;
		int num = layout.size();
		int minHeight = 20;
		first = null;
		JComponent prev = null;
		
		boolean isPwdAgingEnabled; 
		// Any failure while reading the policy, including a missing attribute, leaves password
		// aging off.
		try {
			MOID userPolicyQuery = new MOID("no.dravivio.im.vines.security.UserPolicy", "231", moid.getResourceId() );
			isPwdAgingEnabled = ((Boolean) MgtUtil.getInstance().getAttribute(userPolicyQuery, "PasswordAgingEnabled")).booleanValue();
		} catch (Exception e){
			isPwdAgingEnabled = false;
		}
		for (int i = 0; i < num; i++) {
			Item item = layout.get(i);
			String key = item.id;

			// Every non-separator row needs a constraint entry, since propConst is used below
			// without a null check.
			PropertyConstraint propConst = constraints.get(key);

			//Enables / disables picker choice based on password aging
			if(key != null && key.equals("PasswordExpiryDate"))
				propConst.setEnabled(!isPwdAgingEnabled);
			
			item.value =
				values.get(key);

			if (item.type.equals(TYPE_SEPARATOR)) {
				this.add(new JSeparator(JSeparator.HORIZONTAL), getConstraints(row, -1));
			} else {
				String userLabel = propConst.getUserLabel();
				String label = item.label;
				
				if (userLabel != null)
					label = userLabel;
				
				if (useColon)
					label += ":";
				
				// The label keeps its text width but its preferred height is forced to 20 so rows
				// line up evenly.
				item.labelComp = new JLabel(label);
				Dimension minLabelSize = item.labelComp.getPreferredSize();
				minLabelSize.height = minHeight;
				item.labelComp.setPreferredSize(minLabelSize);
				this.add(item.labelComp, getConstraints(row, 0));

				// The radio editor unboxes the row value, so it must be a Boolean.
				if (item.type.equals(TYPE_RADIO_BOOLEAN)) {
					item.comp = new BooleanRadioUI(item);
				} else if (item.type.equals(TYPE_PASSWORDBUTTON)) {
					if (propConst.isEditable()) {
						// Password editors start with a fixed placeholder text, not the loaded
						// value; only what the user enters is written back.
						item.comp = new PasswordButtonUI("foobar");
						item.comp.addKeyListener(keyListener);
					} else {
						item.comp = new JLabel("******");
					}
				} else if (item.type.equals(TYPE_PASSWORD)) {
					if (propConst.isEditable()) {
						item.comp = new JPasswordField("foobar");
						item.comp.addKeyListener(keyListener);
					} else {
						item.comp = new JLabel("******");
					}
				} else {
					item.comp = getComponent(item.value, propConst);
				}

				// A disabled constraint greys out whatever editor was chosen, including read-only
				// labels.
				if (!propConst.isEnabled())
					item.comp.setEnabled(false);

				String tt = item.params.getString("tooltip");
				item.comp.setToolTipText(tt);

				
				this.add(item.comp, getConstraints(row, 1));
				// Each editor points focus to the next row's editor, building a chain that is
				// closed into a loop after the loop.
				if (prev != null)
					prev.setNextFocusableComponent(item.comp);
				prev = item.comp;
				if (first == null)
					first = item.comp;

				addModificationListener(item.comp);
			}

			// Separators also take a row, so grid rows match layout indices, which getConstraints'
			// last-row check uses.
			row++;
		}
		
		// Visibility rules of the form "attribute=value"
		for (int i = 0; i < num; i++) {
			Item item = layout.get(i);
			// A rule reads "attribute=value", e.g. "Mode=2": this row is shown only while the Mode
			// row's current value prints as "2". The rule needs an '=', the named attribute must
			// be in the layout, and the ruled row must not be a separator.
			String visRule = item.params.getString("visible"); //$NON-NLS-1$
			if(visRule != null){
				int idx = visRule.indexOf('=');
				String att = visRule.substring(0, idx);
				String val = visRule.substring(idx+1);
				
				Item ruleItem = layoutMap.get(att);
				VisibleRule rule = new VisibleRule(item, val);
				ruleItem.addEditListener(rule);
				// Applied once at once so the initial visibility matches the loaded value.
				rule.edited(ruleItem);
			}
		}
		
		if (prev != null) {
			prev.setNextFocusableComponent(first);
		}
		this.add(
			emptyComponent,
			new GridBagConstraints(
				1,
				row,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0),
				0,
				0));

		// Deferred to the event queue so the request runs after the current building and layout
		// work has finished.
		if (autoRequestFocus && first != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					first.requestFocus();
				}
			});
		}

		validate();
	}

	/**
	 * Also replaces layoutMap. A null id or missing list gives an empty layout; each config entry
	 * supplies name, mode and label, and is kept as the row's parameters.
	 */
	private List<Item> getLayout(String id) {
		
		layoutMap = new HashMap<String, Item>();
		List<Item> list = new ArrayList<Item>();
		
		if (id != null) {
			Env config = new Env(configFile, false);

			@SuppressWarnings("unchecked")
			ArrayList<Env> cl = (ArrayList<Env>) config.getList(id);
			
			if (cl != null) {
				Iterator<Env> i = cl.iterator();
				while (i.hasNext()) {
					Env envItem = i.next();

					String name = envItem.getString("name"); //$NON-NLS-1$
					String mode = envItem.getString("mode"); //$NON-NLS-1$
					String label = envItem.getString("label"); //$NON-NLS-1$

					Item item = new Item(name, mode, label, envItem);

					list.add(item);
					layoutMap.put(name, item);
				}
			} else {
				log.error("Missing attribute layout: " + id); //$NON-NLS-1$
			}
		}
		return list;

	}

	/**
	 * Collects the names of all non-separator rows; an empty result becomes null.
	 */
	private Filter createFilter(List<Item> layoutItems) {
		Filter includedItems = new Filter(0);
		int num = layoutItems.size();
		for (int i = 0; i < num; i++) {
			Item item = layoutItems.get(i);
			if (!item.type.equals(TYPE_SEPARATOR))
				includedItems.put(item.id, null);
		}
		return (includedItems.size() > 0) ? includedItems : null;
	}

	/**
	 * Runs on the worker thread, not the event thread. Edits are cleared only when the write
	 * succeeds; on failure an error dialog is shown. Either way the dialog is re-enabled and
	 * marked unmodified, the cursor restored and cb called.
	 */
	public void apply(final ICallback cb ) {
		opThread.addOp(new Operation() {
			public Object execute() {
				DesktopWindow app = DesktopWindow.getDesktopWindow(AxxAttributePanel.this);
				IStatus status = null;
				app.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				if (app instanceof DialogWindow) {
					((DialogWindow)app).setEnabled(false);
					status = ((DialogWindow)app).getStatus();
				}
				try {
					setAttributes(status);
					clearEditedRows();
				} catch (Exception e) {
					String msg = "Unable to set attributes"; //$NON-NLS-1$
					Logger.getLogger().error(msg, e);
					app.showExceptionDialog(msg, e);
				}
				if (app instanceof DialogWindow) {
					((DialogWindow)app).setEnabled(true);
					((DialogWindow)app).setModified(false);
				}
				app.setCursor(null);
				
				if(cb != null)
					cb.call(null);
				
				return SUCCESS;
			}
		});
	}

	public void apply() {
		
		apply(null);
		
	}

	/**
	 * Branch order matters: enum rows return their stored object, password editors are checked by
	 * component, and an AxxInteger row that was never edited falls through to null, so a
	 * visibility rule watching it leaves visibility unchanged.
	 */
	private Object getValue(Item item) {
		if (item.value instanceof AxxEnum) {
			return item.value;
		} else if (item.value instanceof AxxStringEnum) {
			return item.value;
		} else if (item.comp instanceof JPasswordField) {
			// The char array from the password field is turned into a String.
			return new String(((JPasswordField) item.comp).getPassword());
		} else if (item.comp instanceof PasswordButtonUI) {
			return ((PasswordButtonUI) item.comp).getPassword();
		} else if (item.value instanceof Date && item.comp instanceof AxxDateField) {
			return ((AxxDateField) item.comp).getDate();
		} else if (item.comp instanceof BooleanRadioUI) {
			return new Boolean(((BooleanRadioUI) item.comp).getValue());
		} else if (item.value instanceof Boolean) {
			return new Boolean(((JCheckBox) item.comp).isSelected());
		} else if (
			item.value instanceof AxxInteger
				&& editedRows.containsKey(item)) {
			return ((AxxIntegerField) item.comp).getValue();
		} else if (
			item.value instanceof String || item.value instanceof Integer) {
			AxxTextField field = (AxxTextField) item.comp;
			Document doc = field.getDocument();

			String newValue = "";

			// Unit documents return the text without the unit suffix.
			if (doc instanceof UnitMaskDocument) {
				newValue = ((UnitMaskDocument) doc).getText(false);
			} else {
				newValue = field.getText();
			}

			if (item.value instanceof String) {
				return newValue;
			} else if (item.value instanceof Integer) {
				// Text that is not a number, such as an empty field, throws NumberFormatException,
				// which apply reports in its error dialog.
				return new Integer(newValue);
			}
		}
		return null;
	}

	/**
	 * Sends only rows that are both editable and edited, updating each row's stored value as it
	 * goes. Returns the written map, which is empty when nothing changed.
	 */
	protected Map<String, Object> setAttributes(IStatus status) throws Exception {
		int num = layout.size();

		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < num; i++) {
			Item item = layout.get(i);

			PropertyConstraint c = constraints.get(item.id);

			if (c != null && c.isEditable()) {
				Object v = getValue(item);
				if (editedRows.containsKey(item)) {
					item.value = v;
					map.put(item.id, v);
				}
			}
		}

		if (map.size() > 0) {

			if (moids != null) {

				if (status != null)
					status.setStatusText("Applying changes...");

				// Null entries are skipped. Progress is reported before the next write: with 4
				// objects the steps are 0, 25, 50 and 75, then 100 at the end.
				for (int i = 0; i < moids.length; i++) {
					if (moids[i] != null)
						mgtUtil.setAttributes(moids[i], map);

					if (status != null)
						status.setStatusProgress((int) ((double) (i) / moids.length * 100.0));
				}

				if (status != null) {
					status.setStatusText("$READY");
					status.setStatusProgress(100);
				}

			} else
				mgtUtil.setAttributes(moid, map);

			// Written values are merged into the cache so getAttribute and getOriginalAttributes
			// reflect them.
			for (Iterator<String> i = map.keySet().iterator(); i.hasNext();) {
				String id = i.next();
				values.put(id, map.get(id));
			}
		}
		return map;
	}

	/**
	 * Setting the field to null makes repeated calls do nothing.
	 */
	public void cleanUp() {
		
		if (opThread != null) {
			opThread.endThread();
			opThread = null;
		}
	}

	public Dimension getPreferredSize() {
		
		Dimension size = super.getPreferredSize();
		
		// Widens the layout's preferred size by 20 pixels.
		size.width = size.width+20; //increases width - IMPORTANT

		return size;
	}

	public MOID getMOID() {
		return moid;
	}
	
	/**
	 * Reads the loaded or applied value, not the editor's current contents.
	 */
	public Object getAttribute(String string) {
		return values.get(string);
	}
	
	/**
	 * Only queues the apply and returns false at once, before the write has run.
	 */
	public boolean apply(Object object) {
		apply();
		return false;
	}
	
	public void updateGUI(Object object) {
	}	

	/**
	 * Works in one of two modes: from a Password value, or from a string for the password-button
	 * layout mode. Clicking opens a PasswordDialog whose callback stores the new value and marks
	 * the row edited.
	 */
	class PasswordButtonUI extends JButton implements ActionListener {

		private static final long serialVersionUID = 2366031853910983351L;
		String strPassword;
		Password password;
		boolean useStringPW = false;

		public PasswordButtonUI(Password password) {
			super("Change password"); //$NON-NLS-1$
			setPassword(password);
			addActionListener(this);
		}

		public PasswordButtonUI(String password) {
			super("Change password"); //$NON-NLS-1$
			setPassword(password);
			addActionListener(this);
		}

		public void setPassword(Password password) {
			this.password = password;
			this.useStringPW = false;
		}

		public void setPassword(String password) {
			this.strPassword = password;
			this.useStringPW = true;
		}

		public void actionPerformed(ActionEvent e) {
			PasswordDialog pd;
			if (useStringPW) {
				pd =
					new PasswordDialog(
						DesktopWindow.getDesktopWindow(AxxAttributePanel.this),
						null,
						strPasswordCallback,
						false,
						false,
						true,
						true,
						6);
			} else {
				// When the active user may change passwords without the old one, no current
				// password is passed to the dialog; otherwise the current Password object is.
				if (UserMgtUtil
					.getInstance()
					.getActiveUser()
					.canChangePasswordWithoutOld()) {
					pd =
						new PasswordDialog(
							DesktopWindow.getDesktopWindow(AxxAttributePanel.this),
							null,
							passwordCallback,
							false,
							false,
							false,
							true,
							6);
				} else {
					pd =
						new PasswordDialog(
							DesktopWindow.getDesktopWindow(AxxAttributePanel.this),
							password,
							passwordCallback,
							true,
							false,
							false,
							true,
							6);
				}
			}
			// The dialog is disposed on close, and its configuration is loaded before it is shown.
			pd.setDefaultCloseOperation(DesktopWindow.DISPOSE_ON_CLOSE);
			pd.initConfig();
			pd.setVisible(true);
		}

		private ICallback passwordCallback = new ICallback() {
			public void call(Object data) {
				Password newpw = (Password) data;
				// A new Password equal to the current one does not mark the row edited; the string
				// callback below marks it every time.
				if (!newpw.equals(PasswordButtonUI.this.password)) {
					PasswordButtonUI.this.setPassword(newpw);

					handleEdit(PasswordButtonUI.this);
				}
			}
		};

		private ICallback strPasswordCallback = new ICallback() {
			public void call(Object data) {
				String newpw = (String) data;
				PasswordButtonUI.this.setPassword(newpw);

				handleEdit(PasswordButtonUI.this);
			}
		};

		/**
		 * A button built from a Password returns that object; one built from a string keeps
		 * password null and returns the string.
		 */
		public Object getPassword() {
			if (password != null) {
				return password;
			} else {
				return strPassword;
			}

		}

	}

	/**
	 * Two radio buttons in one ButtonGroup, labelled by the row's "false" and "true" parameters;
	 * exactly one is selected at start, from the row's Boolean value.
	 */
	public class BooleanRadioUI extends JPanel{
		
		private static final long serialVersionUID = 3995402796199824845L;
		
		JRadioButton falseButton;
		JRadioButton trueButton;
		
		public BooleanRadioUI(Item item){
			this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			
			String falseText = item.params.getString("false");
			String trueText = item.params.getString("true");
			falseButton = new JRadioButton(falseText);
			trueButton = new JRadioButton(trueText);
			this.add(falseButton);
			this.add(trueButton);
			ButtonGroup bg = new ButtonGroup();
			bg.add(falseButton);
			bg.add(trueButton);
			falseButton.setOpaque(false);
			trueButton.setOpaque(false);
			this.setOpaque(false);
			if(((Boolean) item.value).booleanValue())
				trueButton.setSelected(true);
			else
				falseButton.setSelected(true);

			falseButton.addActionListener(brListener);
			trueButton.addActionListener(brListener);
			
		}
		


		public boolean getValue(){
			return trueButton.isSelected();
		}
		
		/**
		 * Reports the panel, not the clicked button, because handleEdit matches the source against
		 * the row's editor, which is this panel.
		 */
		private ActionListener brListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleEdit(BooleanRadioUI.this);
			}
		};

	}
	
	public interface EditListener{
		public void edited(Item item);
	}
	
	/**
	 * Shows or hides both the label and the editor of its row by comparing the watched row's
	 * value, as text, with the expected string, e.g. Boolean true against "true". A null value
	 * leaves visibility unchanged.
	 */
	public class VisibleRule implements EditListener{
		
		private Item item;
		private String value;
		
		public VisibleRule(Item item, String value){
			this.item = item;
			this.value = value;
		}
		
		public void edited(Item editItem){
			Object val = getValue(editItem);
			if(val != null){
				val = val.toString();
				boolean vis = value.equals(val);
				this.item.comp.setVisible(vis);
				this.item.labelComp.setVisible(vis);
				
			}
		}
		
	}
	
}
