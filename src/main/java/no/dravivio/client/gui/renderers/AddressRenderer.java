/*
 * Renders Address values as an icon and text, for list cells and through setValue for other
 * callers such as the editor subclass. setValue reads the label, icon, protocol and path from the
 * address. When the label is to be resolved from a MOID, taken from the address's MOID path or
 * parsed from the path, it gets the icon and text from the shared GUIMOIDRenderer. A protocol or
 * file-extension match then picks a fixed icon that overrides any icon found so far. Colours come
 * from the list look-and-feel keys.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.GUIUtil;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

/**
 * The AddressRenderer class adds icons for file, http, form, map and MOID links.
 */
public class AddressRenderer extends JLabel implements ListCellRenderer
{
   private static final Icon DEF_ICON = ResourceService.getInstance().getImage("16x16/Address.gif");
   private static final Icon MAP_ICON = ResourceService.getInstance().getImage("16x16/Map.gif");
   private static final Icon FORM_ICON = ResourceService.getInstance().getImage("16x16/Form.gif");
   private static final Icon FILE_ICON = ResourceService.getInstance().getImage("16x16/File.gif");
   private static final Icon HTML_ICON = ResourceService.getInstance().getImage("16x16/Html.gif");
   private static final Icon APP_ICON = ResourceService.getInstance().getImage("16x16/App.gif");

   private static final Color BG = UIManager.getColor("List.background");
   private static final Color FG = UIManager.getColor("List.foreground");
   private static final Color SELBG = UIManager.getColor("List.selectionBackground");
   private static final Color SELFG = UIManager.getColor("List.selectionForeground");
   
   /**
    * Static, so every instance shares one MOID renderer; getComponent must be called for a MOID
    * before its icon and text are read.
    */
   private static final GUIMOIDRenderer moidRenderer = new GUIMOIDRenderer();

   
   public AddressRenderer()
   {
      setBorder(new EmptyBorder(1,2,1,0));
   }

   public Component getListCellRendererComponent(JList list, Object value, int index,
                                                 boolean isSelected, boolean cellHasFocus)
   {
      // On Vista or later with a skinned UI, the cell is opaque only when selected and index is at
      // least 0; Swing passes -1 for a combo box's display area. Otherwise it is opaque whenever
      // selected.
      setOpaque(GUIUtil.IS_VISTA_OR_LATER && GUIUtil.IS_UI_SKINNED ? isSelected && index >= 0 : isSelected);
      setValue(value, isSelected);
      return this;
   }

   public void setValue(Object value, boolean isSelected)
   {
      if (value != null)
      {
         Address address = (Address) value;
         String label = address.getLabel();
         Icon icon = address.getIcon();
         String protocol = address.getProtocol();
         // Position of a query mark in the label. The MOID branch cuts it off, so "a?b" becomes
         // "a".
         int pos = label.indexOf('?');
         String path = address.getPath();
         // An empty protocol keeps the protocol comparisons in the icon chain from failing.
         if (protocol == null) protocol = "";
         
         // Prefer the label of the MOID path; fall back to the renderer text if it fails
         if (address.toString() == label) // If label was not initialized set it to MOID label
         {
            if (pos != -1)
               label = label.substring(0, pos);
            MOIDPath moidPath = address.getMOIDPath();
            MOID moid = null;
            // A MOID path on the address takes precedence; otherwise the raw path is used only if
            // it parses as a MOID.
            if (moidPath != null)
            {
               moid = moidPath.getLast();
            }
            else if (MOID.isMOID(path))
            {
               moid = GUIMOID.getInstance(MOID.createMOID(path));
            }
            if (moid != null)
            {
               // Configures the shared renderer for this MOID, so getIcon and getText below
               // describe it.
               moidRenderer.getComponent(moid); // Initialize the moidRenderer
               if (icon ==  null)
               {
                  // The table-link icon or MOID icon is used only when the address supplied no
                  // icon of its own.
                  if (MgtUtil.getInstance().isTable(moid))
                     icon = ResourceService.getInstance().getImage("sw/TableLink.gif");
                  else
                     icon = moidRenderer.getIcon();
               }
               if (moidPath != null)
               {
                  try
                  {
                     label = address.getProtocol() + "://" + moidPath.getLabel();
                  }
                  catch (Throwable t)
                  {
                     label = address.getProtocol() + "://" + moidRenderer.getText();
                  }
               }
               else
                  label = address.getProtocol() + "://" + moidRenderer.getText();
            }
         }
         
         // The first match wins, in the order form, map, file, http, app, and it replaces any icon
         // from the address or MOID. For example, protocol "http" with path "a.form" gets
         // FORM_ICON, because form is tested first.
         if (protocol.equals("form") || path.endsWith(".form"))
            icon = FORM_ICON;
         else if (protocol.equals("map") || path.endsWith(".map"))
            icon = MAP_ICON;
         else if (protocol.equals("file") || path.endsWith(".txt"))
            icon = FILE_ICON;
         else if (protocol.equals("http") || path.endsWith(".html"))
            icon = HTML_ICON;
         else if (protocol.equals("app"))
            icon = APP_ICON;
         
         setBackground(isSelected ? SELBG : BG);
         setForeground(isSelected ? SELFG : FG);
         // DEF_ICON covers addresses for which no rule produced an icon.
         setIcon(icon != null ? icon : DEF_ICON);
         setText(label);
      }
      else
      {
         // A null value clears the icon and text but leaves the colours as they were.
         setIcon(null);
         setText("");
      }
   }
}
