/*
 * Outer page panel of a form: it starts with a 10-pixel top and left empty border, drops the
 * border when the node asks for that, and returns its translated id as its layout constraint.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.common.lang.TranslationManager;

/**
 * Surrounding <page> element.
 */
public class Page extends AbstractFormPanel
{
  protected String id;

  public Page()
  {
    setBorder(new EmptyBorder(10, 10, 0, 0));
  }

  public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value)
  {
    super.getFormComponent(container, model, node, value);
    String border = (String)node.getProperty("border");
    // Boolean.valueOf returns the shared constants, so any value other than true, ignoring case,
    // removes the border; no, for example, removes it too.
    if (border != null && Boolean.valueOf(border) == Boolean.FALSE)
    {
      setBorder(null);
    }
    this.id = node.getId();
    // A non-null id is translated as given, and only a null id falls back to the translated
    // $UNTITLED.
    if (id != null)
    {
      id = TranslationManager.getInstance().getString(this.id);
    }
    else if (id == null || id.equals(""))
    {
      id = TranslationManager.getInstance().getString("$UNTITLED");
    }
    return this;
  }

  public Object getConstraints(AxxFormNode item)
  {
    // Returns the title set by the latest getFormComponent call, or null before the first call.
    return this.id;
  }
}
