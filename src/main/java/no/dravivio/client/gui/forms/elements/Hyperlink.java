package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.client.gui.text.AxxWordwrapHyperlink;
import no.dravivio.client.util.GUIUtil;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.TableRef;

public class Hyperlink extends AxxWordwrapHyperlink implements IFormElement
{
  private String              id;
  private AxxFormModel        model;
  /**
   * Notification name read from the node's onClick property; it is fired on the model after an
   * activation that runs the command.
   */
  private String              onClick;
  private GUIMOIDRenderer     moidRenderer;
  /**
   * Value from the latest getFormComponent call; setEnabled checks it to disable links to missing
   * objects.
   */
  private Object              value;
  private AxxFormNode         node;

  public Hyperlink()
  {
    this(null, SwingConstants.LEFT);
  }

  public Hyperlink(String text, int horizontalAlignment)
  {
    super(text, horizontalAlignment);
    addHyperlinkListener(new HyperlinkListener()
    {
      public void hyperlinkUpdate(HyperlinkEvent e)
      {
        HyperlinkEvent.EventType type = e.getEventType();
        String command = getCommand();
        if (type == HyperlinkEvent.EventType.ACTIVATED)
        {
          URL url = e.getURL();
          // A link with a URL is opened as an address. Events without one, such as the event fired
          // by explore, run the stored command instead.
          if (url != null)
          {
            String resolvedUrl = CommandManager.resolveContext(url.toString(), model);
            DesktopWindow app = DesktopWindow.getDesktopWindow(Hyperlink.this);
            app.getAddressable().handleAddress(new Address(resolvedUrl));
          }
          else
          {
            if (command != null && model != null)
            {
              command = CommandManager.resolveContext(command, model);
            }
            // The command runs in the application context of the enclosing form container, with
            // the model's script when a model is present.
            GUIUtil.execute(FormUtil.getFormContainer(Hyperlink.this).getApplicationContext(), (model != null) ? model.getScript() : null, command);
            if (onClick != null)
            {
              // The notification is deferred to a later event-dispatch turn so it runs after the
              // command and the current event handling finish. It reads the model field, so a
              // model must be set whenever onClick is.
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  model.fireNotification(onClick);
                }
              });
            }
          }
        }
        else if (type == HyperlinkEvent.EventType.ENTERED)
        {
          // Hovering shows the resolved command in the desktop window's status bar, and leaving
          // restores the translated $READY text.
          String resolvedCommand = CommandManager.resolveContext(command, model);
          DesktopWindow app = DesktopWindow.getDesktopWindow(Hyperlink.this);
          app.setStatusText(resolvedCommand);
        }
        else if (type == HyperlinkEvent.EventType.EXITED)
        {
          DesktopWindow app = DesktopWindow.getDesktopWindow(Hyperlink.this);
          app.setStatusText(TranslationManager.getInstance().getString("$READY"));
        }
      }
    }

    );
  }

  /**
   * Layout defaults are x-weight 1.0, west anchor and horizontal fill, and the node's own
   * properties can replace each of them. Grid cell and insets also come from the node.
   */
  public Object getConstraints(AxxFormNode node)
  {
    Rectangle grid = FormUtil.getGrid(node);
    Point2D.Double weights = FormUtil.getWeights(node, new Point2D.Double(1.0, 0.0));
    int anchor = FormUtil.getAnchor(node, GridBagConstraints.WEST);
    int fill = FormUtil.getFill(node, GridBagConstraints.HORIZONTAL);
    return new GridBagConstraints(grid.x, grid.y, grid.width, grid.height, weights.x, weights.y, anchor, fill, FormUtil.getInsets(node, null), 0, 0);
  }

  public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value)
  {
    String text = (String)node.getProperty("text");
    String icon = (String)node.getProperty("icon");
    String tip  = (String)node.getProperty("tooltip");
    String cmd  = (String)node.getProperty("command");

    Icon realIcon = null;
    this.node  = node;
    this.model = model;
    this.value = value;

    onClick = (String)node.getProperty("onClick");
    id =  node.getId();

    if (value instanceof MOID)
    {
      MOID moid = (MOID)value;
      // The renderer is created on first need and reused on later calls.
      if (moidRenderer == null)
      {
        moidRenderer = new GUIMOIDRenderer();
      }
      moidRenderer.setMOID(moid);
      if (icon == null)
      {
        realIcon = moidRenderer.getIcon();
      }
      if (text == null)
      {
        text = moidRenderer.getText();
      }
      cmd = "object://" + moid + "?provider=MANAGER,groupBy=MOC,title=" + text;
    }
    else if (value instanceof AttRef)
    {
      MOID moid = ((AttRef)value).getMoid();
      if (moid != null && moid != MOID.NULL)
      {
        setEnabled(true);
        // For a plain AttRef the default text is the unqualified class name, so x.y.Port gives
        // Port. A TableRef skips this step and later falls back to the id and the table-link icon.
        if (!(value instanceof TableRef))
        {
          String className = moid.getClassname();
          if (text == null)
          {
            text = className.substring(className.lastIndexOf('.') + 1);
          }
          if (icon == null)
          {
            icon = "sw/ComplexLink.gif";
          }
        }
        cmd = "object://" + moid + "?provider=MANAGER,groupBy=MOC,title=" + text;
      }
      else
      {
        setEnabled(false);
      }
      if (text == null)
      {
        text = id;
      }
      if (icon == null)
      {
        icon = "sw/TableLink.gif";
      }
    }
    setCommand(cmd);
    // Missing or empty text falls back to the node id, and the result is used as a translation
    // key.
    if (text == null || text.length() == 0)
    {
      text = id;
    }
    setText(TranslationManager.getInstance().getString(text));
    // A named icon resource takes priority over the renderer's icon.
    if (icon != null)
    {
      setIcon(ResourceService.getInstance().getImage(icon));
    }
    else if (realIcon != null)
    {
      setIcon(realIcon);
    }
    if (tip != null)
    {
      setToolTipText(TranslationManager.getInstance().getString(CommandManager.resolveContext(tip, model)));
    }
    // Enabled defaults to true. The call goes through the overridden setEnabled, which can still
    // force false, and it supersedes the setEnabled calls made in the AttRef branch.
    String enabledProperty = (String)node.getProperty("enabled");
    boolean enabled = true;
    if (enabledProperty != null)
    {
      enabled = FormUtil.getBoolean(enabledProperty);
    }
    setEnabled(enabled);
    return this;
  }

  protected void addStyles()
  {
    super.addStyles();
    // Underlining is switched on permanently on top of the inherited styles.
    setUnderlineAlwaysOn(true);
  }

  public void setModel(AxxFormModel model)
  {
    this.model = model;
  }

  /**
   *
   * Sets the text wrapped in HTML with a centered body.
   *
   * @param text the text to center
   */
  public void setCenterText(String text)
  {
    super.setText("<html>" + "<body align=\"center\">" + text + "</body>" + "</html>");
  }

  /**
   *
   * Explores the url of the hyperlink
   *
   */
  protected void explore()
  {
    // Fires an activation event with a null URL, which the constructor's listener handles by
    // executing the command.
    fireHyperlinkUpdate(new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null));
  }

  /**
  *
  * Explorer in new window
  *
  */
  protected void exploreInNewWindow()
  {
    String cmd;
    // Single quotes are escaped with a backslash because the command is placed inside a
    // single-quoted address argument, so it's becomes it\'s.
    String escapedCommand = getCommand().replaceAll("'","\\\\'");
    cmd = "Browser.Run(address:'" + escapedCommand + "',onClose:dispose)";
    cmd = CommandManager.resolveContext(cmd, model);
    CommandManager.getInstance().execute(cmd, model);
  }

  public void setEnabled(boolean enabled)
  {
    // A reference to a null or MOID.NULL object, or a node whose authorized property is false,
    // disables the link whatever the caller asked for. A missing authorized property leaves the
    // request unchanged.
    if (value instanceof AttRef)
    {
      AttRef ref = (AttRef)value;
      MOID moid = ref.getMoid();
      if (moid == null || moid == MOID.NULL)
      {
        enabled = false;
      }
    }
    Boolean authorized = null;
    if (node != null)
    {
      authorized = (Boolean)node.getProperty("authorized");
    }
    if (authorized != null && !authorized.booleanValue())
    {
      enabled = false;
    }
    super.setEnabled(enabled);
  }
}
