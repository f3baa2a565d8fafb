package no.dravivio.client.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.CommandContainer;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.action.ICommand;

/**
 * Document which we can attach to a textfield or textpane and
 * combine with an ActionPopup. It will trigger the popup when
 * relevant.
 */
public class ActionFieldDocument extends PlainDocument implements KeyListener, FocusListener {
	ActionPopup popup;
	JTextComponent comp;
	String lastModule = "";
	String lastCmd = null;

	public ActionFieldDocument(JTextComponent comp) {
		this.comp = comp;
		popup = new ActionPopup(comp);
		comp.addKeyListener(this);
		comp.addFocusListener(this);
		comp.setDocument(this);
	}

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		// A null insert is ignored and no popup update happens.
		if (str == null)
			return;
		super.insertString(offs, str, a);
		// The popup follows the caret after every insert.
		showCorrectPopup(comp.getCaretPosition());
	}

	public void showCorrectPopup(int cpos) {
		// Determine which part of the command string
		// the caret is in. Pretty simple right now.
		String s = comp.getText();
		// Only the first dot is treated as the module separator, and only the first '(' after it
		// starts the parameters.
		int idx = s.indexOf('.');
		int ppos = s.indexOf('(', idx);
		String module = null;
		String cmd = null;

		if (idx > -1) {
			// For "mod.cmd(a" this gives module "mod" and cmd "cmd".
			module = s.substring(0, idx);
			if (ppos == -1)
				cmd = s.substring(idx+1);	// No param yet
			else
				cmd = s.substring(idx+1, ppos);
		}
		else
			module = s;

		// The caret position decides which of the three lists is shown: modules, commands or
		// parameters.
		if (idx != -1 && (cpos) > idx) {
			if (ppos != -1 && cpos > ppos) {
				// Between parenthesis
				String param = "";
				int sp;

				// Calculate parameter nr.
				int ep = s.indexOf(':', cpos);	// Find out if we are at a name of a param
				if (ep == -1)
					ep = s.indexOf(',', cpos);
				if (ep == -1)
					ep = s.indexOf(')', cpos);
				if (ep == -1)
					ep = s.length();
				String s2 = s.substring(ppos+1, ep);	// Only string between endcar and parenthesis is of interest
				// The last comma in s2 marks the start of the current parameter.
				sp = s2.lastIndexOf(',');
				param = s2.substring(sp+1);

				updateList(module, cmd);
				popup.setSelection(param);
			}
			else {
				// Between dot and parenthesis
				updateList(module, null);
				popup.setSelection(cmd);
			}
		}
		else {
			// Before the dot
			updateList(null, null);
			popup.setSelection(module);
		}
	}

	public void updateList(String module, String cmd) {
		CommandManager cm =  CommandManager.getInstance();

		if (cm != null) {
			// Uses reference comparison; equal strings built separately count as changed and
			// rebuild the list.
			if (module == lastModule && cmd == lastCmd) {
				// Just make sure its enabled
				if (!popup.isVisible())
					popup.enable();
				return;
			}

			lastModule = module;
			lastCmd = cmd;

			List list;

			if (module == null)
				list = cm.getIdList();
			else
				if (cmd == null) {
					CommandContainer cc = cm.getContainer(module);
					// Assumes the module exists; cc is not checked for null.
					list = cc.getIdList();
				}
				else {
					CommandContainer cc = cm.getContainer(module);
					ICommand c = cc.getCommand(cmd);
					// Assumes the command exists; c is not checked for null.
					AxxParam p = c.getParamData();
					list = p.getVariables();
				}

			popup.setPossibleValues(list);
			popup.enable();
		}
	}

	// KeyListener
	public void keyTyped(KeyEvent e) {}

	public void keyReleased(KeyEvent e) {}

	public void keyPressed(KeyEvent e) {
		// Navigate and select among the possible
		// values shown in the popup window.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			String sel = popup.getSelection();
			if (sel != null) {
				int pos = comp.getCaretPosition();
				String s = comp.getText();

				// Calculate the word around caret position. It is allowed to type
				// around the word and choose word at caret position.
				int p = pos;
				int startPos = 0;
				int endPos = 0;
				String tokens = ".,()";

				// Calculate higher bound
				endPos = s.length();
				// Move right to the next '.', ',', '(' or ')' to find the end of the word being
				// replaced.
				if (p < s.length()) {
					while (p < s.length() && tokens.indexOf(s.charAt(p))==-1)
						p++;
					endPos = p;
				}

				// Calculate lower bound
				p = pos-1;
				startPos = 0;
				// When the caret is at 0 or 1, the search is skipped and the start stays at 0.
				if (p < s.length() && p > 0) {
					while (p >= 0 && tokens.indexOf(s.charAt(p))==-1)
						p--;
					startPos = p+1;
				}

				System.out.println("Caret: "+pos+" Start: "+startPos+" End: "+endPos);

				comp.setSelectionStart(startPos);
				comp.setSelectionEnd(endPos);
				// Enter replaces the word under the caret with the selected popup value.
				comp.replaceSelection(sel);
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_PERIOD) {
			// Nothing to do for a period
		}
		else if (e.getKeyCode() == KeyEvent.VK_UP) {
			popup.previousSelection();
		}
		else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			popup.nextSelection();
		}
		else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
			int cpos = comp.getCaretPosition();
			// Key events arrive before the caret moves, so the expected new position is computed
			// by hand.
			if (cpos > 0) cpos--;
			showCorrectPopup(cpos);
		}
		else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
			int cpos = comp.getCaretPosition();
			if (cpos < comp.getText().length()) cpos++;
			showCorrectPopup(cpos);
		}
		else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			int cpos = comp.getCaretPosition();
			if (cpos > 0) cpos--;
			showCorrectPopup(cpos);
		}
		else if (e.getKeyCode() == KeyEvent.VK_HOME) {
			showCorrectPopup(0);
		}
		else if (e.getKeyCode() == KeyEvent.VK_END) {
			// Passing length+1 puts the position past the end, so the checks that need cpos > idx
			// or cpos > ppos succeed.
			showCorrectPopup(comp.getText().length()+1);
		}
	}

	// FocusListener
	public void focusGained(FocusEvent e) {
		showCorrectPopup(comp.getCaretPosition());
		popup.enable();
	}

	public void focusLost(FocusEvent e) {
		// The popup is hidden while the field does not have focus.
		popup.disable();
	}
}
