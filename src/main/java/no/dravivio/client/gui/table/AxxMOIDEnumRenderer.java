/*
 * Renders an AxxMOIDEnum table value as an icon and text. When the enum label is a MOID, the
 * enum's constraint decides whether the MOID icon and the MOID label are shown, and any non-empty
 * description is added after them. A String label is shown as it stands. Any other value is passed
 * to the inherited renderer.
 */
package no.dravivio.client.gui.table;

import javax.swing.JComponent;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.mgt.MOID;

public class AxxMOIDEnumRenderer
  extends GUIMOIDRenderer
{

   public JComponent getComponent(Object value)
   {
      if (value instanceof AxxMOIDEnum)
      {
         AxxMOIDEnum ame = (AxxMOIDEnum) value;
         String desc = ame.getDescription();
         // These defaults apply when the enum has no constraint: no icon, but the MOID label is
         // shown.
         boolean doRenderMoidIcon = false;
         boolean doRenderMoidOid = true;
         AxxMOIDEnumConstraint constr = (AxxMOIDEnumConstraint) ame.getConstraint();
         if (constr != null)
         {
            doRenderMoidIcon = constr.doRenderMoidIcon();
            doRenderMoidOid = constr.doRenderMoidOid();
         }
         Object enum_label = ((AxxMOIDEnum)value).getLabel();
         if (enum_label instanceof MOID)
         {
            MOID moid = (MOID) enum_label;
            GUIMOID guiMoid = GUIMOID.getInstance(moid);
            if (doRenderMoidIcon)
            {
               // useBaseIcon is inherited, and it selects the base form of both the icon and the
               // label below.
               if (useBaseIcon) setIcon(guiMoid.getBaseIcon());
               else setIcon(guiMoid.getIcon());
            }
            else
            {
               setIcon(null);
            }
            String text = null;
            // Example: label "X" with description "Y" gives "X - Y". With the MOID label turned
            // off it gives "Y". With no label and no description it gives "<no text>".
            if (doRenderMoidOid) text = useBaseIcon ? guiMoid.getBaseLabel() : guiMoid.getLabel();
            if (!(desc == null || desc.equals("")))
            {
               if (text == null) text = desc;
               else text = text + " - " + desc;
            }
            if (text != null) setText(text);
            else setText("<no text>");
         }
         else if (enum_label instanceof String)
         {
            // Only the text is set for a String label, so the icon from the previous call stays as
            // it was.
            setText((String) enum_label);
         }
         return this;
      }
      return super.getComponent(value);
   }
}
