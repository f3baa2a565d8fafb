/*
 * Dialog that shows the recipient, lets the user type free text into a scrollable area, and, when
 * apply runs, passes that text to the callback it was given. initUI lays out the icon, heading,
 * text area and OK/Cancel buttons at a fixed 400×200 size.
 */
package no.dravivio.client.util;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JTextArea;

import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.DialogWindow;
import no.dravivio.common.ICallback;
import no.dravivio.common.resource.ResourceService;

class MailDialog extends DialogWindow
{
	ImageIcon mailIcon = ResourceService.getInstance().getImage("Mail.gif");

  String to;
  JTextArea mailText = new JTextArea();
  ICallback callback;
  
  public MailDialog(String title, DesktopWindow dw, String to, ICallback cb)
  {
    super(title, dw, false);
    this.to = to;
    callback = cb;
  }
  
  public void initUI()
  {
    setCaptionIcon(mailIcon);
    setIcon(mailIcon);
    
    setText("Mail information to: "+to);
    setLayout(new BorderLayout());
    add(new AxxScrollPane(mailText), BorderLayout.CENTER);

    setButtons(OK_CANCEL);        

    setModified(true);    
    setSize(400, 200);
    // Set so the fixed size above is kept rather than one taken from size configuration.
    setIgnoreSizeConfig(true);
    setInsets(new Insets(0,5,5,5));
  }
  
  public boolean apply()
  {
    String text = mailText.getText();
    // The typed text is handed over as-is, even when empty; apply always reports success.
    callback.call(text);
    
    return true;
  }
}
