/*
 * Abstract single-document text editor window built around an EditorArea in a scroll pane. initUI
 * must run first: it creates the editor and a first document of the chosen document type, then
 * wires the caret status, action states and popup menu. setDocument moves the two undo listeners
 * from the old document to the new one, so Save, Undo and Redo track the document being shown.
 * Config, address and parameter handling open files and restore word wrap and the recent-file
 * list.
 */
package no.dravivio.client.gui.sdi;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.FindDialog;
import no.dravivio.client.gui.ISearchable;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxUndoEdit;
import no.dravivio.client.gui.action.AxxUndoManager;
import no.dravivio.client.gui.action.UndoRedoListener;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.sdi.cmd.WordWrapAction;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.template.IClipboardOperations;
import no.dravivio.client.gui.template.IDocumentOperations;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.client.gui.template.IFindOperations;
import no.dravivio.client.gui.template.ISelectOperations;
import no.dravivio.client.gui.template.IUndoRedoOperations;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.CutAction;
import no.dravivio.client.gui.template.cmd.PasteAction;
import no.dravivio.client.gui.template.cmd.RedoAction;
import no.dravivio.client.gui.template.cmd.SaveAction;
import no.dravivio.client.gui.template.cmd.SelectAllAction;
import no.dravivio.client.gui.template.cmd.UndoAction;
import no.dravivio.common.Env;
import no.dravivio.common.IEnvParam;
import no.dravivio.common.Logger;

