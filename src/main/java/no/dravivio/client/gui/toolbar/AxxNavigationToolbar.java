/*
 * Gives a navigational panel back and forward history plus an editable address combo box. Each new
 * Address goes through add, which pushes it on the History with an internal receiver and selects
 * it in the combo. When the History moves back or forward, that receiver asks the address's source
 * to show it. The History's action listener then syncs the combo and fires an address change event
 * to registered listeners. The isAdjusting flag marks selection changes made in code, so the
 * combo's action listener reacts only to the user's choices.
 */
package no.dravivio.client.gui.toolbar;

import java.awt.BorderLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import no.dravivio.client.appl.mgttree.MOIDTransferable;
import no.dravivio.client.gui.AxxNavigationButtons;
import no.dravivio.client.gui.AxxSpace;
import no.dravivio.client.gui.HistoryComboBoxModel;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.ToolbarLayout;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.AddressChangeEvent;
import no.dravivio.client.gui.addressing.AddressChangeListener;
import no.dravivio.client.gui.addressing.INavigational;
import no.dravivio.client.gui.renderers.AddressEditor;
import no.dravivio.client.gui.renderers.AddressRenderer;
import no.dravivio.client.gui.template.INavigationOperations;
import no.dravivio.common.History;
import no.dravivio.common.HistoryEvent;
import no.dravivio.common.IHistoryReceiver;

/**
 * This class implements a navigation toolbar to be used by
 * navigational panels to give users history functionality.
 */
public class AxxNavigationToolbar extends Toolbar implements INavigationOperations {
    /**
     * Only limits how many rows the combo popup shows.
     */
    private static final int NUM_HISTORY = 30;

    /**
     * Address last added or navigated to; add uses it to skip repeats, and the drag gesture uses
     * it as the payload.
     */
    private Address current;
    private boolean isAdjusting;
    private History history = new History();
    private AxxNavigationButtons buttons = new AxxNavigationButtons(history);
    private HistoryComboBoxModel model = new HistoryComboBoxModel();
    private JPanel comboPanel = new JPanel();
    private JComboBox combo = new JComboBox(model);
    /**
     * Receiver stored with each history entry; back and forward both make the entry's address
     * current and ask its source, when there is one, to show it.
     */
    private IHistoryReceiver listener = new IHistoryReceiver() {
        private void changeAddress(HistoryEvent event) {
            Address newAddress = (Address) event.getObject();
            INavigational source = newAddress.getSource();
            if (source != null) source.setAddress(current = newAddress);
        }

        public void back(HistoryEvent event) {
            changeAddress(event);
        }

        public void forward(HistoryEvent event) {
            changeAddress(event);
        }

        // Never vetoes a change of the current history entry.
        public boolean currentWillChange(HistoryEvent event) {
            return true;
        }
    };

    /**
     * Constructs a toolbar used as navigational toolbar to
     * enable addressing.
     */
    public AxxNavigationToolbar() {
        super("Navigation", "$NAVIGATION", false);

        add(buttons);
        comboPanel.setLayout(new BorderLayout());
        comboPanel.add(combo, BorderLayout.CENTER);
        combo.setRenderer(new AddressRenderer());
        combo.setEditor(new AddressEditor());
        combo.setMaximumRowCount(NUM_HISTORY);
        combo.setEditable(true);
        setFillWidth(true);
        add(new AxxSpace(3, 3));
        // A press on the editor toggles the popup, so the field opens like a drop-down.
        combo.getEditor().getEditorComponent().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (!combo.isPopupVisible()) combo.showPopup();
                else combo.hidePopup();
            }
        });
        add(comboPanel);
        ((ToolbarLayout) getLayout()).setFillComponent(comboPanel);

        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // setSelectedItem fires action events too; the flag keeps those from adding the
                // address again and navigating again.
                if (!isAdjusting) {
                    Address address = (Address) combo.getSelectedItem();
                    add(address);
                    address.getSource().setAddress(address);
                }
            }
        });

        // use drag and drop to use the current address for drag operations.
        DragSource.getDefaultDragSource()
                  .createDefaultDragGestureRecognizer(combo,
                                                      DnDConstants.ACTION_COPY_OR_MOVE,
                                                      new DragGestureListener() {
                                                          public void dragGestureRecognized(DragGestureEvent e) {
                                                              try {
                                                                  // Any failure, such as no address having been set
                                                                  // yet, ends the gesture without a drag.
                                                                  e.startDrag(null, new MOIDTransferable(current.getMOIDPath()));
                                                              } catch (Throwable t) {}
                                                          }
                                                      }
                                                     );


        // Moves the combo to the History's current entry and reports the switch, with the previous
        // address, to listeners, while the flag stops the combo's own listener from reacting.
        history.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Address previous = current;
                isAdjusting = true;
                combo.setSelectedItem(history.getCurrent().getObject());
                fireAddressChangeEvent(previous, (Address) combo.getSelectedItem());
                isAdjusting = false;
            }
        });
    }

    public void back() {
        history.back();
    }

    public void forward() {
        history.forward();
    }

    public void home() {
    }

    public void add(Address address) {
        // Selecting the address that is already current adds nothing and fires no event.
        if (current == null || (current != null && !current.equals(address))) {
            Address previous = current;
            // The internal receiver is stored with the entry, so a later back or forward to it
            // calls changeAddress.
            history.add(new HistoryEvent(listener, current = address));
            isAdjusting = true;
            combo.addItem(address);
            combo.setSelectedItem(address);
            isAdjusting = false;
            fireAddressChangeEvent(previous, current);
        }
    }

    public AxxAction getBackAction() {
        return buttons.getBackAction();
    }

    public AxxAction getForwardAction() {
        return buttons.getForwardAction();
    }

    public void addAddressChangeListener(AddressChangeListener l) {
        listenerList.add(AddressChangeListener.class, l);
    }

    public void removeAddressChangeListener(AddressChangeListener l) {
        listenerList.remove(AddressChangeListener.class, l);
    }

    /**
     * Each registered AddressChangeListener gets the same event object.
     */
    protected void fireAddressChangeEvent(Address previousAddress, Address newAddress) {
        EventListener[] list = listenerList.getListeners(AddressChangeListener.class);
        AddressChangeEvent e = new AddressChangeEvent(this, previousAddress, newAddress);
        for (int i = 0; i < list.length; i++) {
            ((AddressChangeListener) list[i]).addressChanged(e);
        }
    }
}
