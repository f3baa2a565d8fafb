/*
 * Renders documents in the MDI document list. Each row shows an edited or plain icon, the file
 * name without its directory, and a trailing " *" while the document has changes. getItemName is
 * static, so the view menu in MDIWindow labels its items the same way.
 */
package no.dravivio.client.gui.mdi;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.border.CellFocusBorder;
import no.dravivio.client.gui.sdi.IDocument;
import no.dravivio.common.resource.ResourceService;

public class DocumentListRenderer extends DefaultListCellRenderer {
    /**
     * Both borders share these insets, so moving focus onto a row does not shift its text.
     */
    private static final Insets insets = new Insets(1, 2, 1, 1);
    
    private static final EmptyBorder NO_CELL_BORDER = new EmptyBorder(insets);
    
    private static final CellFocusBorder FOCUS_CELL_BORDER = new CellFocusBorder(insets);
    
    /**
     * Icons are loaded once for the class and shared by every row.
     */
    private static final Icon ICON = ResourceService.getInstance().getImage("tiny/Document.gif");
    private static final Icon ICON_EDITED = ResourceService.getInstance().getImage("tiny/Document_edited.gif");

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean hasFocus) {
        IDocument document = (IDocument) value;
        // The superclass call sets colours and defaults from the value first; the icon, text and
        // border set below then override them.
        super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
        
        if (document.isChanged()) {
            setIcon(ICON_EDITED);
        } else {
            setIcon(ICON);
        }
        
        setText(getItemName(document));

        if (hasFocus) {
            setBorder(FOCUS_CELL_BORDER);
        } else {
            setBorder(NO_CELL_BORDER);
        }

        return this;
    }

    /**
     * The " *" marker is appended before the cut, so it survives: a changed "C:\docs\a.txt"
     * becomes "a.txt *". A backslash is searched first, and a slash only when there is no
     * backslash.
     */
    public static String getItemName(IDocument document) {
        String name;

        if (document.isChanged()) {
            name = document.getName() + " *";
        } else {
            name = document.getName();
        }
        
        int pos = name.lastIndexOf('\\');

        if (pos == -1) {
            pos = name.lastIndexOf('/');
        }

        if (pos != -1) {
            name = name.substring(pos + 1);
        }
        
        return name;
    }
}
