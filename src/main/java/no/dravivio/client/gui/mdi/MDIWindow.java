/*
 * Extends the single-document window to hold many documents. They are kept in a DocumentListModel
 * and shown in a list beside the editor in a split pane. Selecting a row loads that document
 * through setDocument, which saves the caret and scroll state of the outgoing document as
 * DocumentInfo and restores the incoming one's. New, open, close and close-all keep the model and
 * the list selection in step, and the view menu gets one radio item per document each time it
 * opens. initUI must run first, since it creates the model, list, panes and menu item the other
 * methods use.
 */
package no.dravivio.client.gui.mdi;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.text.Document;

import no.dravivio.client.appl.macroeditor.DebugRuler;
import no.dravivio.client.gui.AxxList;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.CloseDialog;
import no.dravivio.client.gui.ClosePane;
import no.dravivio.client.gui.PopupMenuAdapter;
import no.dravivio.client.gui.SplitPane;
import no.dravivio.client.gui.mdi.cmd.CloseAllDocumentsAction;
import no.dravivio.client.gui.mdi.cmd.CloseDocumentAction;
import no.dravivio.client.gui.mdi.cmd.NextDocumentAction;
import no.dravivio.client.gui.mdi.cmd.SaveAllAction;
import no.dravivio.client.gui.sdi.IDocument;
import no.dravivio.client.gui.sdi.SDIWindow;
import no.dravivio.client.gui.sdi.UndoableTextDocument;
import no.dravivio.client.gui.sdi.cmd.WordWrapAction;
import no.dravivio.client.gui.template.IContentWindow;
import no.dravivio.client.gui.template.cmd.NewAction;
import no.dravivio.client.gui.template.cmd.ToggleContentAction;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;

public abstract class MDIWindow extends SDIWindow implements IContentWindow {
    /**
     * Config keys for the divider position and for whether the document list is shown.
     */
    private static final String DIVIDER = "MDI.Divider";
    private static final String CONTENTS = "MDI.Toggle";

    private SplitPane splitPane;
    protected AxxList list;
    private ClosePane closePane;
    private ClosePane editPane;
    private DocumentListModel documents;
    /**
     * Maps each view-menu radio item to its document; the separator is mapped to null so it is
     * removed with the items on the next rebuild.
     */
    private HashMap menuItems;
    private JCheckBoxMenuItem contentItem;
    private AxxPopupMenu popup;

