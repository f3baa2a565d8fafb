// Stand-in for the Windows-only native tray icon library, written for this project from its
// callers; not the library. One item of a tray icon's popup menu.
package com.jeans.trayicon;

import java.awt.event.ActionListener;

import javax.swing.event.EventListenerList;

public class TrayIconPopupSimpleItem {

    private String text;
    private boolean enabled = true;
    private boolean isDefault;
    private EventListenerList listeners = new EventListenerList();

    public TrayIconPopupSimpleItem(String text) {
        this.text = text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void addActionListener(ActionListener l) {
        listeners.add(ActionListener.class, l);
    }
}
