package no.dravivio.client.appl.fieldeditor;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;

import no.dravivio.client.appl.tedit.TextEditor;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.template.IDbOperations;
import no.dravivio.client.gui.toolbar.ToolbarButton;
import no.dravivio.client.util.ConvUtil;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.client.util.StringUtil;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;

/**
 * Text editor whose toolbar combo lists field names; the insert button wraps the selected name in
 * the start and end markers at the caret.
 */
public class FieldEditor extends TextEditor implements IDbOperations {

	private final static String NO_FIELDS = "No fields defined";
	private final static String TOOLBAR_ID = "Fields";

	private EventListenerList listenerList = new EventListenerList();
	private JComboBox combo;
	private String startMarker = "%";
	/**
	 * Both markers default to "%", so inserting field foo gives "%foo%" until setMarkers is
	 * called.
	 */
	private String endMarker = startMarker;

	/**
	 * Initializes user interface.
	 */
	public void initUI(String[] switches) {
		// The superclass must build the window first, since getToolbarContainer and textArea are
		// used below.
		super.initUI(FieldEditorApplicationContext.ACTIONS);
		
	  // Add fields panel
	  Toolbar tb = new Toolbar(TOOLBAR_ID, TOOLBAR_ID);
	 
	  JPanel fieldsPanel = new JPanel(new BorderLayout());
	  fieldsPanel.add(new JLabel("Fields "), BorderLayout.WEST);
	 
	  // The combo is never empty: the NO_FIELDS placeholder stands in when there is nothing to
	  // insert.
	  combo = new JComboBox(new Object[] {NO_FIELDS });
	  combo.setMaximumRowCount(25);
	  fieldsPanel.add(combo, BorderLayout.CENTER);
	  
	  ToolbarButton btn;
	  btn = new ToolbarButton("Insert Selected Field",ResourceService.getInstance().getImage("16x16/InsertField.gif"));
	  btn.setShowLabel(false);
	  btn.addActionListener(new ActionListener() {
	   public void actionPerformed(ActionEvent e) {
	    // Selecting the placeholder inserts nothing; a null selection would throw here, so the
	    // combo must keep at least one item.
	    String item = (String)combo.getSelectedItem();
	    if (!item.equals(NO_FIELDS))
	    	try {
	     textArea.insert(startMarker + item + endMarker, textArea.getCaretPosition());
	    	} catch (BadLocationException e1) {
	    	}
	    // Focus goes back to the text either way, so typing can continue after an insert.
	    textArea.requestFocus();
	   }
	  });
	  
	  JToolBar insertToolbar= new JToolBar("Hidden");
	  insertToolbar.setBorder(new EmptyBorder(0, 0, 0, 0));
	  insertToolbar.setFloatable(true);
	  insertToolbar.setRollover(true);
	  insertToolbar.add(btn);
	  btn.setMargin(new Insets(0,0,0,0));
	  fieldsPanel.add(insertToolbar, BorderLayout.EAST);

	  tb.add(fieldsPanel);
	  tb.setFillWidth(true);
	  getToolbarContainer().add(tb);
	  getToolbarContainer().setTitlesEnabled(false);

	}
	
	/**
	 * Sets the text, turning escaped "\n" sequences into line breaks.
	 */
	public void setText(String text) {
		// Stored text keeps line breaks as the two characters backslash and n; this turns "a\\nb"
		// into two lines.
		super.setText(StringUtil.replace(text, "\\n", "\n"));
	}
	
	/**
	 * Gets the text, escaping line breaks as "\n" sequences.
	 */
	public String getText() {
		String text = super.getText();
		// The reverse of setText, so a text read back can be stored again as one line.
		text = StringUtil.replace(text, "\n", "\\n");
		return text;
	}	
	/**
	 * Does nothing.
	 */
	public void clear() {
	}
	
	/**
	 * Does nothing.
	 */
	public void load(Object source) {
	}

	/**
	 * Notifies the save listeners.
	 */
	public void save() {
		fireSaveEvent();
	}

	/**
	 * Checks if content is edited.
	 */
	public boolean isEdited() {
		// Always false, so callers never see unsaved changes in this editor.
		return false;
	}
	/**
	 * Does nothing.
	 */
	public void open(String location) {
	}
	/**
	 * Does nothing.
	 */
	public void save(String location) {
	}
	
	/**
	 * Adds ActionListener on save events.
	 */
	public void addSaveListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}
	/**
	 * Removes ActionListener on save events.
	 */
	public void removeSaveListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}	
	/**
	 * Fires a save event.
	 */
	protected void fireSaveEvent() {
		// Every registered listener gets its own ActionEvent with command "Save" and this editor
		// as source.
		EventListener[] list = listenerList.getListeners(ActionListener.class);
		for (int i = 0; i < list.length; i++) {
			((ActionListener)list[i]).actionPerformed(new ActionEvent(this, 0, "Save"));
		}
	}
	/**
	 * Configures fields from the attributes of the specified MOID. 
	 */
	public void setFields(MOID moid) {
		int num = 0;
		// Old fields are cleared first so a failed lookup does not leave the previous target's
		// names.
		combo.removeAllItems();
		try {
			MBeanInfo info = MgtUtil.getInstance().getMgtService().getMBeanInfo(moid);
			MBeanAttributeInfo[] attr = info.getAttributes();
			ArrayList list = new ArrayList();
			for (int i = 0; i < attr.length; i++) {
				list.add(attr[i].getName());
			}
			Object[] arr = ConvUtil.toStringArray(list);
			// Names are sorted so the list is in alphabetical order whatever order the MBean
			// reports.
			Arrays.sort(arr);
			for (; num < arr.length; num++) {
				combo.addItem(arr[num]);
			}
 		} catch (Throwable t) {
		}
		// Any failure during lookup, or no attributes at all, leaves num at 0 and puts back the
		// placeholder.
		if (num == 0)
			combo.addItem(NO_FIELDS); 
	}
		
	/**
	 * Configures fields from the specified field names. 
	 */
	public void setFields(String[] fields) {
		// A null array keeps the current list; an empty array leaves only the placeholder.
		if (fields != null) {
			combo.removeAllItems();
			for (int i = 0; i < fields.length; i++) {
				combo.addItem(fields[i]);
			}
			if (fields.length == 0)
				combo.addItem(NO_FIELDS);
		}
	}
	/**
	 * Sets markers for start and end of field.
	 * @param start The marker for the start of a field.
	 * @param end The marker for the end of a field.
	 */
	public void setMarkers(String start, String end) {
		startMarker = start;
		endMarker = end;
	}
}
