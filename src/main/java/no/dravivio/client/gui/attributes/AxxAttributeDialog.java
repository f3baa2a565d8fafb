package no.dravivio.client.gui.attributes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.DialogWindow;
import no.dravivio.common.ICallback;
import no.dravivio.mgt.MOID;

/**
 * Dialog wrapping a single attribute panel; edits in the panel mark the dialog modified through
 * the callback.
 */
public class AxxAttributeDialog extends DialogWindow {
    
    /**
     * Declared before panel so it is already set when the panel is created with it.
     */
    public ICallback callback = new ICallback() {
       public void call(Object data) {
           setModified(true);
       }
    };
    public AxxAttributePanel panel = new AxxAttributePanel(callback);
    private MOID[] moids;
    private String id;

    public AxxAttributeDialog() {
        super();
    } 
    
    public AxxAttributeDialog(String title, DesktopWindow parent, boolean modal) {
        super(title, parent, modal);
    }

    public void initUI() {
        add(panel);
        
        JButton refresh = new JButton("Refresh");
        refresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                
                // refresh
                setSources(moids, id);
                setModified(false);
            }
        });
        addButtonComponent(refresh);    }
    
    /**
     * Passes straight to the panel and stores moid and id, so Refresh repeats this
     * source.
     */
    public void setSource(MOID moid, String id) {
        this.moids = new MOID[] { moid };
        this.id = id;
        panel.setSource(moid, id);
    }
    
    
    /**
     * setSources
     * @param moids An array of MOIDs to use
     * @param id
     */
    public void setSources(MOID[] moids, String id) {
        AxxAttributePanel panel = this.panel;
        this.moids = moids;
        this.id = id;
        panel.setSources(moids, id);
    }

    /**
     * Applies the changes of the attribute panel.
     * @return If sucessfully saved
     */
    public boolean apply() {
        panel.apply();
        return super.apply();
    }
    
    public void cleanUp() {
        super.cleanUp();
        panel.cleanUp();
    }
}