public abstract class SDIWindow extends CommonWindow implements IClipboardOperations,
        IFileOperations, ISelectOperations, IDocumentOperations, IFindOperations, IUndoRedoOperations, IEnvParam {

    /**
     * Serves both as the address protocol name and as the parameter key that carries a file name.
     */
    private static final String FILE = "file";
    /**
     * Action names enabled only while some text is selected.
     */
    private static final String[] ACTIONS = {"Copy", "Cut"};
    /**
     * Config key under which the word wrap setting is stored.
     */
    private static final String WORDWRAP = "Wordwrap";

    protected JScrollPane scrollPane;
    protected EditorArea textArea;
    /**
     * Shows the caret as one-based "line : column".
     */
    private JLabel cursorPos = new JLabel("1 : 1");

    /**
     * Class of the documents that createDocument makes; it must implement IDocument.
     */
    private Class docType;

    /**
     * Find and replace dialog, created on first use and then reused.
     */
    private FindDialog dlg;

    /**
     * On each undoable edit, the Save action's enabled state is made to match the document's
     * changed flag; it is only set when the two differ.
     */
    private UndoableEditListener undoListener = new UndoableEditListener() {
        public void undoableEditHappened(UndoableEditEvent e) {
            boolean changed = getDocument().isChanged();
            if (changed != appContext.isActionEnabled("Save")) {
                appContext.setActionEnabled("Save", changed);
            }
        }
    };

    /**
     * Moves the caret after undo or redo: to the edit's offset after undo, and to its last
     * character after redo. Example: offset 5, length 3 puts the caret at 7 after redo.
     */
    private UndoRedoListener undoRedoListener = new UndoRedoListener() {
        public void undoHappened(UndoableEdit e) {
            AxxUndoEdit edit = (AxxUndoEdit) e;
            textArea.setCaretPosition(edit.getOffset());
        }

        public void redoHappened(UndoableEdit e) {
            AxxUndoEdit edit = (AxxUndoEdit) e;
            // A zero-length edit at offset 0 would ask for position -1; errors here are ignored so
            // a redo is never aborted by caret placement.
            try {
                textArea.setCaretPosition(edit.getOffset() + edit.getLength() - 1);
            } catch (Throwable t) {
            }
        }
    };

    public void initUI(String[] switches) {
        // The superclass setup runs first, since appContext and statusBar are used below.
        super.initUI(switches);
        setLayout(new BorderLayout());

        textArea = new EditorArea();
        scrollPane = new JScrollPane(textArea);
        add(scrollPane, BorderLayout.CENTER);

        textArea.setFont(new Font("Courier New", Font.PLAIN, 13));
        textArea.requestFocus();

        setMainFocus(textArea);
        // Painting the viewport in the editor's color keeps the area below the last line the same
        // color as the text.
        scrollPane.getViewport().setBackground(textArea.getBackground());

        // Uses UndoableTextDocument by default; a type set earlier with setDocumentType is kept.
        if (docType == null) {
            setDocumentType(UndoableTextDocument.class);
        }

        // Registers the editor as the active ISearchable in the application context.
        appContext.setActive(ISearchable.class, textArea);

        // A fixed width of 75 keeps the status cell from resizing as the numbers change.
        cursorPos.setPreferredSize(new Dimension(75, cursorPos.getPreferredSize().height));
        cursorPos.setHorizontalAlignment(SwingConstants.CENTER);
        statusBar.add("CursorPos", cursorPos, 75);

        // Needs docType to be set already, which the default above ensures.
        newaction();

        textArea.addCaretListener(new CaretListener() {
            private int line;

            public void caretUpdate(CaretEvent e) {
                int pos = e.getDot();
                int mark = e.getMark();
                try {
                    line = textArea.getLineOfOffset(pos);
                    // Example: caret offset 12 on line index 2, whose start offset is 10, shows "3
                    // : 3". If the offset lookup fails, the previous text stays.
                    cursorPos.setText((line + 1) + " : " + (1 + pos - textArea.getLineStartOffset(line)));
                } catch (BadLocationException ex) {
                }
                // Copy and Cut are enabled only while the dot and mark differ, which means text is
                // selected.
                appContext.setActionEnabled(ACTIONS, pos != mark);
            }
        });

        textArea.requestDefaultFocus();

        // Asks for focus again after pending events are processed, in case the earlier requests
        // came before the window could take focus.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                textArea.requestFocus();
            }
        });

        // The menu holds only actions registered in the context, with a separator after Undo. The
        // separator before Select All is added when anything came before it; that count includes
        // the Undo separator.
        AxxPopupMenu popup = new AxxPopupMenu(true);
        if (appContext.getAction(UndoAction.class) != null) {
            popup.add(appContext.getAction(UndoAction.class));
            popup.addSeparator();
        }
        if (appContext.getAction(CutAction.class) != null) {
            popup.add(appContext.getAction(CutAction.class));
        }
        if (appContext.getAction(CopyAction.class) != null) {
            popup.add(appContext.getAction(CopyAction.class));
        }
        if (appContext.getAction(PasteAction.class) != null) {
            popup.add(appContext.getAction(PasteAction.class));
        }
        if (popup.getComponentCount() > 0) {
            popup.addSeparator();
        }
        if (appContext.getAction(SelectAllAction.class) != null) {
            popup.add(appContext.getAction(SelectAllAction.class));
        }
        setPopupMenu(popup);
    }

    /**
     * Affects only documents created later by createDocument.
     */
    public void setDocumentType(Class cls) {
        docType = cls;
    }

    public void newaction() {
        // Replaces the current document with a freshly created, empty one.
        setDocument(createDocument());
    }

    /**
     * The document type needs a public no-argument constructor. An UndoableTextDocument also gets
     * the application context and the caret-moving undoRedoListener. Any failure is logged and
     * null is returned.
     */
    protected IDocument createDocument() {
        try {
            Class cls = Class.forName(docType.getName());
            IDocument document = (IDocument) cls.newInstance();
            if (document instanceof UndoableTextDocument) {
                ((UndoableTextDocument) document).setApplicationContext(appContext);
                ((UndoableTextDocument) document).getUndoManager().addUndoRedoListener(undoRedoListener);
            }
            return document;
        } catch (Throwable t) {
            Logger.getLogger().error("Unable to create new document of type " + docType.getName(), t);
            return null;
        }
    }

    /**
     * The old document's listeners are removed before the new one is shown, so its edits no longer
     * toggle Save or move the caret. The undoRedoListener is added in createDocument, not here, so
     * a document passed in from elsewhere only gains the undoListener.
     */
    public void setDocument(IDocument document) {
        Document current = textArea.getDocument();
        if (current != null) {
            current.removeUndoableEditListener(undoListener);
        }
        if (current instanceof UndoableTextDocument) {
            ((UndoableTextDocument) current).getUndoManager().removeUndoRedoListener(undoRedoListener);
        }
        textArea.setDocument(document);
        setFileName(document.getName());
        // Called after the swap so Copy and Cut reflect the selection in the new document.
        updateActions();
        // Undo and Redo are enabled from the new document's history; both are left unchanged for
        // other document types.
        if (document instanceof UndoableTextDocument) {
            UndoManager mgr = ((UndoableTextDocument) document).getUndoManager();
            AxxAction action = appContext.getAction(UndoAction.class);
            if (action != null) {
                action.setEnabled(mgr.canUndo());
            }
            action = appContext.getAction(RedoAction.class);
            if (action != null) {
                action.setEnabled(mgr.canRedo());
            }
            document.addUndoableEditListener(undoListener);
        }
    }

    public IDocument getDocument() {
        // Assumes the editor holds an IDocument.
        return (IDocument) textArea.getDocument();
    }

    protected JScrollPane getScrollPane() {
        return scrollPane;
    }

    //Clipboard operations
    public void cut() {
        textArea.cut();
    }

    public void copy() {
        textArea.copy();
    }

    public void paste() {
        textArea.paste();
    }

    //File operations
    public void open(String id) throws IOException {
        // Loads into the current document object rather than creating a new one, then puts the
        // caret at the start and adds the file to the recent list.
        getDocument().open(id);
        setFileName(id);
        textArea.setCaretPosition(0);
        addRecent(id);
    }

    /**
     * Prompt user if he want to save changes
     * @return true if he wants to save, else false
     */
    protected boolean doSaveChanges() {
        // Returns true only when the document has changed and the user answers Yes; No, Cancel and
        // an unchanged document all give false.
        if (getDocument().isChanged()) {
            int result = appContext.showWarningDialog("Do you want to save the changes you made?", JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                return true;
            } else if (result == JOptionPane.CANCEL_OPTION) {
                return false;
            }
        }
        return false;
    }

    /**
     * Save file if it has been changed
     */
    protected void saveIfChanged() {
        // Saves through the registered Save action, then calls windowClosing in every case.
        if (doSaveChanges()) {
            AxxAction save = appContext.getAction(SaveAction.class);
            save.execute(null);
        }
        super.windowClosing();
    }


    public void save(String id) throws IOException {
        // The file name is set before saving. The status bar moves from 10 to 100 percent, and the
        // context's "changed" entry is reset to false.
        setFileName(id);
        setStatusProgress(10);
        getDocument().save(id);
        setStatusProgress(100);
        setStatusText("Document saved to file '" + id + "'");
        appContext.add("changed", new Boolean(false));
    }

    public void selectAll() {
        textArea.selectAll();
    }

    /**
     * These three selection operations have empty bodies and have no effect in this window.
     */
    public void invertSelection() {
    }

    public void clearSelection() {
    }

    public void toggleCellSelection() {
    }

    protected void updateActions() {
        // A selection exists when its start and end differ; this sets Copy and Cut accordingly.
        boolean sel = textArea.getSelectionStart() != textArea.getSelectionEnd();
        appContext.setActionEnabled(ACTIONS, sel);
    }

    /**
     * Set the stored form configuration
     * @param env the stored form config
     */
    public void setConfig(Env env) {
        // The superclass config is applied first, then the recent-file menu is reloaded. Word wrap
        // is read only when a WordWrapAction is registered, and the toggle and the editor are set
        // to the same value.
        super.setConfig(env);
        if (getRecentMenu() != null) {
            getRecentMenu().loadMenu();
        }
        if (appContext.getAction(WordWrapAction.class) != null) {
            boolean wrap = env.getBoolean(WORDWRAP);
            ((WordWrapAction) appContext.getAction(WordWrapAction.class)).setToggleState(wrap);
            setWordWrap(wrap);
        }
    }

    /**
     * Get the current form configuration
     * @return env the current form config
     */
    public Env getConfig() {
        // Mirrors setConfig: the recent-file menu is saved, and word wrap is stored only when a
        // WordWrapAction is registered.
        Env env = super.getConfig();
        if (getRecentMenu() != null) {
            getRecentMenu().saveMenu();
        }

        if (appContext.getAction(WordWrapAction.class) != null) {
            env.set(WORDWRAP, new Boolean(isWordWrap()));
        }

        return env;
    }

    public void openFindDialog() {
        // The dialog works on the editor, which searches through its ISearchable document.
        if (dlg == null) {
            dlg = new FindDialog(this, textArea);
        }
        dlg.setVisible(true);
        dlg.setReplaceMode(false);
    }

    /**
     * Uses the same dialog as openFindDialog, switched to replace mode.
     */
    public void openReplaceDialog() {
        if (dlg == null) {
            dlg = new FindDialog(this, textArea);
        }
        dlg.setVisible(true);
        dlg.setReplaceMode(true);
        dlg.setVisible(true);
    }

    /**
     * Returns null when the document is not an UndoableTextDocument.
     */
    public AxxUndoManager getUndoManager() {
        IDocument document = getDocument();
        if (document instanceof UndoableTextDocument) {
            return ((UndoableTextDocument) document).getUndoManager();
        }
        return null;
    }

    /**
     * Requires an UndoableTextDocument; the caret returns to the start after the text is replaced.
     */
    public void setText(String text) {
        UndoableTextDocument document = (UndoableTextDocument) getDocument();
        document.setText(text);
        textArea.setCaretPosition(0);
    }

    /**
     * Requires an UndoableTextDocument, like setText.
     */
    public String getText() {
        UndoableTextDocument document = (UndoableTextDocument) getDocument();
        return document.getText();
    }

    public void setWordWrap(boolean wrap) {
        textArea.setWordWrap(wrap);
    }

    public boolean isWordWrap() {
        return textArea.isWordWrap();
    }

    private JPopupMenu popup;

    /**
     * The mouse listener is added when no menu has been stored yet; later calls only swap the menu
     * it shows.
     */
    public void setPopupMenu(JPopupMenu popup) {
        if (this.popup == null) {
            textArea.addMouseListener(mouseListener);
        }
        this.popup = popup;
    }

    private MouseListener mouseListener = new MouseAdapter() {
        public void mouseReleased(MouseEvent e) {
            // Shows the menu at the pointer when the right button is released.
            if (popup != null && ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)) {
                popup.show((Component) e.getSource(), e.getX(), e.getY());
            }
        }
    };

    public void setEditable(boolean editable) {
        textArea.setEditable(editable);
    }

    public boolean isEditable() {
        return textArea.isEditable();
    }


    /**
     * Implementation that handles an address to open a file
     * @param address
     * @return the address
     */
    public Address handleAddress(Address address) {
        // The parameters are read before the superclass handles the address. A "file" protocol
        // takes the file from the path; otherwise the "file" parameter is used. Example: a "file"
        // parameter of notes.txt opens that file and stores its absolute path as "filename" and
        // its directory as "path". An open failure is logged and shown in an error dialog, and the
        // address is always returned as given.
        String file = null;
        Map params = address.getParameters();
        super.handleAddress(address);
        try {
            String prot = address.getProtocol();
            if (FILE.equals(prot)) {
                file = address.getPath();
            } else if (params.get(FILE) != null) {
                file = (String) params.get(FILE);
            }
            if (file != null) {
                open(file);
                File f = new File(file);
                appContext.add("filename", f.getAbsolutePath());
                appContext.add("path", f.getAbsoluteFile().getParentFile().getAbsolutePath());
            }
        } catch (IOException e) {
            String msg = "Unable to open file ";
            Logger.getLogger().error(msg + file, e);
            appContext.showErrorDialog(msg + "\n" + file);
        }
        return address;
    }

    /**
     * Set the parameters, opening the file given by the file parameter
     * @param params the params
     */
    public void setParams(Env params) {
        // Wraps the file name in an Address and routes it through handleAddress; without a "file"
        // entry nothing happens.
        String fn = params.getString(FILE);
        if (fn != null) {
            handleAddress(new Address(fn));
        }

    }

    /**
     * Return the parameters, override in subclass to add more
     * @return the params
     */
    public Env getParams(Env e) {
        // Returns the given params unchanged.
        return e;
    }
}
