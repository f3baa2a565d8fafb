package no.dravivio.client.gui.text;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import no.dravivio.client.gui.Client;

/**
 * A JTextField with an attached popup. A white list of values is presented and the user can type any value, not nessesarily a value from the white list (NB: not a feature to be encouraged!).
 * The value to be presented in the white list must be compitable with the defined pattern.
 * 
 */
public class PatternPopupDocument extends PlainDocument implements KeyListener,FocusListener
{
	private String allDelims = "./-:,"; // A string with all possible delim chars.
	private ComboManipulator popup=new ComboManipulator(); // Keeps a combo box (this is what the popup really is) to show, enable and disable, and feed with relevant stuff.

	private JComboBox combo; // The combo box to use for the popup.
	private JTextComponent comp; // The text component that is everything about. (The textfield of the combo.
	private JTable editTable; // If the JTextField is used as editor in a table, this will be set to that table.

	private String pattern; // The user defined pattern to match and give guides for.
	private ArrayList items; // The words of the pattern.
	private ArrayList delims; // The delims between the words.
	private String delimTypes = ""; // All the unique delims found in the pattern.
	private IPopupQuery queryObject; // The query object used to find values for the combo box.

	private int oldLevel = -1; // Keeps the last current level. Only gives popup on level changes.
	private boolean ignore = false; // Used internally to avoid recursions.

	private MouseListener editorMouseListener = new MouseAdapter()
	{ // Give us proper take on mouse clicks.
		public void mouseReleased(MouseEvent e)
		{
			int cpos = comp.getCaretPosition();
			showCorrectPopup(cpos);
		}
	};

