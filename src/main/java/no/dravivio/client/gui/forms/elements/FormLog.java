/*
 * Shows messages from a named FilterAppender on the log4j root logger in a read-only text area,
 * with the newest on top. getFormComponent reads the appender name and a comma-separated class
 * list from node properties and configures that appender. It then registers a callback that
 * prepends each new message and replays the messages the appender already holds. A right-click
 * popup clears both the text and the appender's buffer, and the component returned to the form is
 * the scroll pane wrapping the area.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.common.ICallback;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.msg.FilterAppender;

import org.apache.log4j.Logger;

public class FormLog extends JTextArea implements IFormElement {
    private static final long serialVersionUID = 2464272505521502896L;
    private Logger log;
    private AxxScrollPane scrollpane;
	private AxxPopupMenu menu;
    private FilterAppender appender;
    
    /**
     * The popup is built on the first mouse release of any button and then reused; it is shown
     * only for button 3.
     */
    private MouseListener mouseListener = new MouseAdapter() {
        public void mouseReleased(MouseEvent e) {
            if (menu == null) {
                menu = new AxxPopupMenu(false);
                JMenuItem item = new JMenuItem(TranslationManager.getInstance().getString("$CLEAR"));
                item.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e) {
                        setText("");
                        // Clearing the appender as well keeps a later getFormComponent from
                        // replaying the removed messages.
                        appender.clear();
                    }
                });
                menu.add(item);
            }
            
            if (menu != null && e.getButton() == MouseEvent.BUTTON3) {
            
	            menu.show((Component)e.getSource(), e.getX(), e.getY());
            }
        }
    };
    
    /**
     * Invoked by the appender with the message as data, which must be a String.
     */
    private ICallback callback = new ICallback() {
        public void call(Object data) {
            addEvent((String)data);
        }
    };

    /**
     * Prepends a message to the log text.
     */
    private void addEvent(String msg) {
        // Prepending works by saving the text, clearing it, appending the new line and then the
        // old text; for example, text " b\n" and message "a" give " a\n b\n".
        String text = getText();
        setText("");
        append(" " + msg + "\n");
        append(text);
        
        // Moving the caret to 0 keeps the view at the top, where the newest entry is.
        setCaretPosition(0);
    }
    
    public FormLog() {
        super();
        
        scrollpane = new AxxScrollPane(this);
        setEditable(false);
        log = Logger.getRootLogger();
        
        addMouseListener(mouseListener);
    }
    
    /*
     * @see no.dravivio.client.gui.forms.IFormElement#getFormComponent(java.awt.Component, no.dravivio.client.gui.forms.AxxFormModel, no.dravivio.client.gui.forms.AxxFormNode, java.lang.Object)
     */
    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
        Map properties = node.getProperties();
        String appendername = (String)properties.get("appendername");
        String filterclasses = (String)properties.get("filterclasses");
        // Whitespace around names is kept, so "x, y" yields "x" and " y".
        String[] classes = filterclasses.split(",");
        
        appender = (FilterAppender) log.getAppender(appendername);
        appender.setClasses(classes);
        appender.addCallback(callback);
        
        String[] msgs = appender.getLogs();
        // Every stored message is prepended, so the last array entry ends up on top; stored {m1,
        // m2} shows m2 above m1.
        for (int i=0;i<msgs.length;i++) {
            addEvent(msgs[i]);
        }
        
        setCaretPosition(0);
        
        return scrollpane;
    }

    /*
     * @see no.dravivio.client.gui.forms.IFormElement#getConstraints(no.dravivio.client.gui.forms.AxxFormNode)
     */
    public Object getConstraints(AxxFormNode node) {
        Rectangle r = FormUtil.getGrid(node);
        Point2D.Double w = FormUtil.getWeights(node, new Point2D.Double(1.0,1.0));
        // Defaults are a west anchor, fill BOTH and weights of 1.0.
        int anchor = FormUtil.getAnchor(node, GridBagConstraints.WEST);
        int fill = FormUtil.getFill(node, GridBagConstraints.BOTH);
        
        return new GridBagConstraints(r.x, r.y, r.width, r.height, w.x, w.y, anchor, fill, FormUtil.getInsets(node, null), 0, 0);
    }
}
