/*
 * Action that opens a window with an HTML report of its application context: name, desktop window,
 * each command id with its parameter variable types, the active store keys and each object store
 * entry. Every command id is rendered as a link, and activating one runs that command through
 * CommandManager. The window is created once and reused; each execute shows it, hands it the
 * current context and rebuilds the report, so it reflects the context at that moment.
 */
package no.dravivio.client.gui.action;

import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.DesktopWindow;

public class ShowInfo extends AxxAction
{
    /**
     * Created on the first execute and kept for later calls.
     */
    InfoViewer viewer;

    public ShowInfo()
    {
        super("ShowInfo", "Show Information", "Display Application Context Information");
    }

    public AxxResult execute(AxxParam p)
    {
        if (viewer == null)
        {
            viewer = new InfoViewer(appContext.getName());
            viewer.initUI();
        }

        viewer.setVisible(true);
        // The context is assigned before refresh because refresh reads every section from
        // appContext.
        viewer.setApplicationContext(appContext);
        viewer.refresh();

        return OK;
    }

    class InfoViewer extends DesktopWindow
    {
        private String title;
        private JEditorPane content;

        public InfoViewer(String title)
        {
            this.title = title;
        }

        @Override
        public void initUI()
        {
            setSize(800, 800);
            setFrameType("frame");
            setTitle(title + " Application Context View");

            content = new JEditorPane();
            content.setContentType("text/html");
            content.setEditable(false);
            content.setCaretPosition(0);
            content.addHyperlinkListener(new HyperlinkListener() {
                public void hyperlinkUpdate(HyperlinkEvent e)
                {
                    // Only clicks react; hover enter and exit events are ignored.
                    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                    {
                        // The href holds the bare command id, so the context name is prefixed,
                        // e.g. context "Editor" and link "Run" give "Editor.Run".
                        CommandManager.getInstance().execute(InfoViewer.this.appContext.getName() + "." + e.getDescription(), ApplicationManager.getInstance());
                    }
                }
            });
            setContentPane(new JScrollPane(content));
        }

        public void setContent(String text)
        {
            // setText replaces the whole document, so the font attributes below must be reapplied
            // after every call.
            content.setText(text);

            SimpleAttributeSet set = new SimpleAttributeSet();
            StyleConstants.setFontFamily(set, DesktopWindow.getFont().getFamily());
            StyleConstants.setFontSize(set, DesktopWindow.getFont().getSize());

            HTMLDocument doc = (HTMLDocument)content.getDocument();

            if (doc != null)
            {
                // Applies the DesktopWindow font family and size to every paragraph, replacing
                // existing paragraph attributes since the last argument is true.
                doc.setParagraphAttributes(0, doc.getLength(), set, true);
            }
            // Scrolls back to the top once the new text is loaded.
            content.setCaretPosition(0);
        }

        public void refresh()
        {
            StringBuffer b = new StringBuffer();

            b.append("<html>");
            b.append("<font color=red size=+2>");
            b.append(appContext.getName());
            b.append("</font><hr>");
            b.append("DesktopWindow: ");
            b.append(appContext.getDesktopWindow() + "<br><br>");
            b.append("Actions: <hr>");

            Iterator i = appContext.getIdList().iterator();
            while (i.hasNext())
            {
                String cmd = i.next().toString();

                b.append("<a href=\"");
                b.append(cmd);
                b.append("\">");
                b.append(cmd);
                b.append("</a>");
                // Each id from getIdList is looked up and cast to AxxAction to read its parameter
                // data.
                AxxAction a = (AxxAction)appContext.getCommand(cmd);
                b.append("(");

                // A command without parameter data still gets an empty "()" after its link.
                AxxParam param = a.getParamData();

                if (param != null)
                {
                    Iterator v = param.getVariables().iterator();

                    while (v.hasNext())
                    {
                        // Display variable info; type and name
                        String varName = (String)v.next();

                        String className = param.getVariableClass(varName).getName();
                        // Keeps only the simple class name, e.g.
                        // "no.dravivio.common.val.AxxString" becomes "AxxString".
                        className = className.substring(className.lastIndexOf('.') + 1);
                        b.append(className);
                        b.append(" ");
                        b.append(varName);

                        // Commas go only between variables, e.g. "AxxString filename, AxxInteger
                        // delay" for two.
                        if (v.hasNext())
                        {
                            b.append(", ");
                        }
                    }
                }
                b.append(")");
                b.append("<br>");
            }
            b.append("<p>Active interfaces:<hr>");

            // Reuses the iterator variable; only the key names of the active store are listed, not
            // their values.
            i = appContext.getActiveStore().keySet().iterator();

            while (i.hasNext())
            {
                b.append(i.next().toString());
                b.append("<br>");
            }
            b.append("<p>Objects:<hr>");

            i = appContext.getObjectStore().keySet().iterator();

            while (i.hasNext())
            {
                String key = i.next().toString();
                b.append("<b>");
                b.append(key);
                b.append("</b>");
                b.append(" = ");
                // Each object is shown through its string form next to its bold key.
                b.append((Object) appContext.get(key));
                b.append("<br>");
            }

            // setContent loads the HTML and then applies the font formatting.
            setContent(b.toString());
        }
    }
}