    /**
     * Bound to Ctrl+Tab in initUI.
     */
    private AbstractAction tabAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            NextDocumentAction.nextDocument(appContext);
        }
    };

    /**
     * Shared by all radio items; selecting the document in the list lets the list's selection
     * listener load it.
     */
    private ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            IDocument document = (IDocument) menuItems.get(e.getSource());
            selectDocument(document);
        }
    };

    private KeyListener keyListener = new KeyAdapter() {
        public void keyReleased(KeyEvent e) {
            if (list.isVisible()) {
                // repaint the selected entry so its edited marker is current
                int index = list.getSelectedIndex();

                if (index > -1) {
                    Rectangle rect = list.getCellBounds(index, index);
                    list.repaint(rect);
                }
            }

            // Titles are recomputed on every key release so the " *" marker follows edits at once.
            setTitles((IDocument) textArea.getDocument());
        }
    };

    public void initUI(String[] switches) {
        // The model must exist before super.initUI, because the overridden newaction adds to it
        // without a null check; only list, built further down, is checked.
        documents = new DocumentListModel();
        appContext.setActive(DocumentListModel.class, documents);

        super.initUI(switches);

        // Fixed indexes place these actions among the items the superclass already put in the file
        // menu.
        fileMenu.add(appContext.getAction(CloseDocumentAction.class), 2);
        fileMenu.add(appContext.getAction(CloseAllDocumentsAction.class), 3);
        fileMenu.add(appContext.getAction(SaveAllAction.class), 7);

        menuItems = new HashMap();

        list = new AxxList(documents);
		list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events and the -1 index seen after a removal are skipped, so a
                // document is loaded once per settled selection.
                if (list.getSelectedIndex() > -1 && !e.getValueIsAdjusting()) {
                    IDocument doc = (IDocument) list.getSelectedValue();

                    if (doc != null) {
                        setDocument(doc);
                    }
                }
            }
        });

        list.setCellRenderer(new DocumentListRenderer());

        closePane = new ClosePane("Documents", new JScrollPane(list));

        // The superclass scroll pane is taken out of the window, wrapped in editPane and placed in
        // the split pane, which then fills the centre.
        scrollPane = super.getScrollPane();

        editPane = new ClosePane("", scrollPane);

        splitPane = new SplitPane(SplitPane.HORIZONTAL_SPLIT, closePane, editPane);

        remove(scrollPane);

        add(splitPane, BorderLayout.CENTER);

        // The list pane's close button only hides the list; the editor pane's button closes the
        // current document.
        closePane.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleContents(false);
            }
        });

        editPane.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeCurrentDocument();
            }
        });

        textArea.addKeyListener(keyListener);

        // Selecting row 0 loads the first document through the selection listener.
        list.setSelectedIndex(0);

        // set tab key
        InputMap inputMap = textArea.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = textArea.getActionMap();

        // The final true makes Ctrl+Tab fire on key release.
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK, true);

        inputMap.put(ks, "AXX_MDI_tab");
        actionMap.put("AXX_MDI_tab", tabAction);

        getViewMenu(viewMenu);

        contentItem = new JCheckBoxMenuItem(appContext.getAction(ToggleContentAction.class));

        viewMenu.addSeparator();
        viewMenu.add(contentItem);
        viewMenu.addSeparator();
        viewMenu.add(appContext.getAction(WordWrapAction.class));
        viewMenu.add(appContext.getAction(NextDocumentAction.class));
        viewMenu.setVisible(true);

        viewMenu.getPopupMenu().addPopupMenuListener(new PopupMenuAdapter() {
            private JSeparator separator = new JSeparator();

            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Items from the previous opening are removed first, so the menu never shows stale
                // or doubled entries.
                Iterator iter = menuItems.keySet().iterator();

                while (iter.hasNext()) {
                    viewMenu.remove((Component) iter.next());
                }

                menuItems.clear();

                // One group per rebuild makes the items exclusive, with only the current document
                // checked.
                ButtonGroup group = new ButtonGroup();
                int num = documents.getSize();
                IDocument current = getDocument();

                menuItems.put(separator, null);
                viewMenu.add(separator);

                for (int i = 0; i < num; i++) {
                    IDocument doc = (IDocument) documents.getElementAt(i);
                    String name = DocumentListRenderer.getItemName(doc);

                    JRadioButtonMenuItem item = new JRadioButtonMenuItem(name);

                    if (doc == current) {
                        item.setSelected(true);
                    }

                    item.addActionListener(actionListener);
                    group.add(item);
                    menuItems.put(item, doc);
                    viewMenu.add(item);
                }
            }
        });

        popup = new AxxPopupMenu();
        popup.add(appContext.getAction(CloseDocumentAction.class));
        list.setPopupMenu(popup);

        scrollPane.setRowHeaderView(new DebugRuler(textArea));
    }

    /**
     * Returns a new array in list order.
     */
    public IDocument[] getDocuments() {
        int num = documents.getSize();
        IDocument[] docs = new IDocument[num];

        for (int i = 0; i < num; i++) {
            docs[i] = (IDocument) documents.getElementAt(i);
        }

        return docs;
    }

    /**
     * The document current after super.newaction is appended, and selecting the last row loads it;
     * list is null while initUI is still running.
     */
    public void newaction() {
        super.newaction();

        documents.add(getDocument());

        int num = documents.getSize();

        if (list != null) {
            list.setSelectedIndex(num - 1);
        }
    }

    public Env getConfig() {
        Env env = super.getConfig();

        // Stored boxed because the config values are objects.
        env.set(DIVIDER, new Integer(splitPane.getDividerLocation()));
        env.set(CONTENTS, new Boolean(contentItem.isSelected()));

        return env;
    }

    public void setConfig(Env env) {
        super.setConfig(env);

        // Defaults are a divider at 200 and a visible list when the keys are absent.
        splitPane.setDividerLocation(env.getInt(DIVIDER, 200));

        toggleContents(env.getBoolean(CONTENTS, true));
    }

    protected SplitPane getSplitPane() {
        return splitPane;
    }

    public void save(String id) throws IOException {
        super.save(id);
        // Repaints so the rows' edited icons and markers drop after saving.
        list.repaint();
    }

    /**
     * Saves changed documents in list order, asking for a name for each "Untitled" one. Cancelling
     * a name prompt stops the loop and leaves later documents unsaved; the first error also stops
     * it and names the document in the message.
     */
    public void saveAll() {
        int num = documents.getSize();

        String id = "";

        try {
            for (int i = 0; i < num; i++) {
                IDocument document = (IDocument) documents.getElementAt(i);

                if (document.isChanged()) {
                    id = document.getName();
                    boolean untitled = id.startsWith("Untitled");

                    if (untitled) {

                        // asks for a new file name
                        id = SaveAllAction.getSaveName(id, appContext, true, true);

                        if (id == null) {
                            break;
                        }
                    }

                    if (id != null) {
                        document.save(id);
                    }
                }
            }
        } catch (Throwable t) {
            String msg = "Unable to save file\n" + id;
            showErrorDialog(msg);
            Logger.getLogger().error(msg, t);
        }

        list.repaint();
    }

    /**
     * The titles follow the document the file was opened into.
     */
    public void open(String id) throws IOException {
        // An empty current document, such as a fresh "Untitled", is reused instead of adding
        // another.
        IDocument doc = getDocument();

        // open into a new document unless the current one is empty
        if (doc.getLength() != 0) {
            newaction();
        }

        super.open(id);
        list.repaint();
        setTitles(getDocument());
    }

    public void closeDocument(IDocument document) {
        // Removal happens only when NewAction.hasChangedCheckWithSave returns true.
        if (NewAction.hasChangedCheckWithSave(appContext)) {
            int index = documents.indexOf(document);
            documents.remove(document);

            int num = documents.getSize();

            // With four documents, closing index 1 leaves three and selects index 1, the next
            // document. Closing index 3 selects the new last row, 2. Closing the only document
            // selects -1, which clears the selection.
            if (index < num - 1) {
                list.setSelectedIndex(index);
            } else {
                list.setSelectedIndex(num - 1);
            }
        }
    }

    public void closeCurrentDocument() {
        closeDocument((IDocument) list.getSelectedValue());

        // A replacement document is created, so the window is never left with no document.
        if (documents.getSize() == 0) {
            newaction();
        }
    }

    /**
     * Edited documents are offered in a CloseDialog; the local list shadows the field. An empty or
     * null choice, a cancelled name prompt or a save error returns false and closes nothing.
     * Edited documents not chosen are dropped without saving, and on success all documents are
     * removed and a fresh one is created.
     */
    public boolean closeAllDocuments() {
        Object[] docs = getEditedDocuments();
        Object[] list;
        boolean ok = true;

        if (docs.length > 0) {
            CloseDialog dlg = new CloseDialog("Close All Files", this, true);
            dlg.setItems(docs);
            dlg.setVisible(true);
            list = dlg.getSelectedItems();

            if (list == null || list.length <= 0) {
                ok = false;
            } else {
                String id = null;

                try {
                    for (int i = 0; i < list.length; i++) {
                        IDocument document = (IDocument) list[i];
                        id = document.getName();
                        boolean untitled = id.startsWith("Untitled");

                        if (untitled) {

                            // asks for a new file name
                            id = SaveAllAction.getSaveName(id, appContext, true, true);

                            if (id == null) {
                                ok = false;
                                break;
                            }
                        }

                        if (id != null) {
                            document.save(id);
                        }
                    }
                } catch (Throwable t) {
                    ok = false;
                    String msg = "Unable to save file\n" + id;
                    showErrorDialog(msg);
                    Logger.getLogger().error(msg, t);
                }
            }
        }

        if (ok) {
            documents.removeAll();

            newaction();

            return true;
        }

        return false;
    }

    public void setDocument(IDocument document) {
        Document current = textArea.getDocument();
        // The text area sits in a viewport inside the scroll pane, hence two parents.
        JScrollPane scrollPane = (JScrollPane) textArea.getParent().getParent();

        // The state is read before super.setDocument swaps documents, and it is stored on the
        // outgoing document only when that document is an IDocument.
        DocumentInfo info = new DocumentInfo(textArea.getSelectionStart(), textArea.getSelectionEnd(), scrollPane
                .getHorizontalScrollBar().getValue(), scrollPane.getVerticalScrollBar().getValue());

        appContext.add("filename", document.getName());

        if (current instanceof IDocument) {
            ((IDocument) current).setUserData(info);
        }

        super.setDocument(document);

        info = (DocumentInfo) document.getUserData();

        // A document never shown before has no stored info and opens with default caret and
        // scroll.
        if (info != null) {
            textArea.setSelectionStart(info.getSelectionStart());
            textArea.setSelectionEnd(info.getSelectionEnd());
            scrollPane.getHorizontalScrollBar().setValue(info.getHorizontal());
            scrollPane.getVerticalScrollBar().setValue(info.getVertical());

            // Focus is requested after the current event, such as a list click, has finished.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    textArea.requestFocus();
                }
            });
        }

        setTitles(document);
    }

    /**
     * Matches the list pane to the check item's current state.
     */
    public void toggleContents() {
        toggleContents(contentItem.isSelected());
    }

    private void toggleContents(boolean enable) {
        closePane.setVisible(enable);
        contentItem.setSelected(enable);
    }

    protected void setListTitle(String title) {
        closePane.setText(title);
    }

    public void selectDocument(IDocument document) {
        list.setSelectedValue(document, true);
    }

    public Object[] getEditedDocuments() {
        ArrayList list = new ArrayList();
        int num = documents.getSize();

        for (int i = 0; i < num; i++) {
            IDocument doc = (IDocument) documents.getElementAt(i);

            if (doc.isChanged()) {
                list.add(doc);
            }
        }

        return list.toArray();
    }

    public void windowClosing() {
        // The window closes only after closeAllDocuments succeeds.
        if (closeAllDocuments()) {
            super.windowClosing();
        }
    }

    /**
     * Only an UndoableTextDocument shows the " *" marker. With window id "Editor", an edited
     * "a.txt" gives "Editor - a.txt *", while empty or "Untitled" names show just the id. editPane
     * is null until initUI builds it.
     */
    protected void setTitles(IDocument document) {
        boolean edited = false;
        if (document instanceof UndoableTextDocument) {
            edited = ((UndoableTextDocument) document).isChanged();
        }

        String name = document.getName() + (edited ? " *" : "");

        if (name.length() > 0 && !name.startsWith("Untitled")) {
            setTitle(getId() + " - " + name);
        } else {
            setTitle(getId());
        }

        if (editPane != null) {
            editPane.setText(name);
        }
    }
}
