/*
 * Sets up a Table form element for port modes before Table builds it. Add and delete are hidden.
 * If the node's unequipped property is 1, a fixed notice is shown; otherwise a bordered table
 * shows a loading text. An optional include filter is applied to the columns.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.border.AxxFormBorder;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.table.AxxTableColumnModel;
import no.dravivio.client.util.Filter;

public class PortModeTable extends Table
{
    public JComponent getFormComponent (Component container, AxxFormModel model, AxxFormNode node, Object value)
    {
        setAddVisible(false);
        setDeleteVisible(false);
        
        Integer mode = (Integer)node.getProperty("unequipped");
        if (mode != null && mode.intValue() == 1)
        {
            // A fresh, empty column model clears the columns so only the unequipped notice shows,
            // and the border is dropped.
            getTable().setColumnModel(new AxxTableColumnModel());
            getScrollPane().setBorder(new EmptyBorder (0, 0, 0, 0));
            getTable().setViewText("No ports available because expected mode is set to unequipped");
        }
        else
        {
            getScrollPane().setBorder(new AxxFormBorder());
            getTable().setViewText("Loading...");
        }
        
        // A comma-separated "include" list is passed to an include filter, for example "a,b"
        // gives the entries "a" and "b".
        String filter = (String)node.getProperty("include");
        if (filter != null)
        {
            Filter f = new Filter(Filter.INCLUDE, filter.split(","));
            ((AxxTableColumnModel)table.getColumnModel()).setFilter(f);
        }
        
        // Runs after the settings above so Table builds its component with them in place.
        return super.getFormComponent (container, model, node, value);
    }
}
