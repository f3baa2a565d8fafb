package no.dravivio.client.gui.map;

import com.loox.jloox.LxComponent;
import com.loox.jloox.LxElement;

import java.awt.Paint;

import no.dravivio.common.Logger;

/**
 * Behavior that colors an object by its data source value, e.g. the alarm severity, through the
 * template's function. The function is looked up as for the transparency; only its result is
 * applied otherwise.
 */
public class ColorBehavior extends TransparencyBehavior {

    public ColorBehavior() {
        name = "Color";
    }

    public void handleChange(DynamicMapEvent changeEvent) {
        try {
            LxComponent comp = changeEvent.getObject().getComponent();
            // The function's result must be a Paint; any other type throws ClassCastException,
            // which is caught and logged below.
            Paint paint = (Paint) func.transform(changeEvent.getEvent().getValue());
            if (comp instanceof IMapPrimitive) {
                ((IMapPrimitive) comp).setForeground(paint);
            } else if (comp instanceof LxElement) {
                ((LxElement) comp).setPaint(paint);
            } else {
                Logger.getLogger().error("Object does not support coloring");
            }
        } catch (Throwable t) {
            Logger.getLogger().error("Unable to set color of object", t);
        }
    }
}