	/**
	 * Installs an editor on the JComboBox and uses this document for its text component.
	 * 
	 * @param combo The JComboBox to show the popup values in.
	 */
	public PatternPopupDocument(JComboBox combo)
	{
		this.combo = combo;
		combo.setEditor(new PopupEditor());
		// The editor must be installed first so that comp is the PopupEditor's text field this
		// document is attached to.
		comp = (JTextComponent) combo.getEditor().getEditorComponent();
		comp.addMouseListener(editorMouseListener);
		comp.setDocument(this);
		setPattern("C.B.K.L.M");
		comp.addKeyListener(this);
		comp.addFocusListener(this);
		// Up and down are mapped to a no-op so the text field does not consume them; keyPressed
		// moves the popup selection instead.
		comp.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "ignore");
		comp.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "ignore");
		comp.getActionMap().put("ignore", ignoreAction);
	}

	/**
	 * Assuming we are used as an editor in a JTable, you should call this to allow some of the special ops
	 * against the table, like cancel.
	 * 
	 * @param table The table in which the JTextField (this document) is a table editor for.
	 */
	public void setTable(JTable table)
	{
		editTable = table;
	}

	Action ignoreAction = new AbstractAction("ignore")
	{ // Implements a non-op for vertical keys - to give proper movement in the popup rather than the textfield.
		public void actionPerformed(ActionEvent e)
		{}
	};

	/**
	 * Push the string (giving a string will by definition move the cursor 1 pos after the new string).
	 * Calls showCorrectPopup.
	 * 
	 */
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		// While ignore is set, inserts are dropped entirely, since combo updates would otherwise
		// write back into the text and retrigger the popup.
		if (!ignore)
		{
			if (str == null)
			{
				return;
			}
			super.insertString(offs, str, a);
			showCorrectPopup(comp.getCaretPosition());
		}
	}

	// Syntactic sugar.
	private int firstDelim(int from, String text)
	{
		int result = -1;
		for (int pos = from; pos < text.length(); pos++)
			if (delimTypes.indexOf(text.charAt(pos)) != -1)
			{
				result = pos;
				break;
			}
		return result;
	}

	// Syntactic sugar.
	private int lastDelim(int from, String text)
	{
		int start = from;
		// Returns -1 when no delimiter lies at or before from.
		while (start >= 0 && delimTypes.indexOf(text.charAt(start)) == -1)
			start--;
		return start;
	}

	/*
	* The heart of the matter ...
	*/
	public void showCorrectPopup(int cpos)
	{
		String s = comp.getText();
		int subPos = cpos;
		if (cpos > s.length())
			subPos = s.length();
		// The text before the last delimiter left of the caret holds the already completed levels,
		// e.g. "1.2.3" with caret 4 gives "1.2".
		String sub = s.substring(0, cpos);
		int highest = lastDelim(sub.length() - 1, sub);
		if (highest == -1)
			sub = "";
		else
			sub = sub.substring(0, highest);
		int level = currentLevel(s, cpos);
		// Levels past the last pattern item have nothing to offer, so the popup is hidden.
		if (level < items.size())
		{ // If pattern allow that  level.
			// Same level with popup open: only the selection follows the typed value, no new
			// query.
			if (popup.isVisible() && level == oldLevel)
			{ // If same level, don't query, just show.
				popup.setSelection(currentValue(s, cpos));
				return;
			}
			List list = getValues(sub);
			popup.disable();
			popup.setPossibleValues(list);
			popup.setLevel(level);
			popup.setSelection(currentValue(s, cpos));
			popup.enable();
			oldLevel = level;
		}
		else
		{ // Don't enable popup on not viable levels.
			popup.disable();
		}
	}

	// Finds the level by interpret pre-text.
	private int currentLevel(String text, int cpos)
	{
		int cnt = 0;
		text = text.substring(0, cpos);
		for (int i = 0; i < text.length(); i++)
			if (delimTypes.indexOf(text.charAt(i)) != -1)
				cnt++;
		return cnt;
	}

	// Takes out the current editor value (the value split by delim before and rear)
	private String currentValue(String text, int cpos)
	{
		// Example: "12.34.5" with caret 4 gives start 3 and end 5, value "34".
		int start = lastDelim(cpos - 1, text);
		start++;
		int end = firstDelim(cpos, text);
		if (end == -1)
			end = text.length();
		return text.substring(start, end);
	}

	private List getValues(String pre)
	{
		List result = null;
		String queryFor = "";
		HashMap query = new HashMap();
		int cnt = 0;
		// Each completed level that parses as an integer is keyed by its pattern item name; a
		// level that does not parse is left out of the query.
		StringTokenizer st = new StringTokenizer(pre, delimTypes);
		while (st.hasMoreTokens())
		{
			String t = st.nextToken();
			try
			{
				Integer i = new Integer(t);
				query.put(items.get(cnt), i);
			}
			catch (NumberFormatException e)
			{
				// Not a known numeric value for this level.
			}
			cnt++;
		}
		if (cnt < items.size())
			queryFor = (String) items.get(cnt);
		if (queryObject != null)
		{
			result = queryObject.query(queryFor, query);
		}
		else
		{ // Possible general pupose values 1,2,3,4,...length +1
			result = new ArrayList();
			// Without a query object the fallback list is 1 to pre.length()+1.
			for (int i = 0; i < pre.length() + 1; i++)
				result.add("" + (i + 1));
		}
		return result;
	}

	public void keyTyped(KeyEvent e)
	{
		// Not used.
	}

	public void keyReleased(KeyEvent e)
	{
		// Not used.
	}

	// A syntactic sugar and doc cleaner method.
	private void checkAndInsert(String sep)
	{ // Insert the current selection and a delim at end.
		String sel = popup.getSelection();
		if (sel != null)
		{
			int cpos = comp.getCaretPosition();
			String t = comp.getText();
			String current = currentValue(t, cpos);
			// Rewrites when the typed value differs from the selection or a delimiter is to be
			// added; text after the caret is discarded.
			if (!current.equals(sel) || sep.length() > 0)
			{
				t = t.substring(0, cpos);
				int pos = lastDelim(t.length() - 1, t);
				pos++;
				t = t.substring(0, pos) + sel + sep;
				comp.setText(t);
			}
		}
	}

	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			int l = currentLevel(comp.getText(), comp.getCaretPosition());
			// On a non-last level Enter completes the value with that level's delimiter; on the
			// last it completes without one and ends table editing.
			if (l < items.size() - 1)
			{
				checkAndInsert((String) delims.get(l));
				showCorrectPopup(comp.getCaretPosition());
			}
			else
			{
				checkAndInsert("");
				if (editTable != null)
					editTable.editingStopped(new ChangeEvent(editTable));
			}
		}
		else if (delimTypes.indexOf(e.getKeyChar()) != -1)
		{
			checkAndInsert("");
			int cpos = comp.getCaretPosition();
			showCorrectPopup(cpos);
		}
		else if (e.getKeyCode() == KeyEvent.VK_UP)
		{
			popup.previousSelection();
		}
		else if (e.getKeyCode() == KeyEvent.VK_DOWN)
		{
			popup.nextSelection();
		}
		else if (e.getKeyCode() == KeyEvent.VK_LEFT)
		{
			// Key events arrive before the caret moves, so the expected new position is passed.
			int cpos = comp.getCaretPosition();
			if (cpos > 0)
				cpos--;
			showCorrectPopup(cpos);
		}
		else if (e.getKeyCode() == KeyEvent.VK_RIGHT)
		{
			int l = currentLevel(comp.getText(), comp.getCaretPosition());
			if (l < items.size() - 1)
			{
				checkAndInsert((String) delims.get(l));
			}
			else
			{
				checkAndInsert("");
			}
			int cpos = comp.getCaretPosition();
			if (cpos < comp.getText().length())
				cpos++;
			showCorrectPopup(cpos);
		}
		else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
		{
			int cpos = comp.getCaretPosition();
			if (cpos > 0)
				cpos--;
			showCorrectPopup(cpos);
		}
		else if (e.getKeyCode() == KeyEvent.VK_HOME)
		{
			showCorrectPopup(0);
		}
		else if (e.getKeyCode() == KeyEvent.VK_END)
		{
			showCorrectPopup(comp.getText().length());
		}
		else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			if (editTable != null)
				editTable.editingCanceled(new ChangeEvent(editTable));
		}
	}

	//------------------------- focusListener -------------------------

	public void focusGained(FocusEvent e)
	{
		showCorrectPopup(comp.getCaretPosition());
	}

	public void focusLost(FocusEvent e)
	{
		popup.disable();
	}

	public static void main(String[] args)
	{
		Client.preInit();
		CBKLMTest test = new CBKLMTest();
		test.setFrameType("frame");
		test.setVisible(true);
	}

	/**
	 * Sets the pattern. This method may be called to set the real pattern at the time of editing.
	 * The pattern is a set of indicators like L, M, X ,C or what ever names you like to use and some 
	 * delim characters like ".", "/", ":", "-" or ",", e.g. "C.B.K.L.M".
	 * 
	 * @param pattern The pattern to give up.
	 */
	public void setPattern(String pattern)
	{
		this.pattern = pattern;
		items = new ArrayList();
		delims = new ArrayList();
		delimTypes = "";
		// Tokens alternate item, delimiter, e.g. "C.B.K.L.M" gives items C,B,K,L,M and delims of
		// four "."; delimTypes holds each delimiter character once.
		StringTokenizer st = new StringTokenizer(pattern, allDelims, true); // Give ALL tokens.
		while (st.hasMoreTokens())
		{
			String t = st.nextToken();
			items.add(t);
			if (st.hasMoreTokens())
			{
				String d = st.nextToken();
				delims.add(d);
				if (delimTypes.indexOf(d.charAt(0)) == -1)
					delimTypes += d.charAt(0);
			}
		}
	}

	/**
	 * Sets a query object. The query object is called with the item of each level and the known previous levels value.
	 * It will be called for all levels including last.
	 * 
	 * @param query The query implementation that is used to match.
	 */
	public void setQuery(IPopupQuery query)
	{
		queryObject = query;
	}

	/**
	 * A small class that hides the complexity of binding and maniplating 
	 * a combo box in "popup mode"
	 */
	class ComboManipulator
	{
		JLabel first = new JLabel(""); // Labels describing the items before, at and after the current level.
		JLabel highlight = new JLabel();
		JLabel last = new JLabel();

		/**
		 * Set the level by a pointer. This will be used on the "last" and "first" labels to give a proper view.
		 * 
		 * @param level the number of the current level. 0 = first.
		 */
		public void setLevel(int level)
		{
			StringBuffer firstStr = new StringBuffer();
			// level must be below items.size(); showCorrectPopup checks this before calling.
			String highlightStr = (String) items.get(level);
			StringBuffer lastStr = new StringBuffer();
			for (int i = 0; i < level; i++)
			{
				firstStr.append(items.get(i));
				firstStr.append(delims.get(i));
			}
			for (int i = level + 1; i < items.size(); i++)
			{
				lastStr.append(delims.get(i - 1));
				lastStr.append(items.get(i));
			}
			first.setText(firstStr.toString());
			highlight.setText(highlightStr);
			last.setText(lastStr.toString());
		}

		/**
		 * Sets the values to be displayed on the current level.
		 * 
		 * @param values The possible values to present in the current level.
		 */
		public void setPossibleValues(List values)
		{
			// Filling the combo calls setItem on the editor, which ignore keeps from inserting
			// text.
			ignore = true;
			combo.removeAllItems();
			if (values != null)
				for (int i = 0; i < values.size(); i++)
					combo.addItem("" + values.get(i));
			ignore = false;
		}

		public void setSelection(String text)
		{
			ignore = true;
			combo.setSelectedItem(text);
			ignore = false;
		}

		public String getSelection()
		{
			String result = null;
			Object i = combo.getSelectedItem();
			if (i != null)
				result = i.toString();
			return result;
		}

		public void nextSelection()
		{
			ignore = true;
			int idx = combo.getSelectedIndex();
			if (idx < combo.getItemCount() - 1)
			{
				combo.setSelectedIndex(idx + 1);
			}
			else if (combo.getItemCount() > 0)
			{
				combo.setSelectedIndex(0);
			}
			ignore = false;
		}

		public void previousSelection()
		{
			ignore = true;
			int idx = combo.getSelectedIndex();
			if (idx > 0)
			{
				combo.setSelectedIndex(idx - 1);
			}
			else
			{
				combo.setSelectedIndex(combo.getItemCount() - 1);
			}
			ignore = false;
		}

		public void enable()
		{
			// Deferred so the popup opens after the current event is processed.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					combo.showPopup();
				}
			});
		}

		public void disable()
		{
			combo.hidePopup();
		}

		public boolean isVisible()
		{
			return combo.isPopupVisible();
		}
	}

	
	class PopupEditor implements ComboBoxEditor
	{
		JTextField editorComp = new JTextField();

		PopupEditor()
		{
			editorComp.setBorder(null);
		}

		public void addActionListener(ActionListener l)
		{
		}

		public Component getEditorComponent()
		{
			return editorComp;
		}

		/**
		 * Returns null so the combo never reads the item back from this editor.
		 */
		public Object getItem()
		{
			return null;
		}

		public void removeActionListener(ActionListener l)
		{
		}

		public void selectAll()
		{}

		public void setItem(Object anObject)
		{
			// A real selection by the user completes the current level and moves to the next.
			if (anObject != null && !ignore)
			{
				int l = currentLevel(comp.getText(), comp.getCaretPosition());
				if (l < items.size() - 1)
				{
					checkAndInsert((String) delims.get(l));
				}
				else
				{
					checkAndInsert("");
				}
				int cpos = comp.getCaretPosition();
				if (cpos < comp.getText().length())
					cpos++;
				showCorrectPopup(cpos);
			}
		}
	}
}
