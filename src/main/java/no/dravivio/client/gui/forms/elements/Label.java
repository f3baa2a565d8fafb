/*
 * Form element that shows a node's text and icon in a plain JLabel, or in a word-wrapping label
 * when the text is HTML or the fill is BOTH. Links in the word-wrapping label are opened as
 * desktop addresses. The choice is made on the first getFormComponent call and kept for the life
 * of the instance, and the setters forward to whichever component was created. A non-null value
 * replaces the node's text property. getConstraints picks its default fill from the created
 * component, so it depends on getFormComponent having run first.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.text.AxxWordwrapLabel;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;

/**
 * A simple label/icon element.
 *
 */
public class Label implements IFormElement
{
  protected boolean antialias   = false;

  private AxxFormModel model;
  private AxxWordwrapLabel pane;
  private JLabel label;
  /**
   * True until the first call has chosen between the word-wrap pane and the plain label.
   */
  private boolean initialize = true;

  public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value)
  {
    String text = (String)node.getProperty("text");
    String icon = (String)node.getProperty("icon");
    String antialiasValue = (String)node.getProperty("antialias");
    String tip  = (String)node.getProperty("tooltip");

    this.model = model;

    antialias = FormUtil.getBoolean(antialiasValue);
    // A supplied value is translated directly. Otherwise the text property is resolved against the
    // model and then translated.
    if (value != null)
    {
      text = TranslationManager.getInstance().getString(value.toString());
    }
    else
      text = TranslationManager.getInstance().getString( CommandManager.resolveContext(text, model) ) ;

    // A result of [?] is shown as empty text.
    if ("[?]".equals(text))
    {
      text = "";
    }

    if (initialize)
    {
      int fill = FormUtil.getFill(node, GridBagConstraints.NONE);
      // Later calls with different text or fill keep the component chosen here.
      if ((text != null && text.startsWith("<html>")) || fill == GridBagConstraints.BOTH)
      {
        pane = new AxxWordwrapLabel();
        pane.addHyperlinkListener(new HyperlinkListener()
        {
          public void hyperlinkUpdate(HyperlinkEvent e)
          {
            HyperlinkEvent.EventType type = e.getEventType();
            // The link's description string, not its URL, is used as the address. Activation
            // resolves it against the model and passes it to the desktop window, hovering shows it
            // in the status bar, and leaving restores $READY.
            Address address = new Address(e.getDescription());
            if (address != null)
            {
              if (type == HyperlinkEvent.EventType.ACTIVATED)
              {
                String resolvedAddress = CommandManager.resolveContext(address.toString(), Label.this.model);
                DesktopWindow app = DesktopWindow.getDesktopWindow(pane);
                app.getAddressable().handleAddress(new Address(resolvedAddress));
              }
              else if (type == HyperlinkEvent.EventType.ENTERED)
              {
                String resolvedAddress = CommandManager.resolveContext(address.toString(), Label.this.model);
                DesktopWindow app = DesktopWindow.getDesktopWindow(pane);
                app.setStatusText(resolvedAddress);
              }
              else if (type == HyperlinkEvent.EventType.EXITED)
              {
                DesktopWindow app = DesktopWindow.getDesktopWindow(pane);
                app.setStatusText(TranslationManager.getInstance().getString("$READY"));
              }
            }
          }
        }
        );

      }
      else
      {
        label = new JLabel();
      }
      initialize = false;
    }
    setText(text);
    // A missing or empty icon name leaves the current icon unchanged.
    if (icon != null && !icon.equals(""))
    {
      setIcon( ResourceService.getInstance().getImage(icon) );
    }
    if (tip != null)
    {
      setToolTipText(TranslationManager.getInstance().getString(CommandManager.resolveContext(tip, model)));
    }
    if (pane != null)
    {
      return pane;
    }
    else
    {
      return label;
    }
  }

  public Object getConstraints(AxxFormNode node)
  {
    Rectangle grid = FormUtil.getGrid(node);
    Point2D.Double weights = FormUtil.getWeights(node, new Point2D.Double(1.0, 0.0));
    int anchor = FormUtil.getAnchor(node, GridBagConstraints.WEST);
    // Without a fill property, the word-wrap pane fills both directions and the plain label fills
    // horizontally.
    int fill = FormUtil.getFill(node, ((pane!= null) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL));
    return new GridBagConstraints(grid.x, grid.y, grid.width, grid.height, weights.x, weights.y, anchor, fill, FormUtil.getInsets(node, null), 0, 0);
  }

  /**
   * Forwards to the component chosen in getFormComponent, so it must not be called before that
   * method has run.
   */
  public void setText(String text)
  {
    if (pane!= null)
    {
      pane.setText(text);
    }
    else
    {
      label.setText(text);
    }
  }

  public void setVisible(boolean visible)
  {
    if (pane!= null)
    {
      pane.setVisible(visible);
    }
    else
    {
      label.setVisible(visible);
    }
  }

  public void setIcon(Icon icon)
  {
    if (pane!= null)
    {
      pane.setIcon(icon);
    }
    else
    {
      label.setIcon(icon);
    }
  }

  public void setToolTipText(String tooltip)
  {
    if (pane!= null)
    {
      pane.setToolTipText(tooltip);
    }
    else
    {
      label.setToolTipText(tooltip);
    }
  }
}
