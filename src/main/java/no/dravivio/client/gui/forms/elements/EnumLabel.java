/*
 * Builds the form label for an enum value and replaces its text with the list of labels defined by
 * the value's constraint. The parent Label builds the component first. Only when the value is an
 * AxxEnum or AxxStringEnum with a constraint that returns labels is the text rewritten as HTML.
 * The node's "bullet" property chooses between plain line-separated labels and bulleted ones.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.util.Map;

import javax.swing.JComponent;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.common.val.AxxStringEnumConstraint;

/**
 * Element to show information of an enum. The value is represented as a label, 
 * but additionally the enum's labels are shown.
 *
 */
public class EnumLabel extends Label {
    private static final long serialVersionUID = -6924927732705274245L;

    /*
     * @see no.dravivio.client.gui.forms.IFormElement#getFormComponent(java.awt.Component, no.dravivio.client.gui.forms.AxxFormModel, no.dravivio.client.gui.forms.AxxFormNode, java.lang.Object)
     */
    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
        // The parent builds and returns the component; the enum labels are applied afterwards with
        // setText on this element, and the returned object is whatever the parent produced.
        JComponent result = super.getFormComponent(container, model, node, value);         
        
        // add supported labels
        if (value != null && (value instanceof AxxStringEnum || value instanceof AxxEnum)) {
            // The "bullet" property is optional; a missing value is treated as no bullets.
            Map properties = node.getProperties();
            String bullet = (String)properties.get("bullet");
            
            // The text is wrapped in html/body so Swing renders the break tags between labels as
            // HTML.
            String text = "<html><body>";
            
            // Stays null when the value has no constraint, and then the text set by the parent is
            // left unchanged.
            String[] labels = null;
            if (value instanceof AxxEnum) {
                AxxEnumConstraint con = (AxxEnumConstraint) ((AxxEnum)value).getConstraint();
                if (con != null) {
                    labels = con.getLabels();
                    
                }
            } else {
                AxxStringEnumConstraint con = (AxxStringEnumConstraint) ((AxxStringEnum)value).getConstraint();
                if (con != null) {
                    labels = con.getLabels();
                    
                }                
            }
            
            if (labels != null) {
                // Example: labels {"A","B","C"} without bullets give
                // "<html><body>A<br>B<br>C</body></html>"; the index check below keeps a break
                // from following the last label.
                for (int i=0;i<labels.length;i++) {
                    // Only the exact, case-sensitive string "true" enables bullets.
                    if ("true".equals(bullet))
                            text += "<li>";
                    
                    text += labels[i];
                    
                    if (i<labels.length-1)
                        text += "<br>";
                }
                
                if ("true".equals(bullet))
                    text += "</li>";
                
                text += "</body></html>";
                
                // Only reached when labels exist; an empty labels array still sets the text, to
                // just the html wrapper.
                setText(text);
            }
        }
        
        return result;
    }
}
