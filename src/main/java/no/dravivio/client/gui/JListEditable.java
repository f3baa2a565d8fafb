package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * A list whose cells can be edited in place by a ListCellEditor, the way a JTable edits its
 * cells: a click (or F2) starts editing, the editor component is laid over the cell and mouse
 * events go on to it, and editing ends when the editor stops or focus leaves the list.
 */
public class JListEditable extends JList implements CellEditorListener {

    /**
     * With no editor, the list never starts editing.
     */
    protected ListCellEditor editor;
    protected Component editorComp;
    /**
     * -1 while not editing. A non-null editorComp is what marks editing.
     */
    protected int editingIndex = -1;
    /** Ends editing when the permanent focus owner leaves the list. */
    protected PropertyChangeListener editorRemover;
    /** The F2 action. */
    protected Action startEditing;
    protected MouseListener mouseListener;
    /**
     * The editor component that gets the mouse events from press to release. It is null outside
     * that span.
     */
    private Component dispatchComponent;

    public JListEditable(ListModel model) {
        super(model);
        init();
    }

    /**
     * Starts editing on a press in a cell, then passes the events on to the editor component.
     */
    public class EditableMouseListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            adjustFocusAndSelection(e);
        }

        public void mouseReleased(MouseEvent e) {
            // The release goes to the same component as the press, and then the hand-over ends.
            repostEvent(e);
            dispatchComponent = null;
        }

        public void adjustFocusAndSelection(MouseEvent e) {
            if (shouldIgnore(e)) {
                return;
            }
            int index = locationToIndex(e.getPoint());
            // A press that starts editing is passed on to the editor component under the pointer,
            // so the editor acts on the first click.
            if (index != -1 && editCellAt(index, e)) {
                setDispatchComponent(e);
                repostEvent(e);
            } else if (isRequestFocusEnabled()) {
                requestFocus();
            }
        }
    }

    /**
     * Starts editing the anchor cell.
     */
    public class StartEditingAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            JListEditable list = (JListEditable) e.getSource();
            // Without focus, F2 only ends any edit and moves the focus to the list. A second F2
            // then starts editing.
            if (!list.hasFocus()) {
                if (list.editor != null && !list.editor.stopCellEditing()) {
                    return;
                }
                list.requestFocus();
                return;
            }
            // The anchor is the cell last clicked or moved to. An anchor of -1 makes editCellAt
            // refuse.
            list.editCellAt(list.getSelectionModel().getAnchorSelectionIndex(), null);
            if (list.editorComp != null) {
                // Focus goes to the editor so that typing goes there.
                list.editorComp.requestFocus();
            }
        }
    }

    /**
     * Stops editing when the focus goes to a component outside the list.
     */
    public class CellEditorRemover implements PropertyChangeListener {
        private KeyboardFocusManager focusManager;

        public CellEditorRemover(KeyboardFocusManager fm) {
            focusManager = fm;
        }

        public void propertyChange(PropertyChangeEvent ev) {
            if (!isEditing()) {
                return;
            }
            Component c = focusManager.getPermanentFocusOwner();
            // Focus anywhere inside the list, the editor component included, keeps the edit going.
            while (c != null) {
                if (c == JListEditable.this) {
                    return;
                }
                c = c.getParent();
            }
            // If the editor refuses to stop, the edit is cancelled and its value dropped.
            if (!editor.stopCellEditing()) {
                editor.cancelCellEditing();
            }
        }
    }

    /**
     * Installs the mouse listener and the F2 action; subclasses may set their own first.
     */
    protected void init() {
        // With no layout manager, the bounds set on the editor component stay as set.
        setLayout(null);
        // A subclass may set these in its own init before calling this one, and they are then
        // kept.
        if (mouseListener == null) {
            mouseListener = new EditableMouseListener();
        }
        addMouseListener(mouseListener);
        if (startEditing == null) {
            startEditing = new StartEditingAction();
        }
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("F2"), "startEditing");
        getActionMap().put("startEditing", startEditing);
    }

    public boolean isEditing() {
        return editorComp != null;
    }

    public boolean isCellEditable(int index) {
        ListModel model = getModel();
        return !(model instanceof IEditableListModel) || ((IEditableListModel) model).isCellEditable(index);
    }

    /**
     * Starts editing the cell, if the editor and the model allow it.
     */
    public boolean editCellAt(int index, EventObject e) {
        // A running edit must stop first. If the editor refuses, the new cell is not edited.
        if (editor != null && !editor.stopCellEditing()) {
            return false;
        }
        // Nothing is edited without an editor, at an index out of range, or in a cell the model
        // refuses.
        if (editor == null || index < 0 || index >= getModel().getSize() || !isCellEditable(index)) {
            return false;
        }
        // The editor decides from the event whether to start. The event is null for F2.
        if (!editor.isCellEditable(e)) {
            return false;
        }
        // Added once, on the first edit.
        if (editorRemover == null) {
            KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            editorRemover = new CellEditorRemover(fm);
            fm.addPropertyChangeListener("permanentFocusOwner", editorRemover);
        }
        editorComp = prepareEditor(index);
        // An editor that gives no component leaves the list in the not-editing state.
        if (editorComp == null) {
            removeEditor();
            return false;
        }
        // Laid over the cell. The null layout keeps these bounds.
        editorComp.setBounds(getCellBounds(index, index));
        add(editorComp);
        editorComp.validate();
        editingIndex = index;
        // Stopping or cancelling the editor then comes back to editingStopped or editingCanceled,
        // which remove it.
        editor.addCellEditorListener(this);
        repaint();
        return true;
    }

    public Component prepareEditor(int index) {
        Object value = getModel().getElementAt(index);
        boolean selected = isSelectedIndex(index);
        return editor.getListCellEditorComponent(this, value, selected, index);
    }

    public void removeEditor() {
        if (editor != null) {
            editor.removeCellEditorListener(this);
        }
        if (editorComp != null) {
            remove(editorComp);
            // The model may have shrunk during the edit, so only a cell that is still there is
            // repainted.
            if (editingIndex >= 0 && editingIndex < getModel().getSize()) {
                repaint(getCellBounds(editingIndex, editingIndex));
            }
        }
        editorComp = null;
        editingIndex = -1;
    }

    public Component getEditorComponent() {
        return editorComp;
    }

    public ListCellEditor getListCellEditor() {
        return editor;
    }

    public void setListCellEditor(ListCellEditor editor) {
        // A running edit is cancelled, not stopped, so its value is not stored.
        if (isEditing()) {
            this.editor.cancelCellEditing();
        }
        this.editor = editor;
    }

    /**
     * Stores the value of the editor in the model, if it is editable, and ends editing.
     */
    public void editingStopped(ChangeEvent e) {
        // The value is stored only in an IEditableListModel. Other models drop it.
        if (editor != null && editingIndex != -1) {
            Object value = editor.getCellEditorValue();
            if (getModel() instanceof IEditableListModel) {
                ((IEditableListModel) getModel()).setValueAt(value, editingIndex);
            }
        }
        removeEditor();
    }

    public void editingCanceled(ChangeEvent e) {
        removeEditor();
    }

    /**
     * Events that do not start editing: other than the left button, or disabled.
     */
    public boolean shouldIgnore(MouseEvent e) {
        // Consumed events, buttons other than the left one and a disabled list do not start
        // editing.
        return e.isConsumed() || !SwingUtilities.isLeftMouseButton(e) || !isEnabled();
    }

    /**
     * Finds the component of the editor under the event, which then gets the following events.
     */
    public void setDispatchComponent(MouseEvent e) {
        if (editorComp == null) {
            return;
        }
        // The point is converted to editor coordinates. The deepest component there, such as a
        // button inside a panel editor, gets the events.
        Point p = SwingUtilities.convertPoint(this, e.getPoint(), editorComp);
        dispatchComponent = SwingUtilities.getDeepestComponentAt(editorComp, p.x, p.y);
    }

    /**
     * Passes the event on to the editor component found by setDispatchComponent.
     */
    public boolean repostEvent(MouseEvent e) {
        // Nothing is reposted once editing has ended, for example when the press itself stopped
        // it.
        if (dispatchComponent == null || !isEditing()) {
            return false;
        }
        MouseEvent e2 = SwingUtilities.convertMouseEvent(this, e, dispatchComponent);
        dispatchComponent.dispatchEvent(e2);
        return true;
    }
}
