// Stand-in for the Windows-only native tray icon library, written for this project from its
// callers; not the library. Holds the items of a tray icon's popup menu.
package com.jeans.trayicon;

import java.util.ArrayList;
import java.util.List;

public class TrayIconPopup {

    private List<TrayIconPopupSimpleItem> items = new ArrayList<TrayIconPopupSimpleItem>();

    public void addMenuItem(TrayIconPopupSimpleItem item) {
        items.add(item);
    }
}
