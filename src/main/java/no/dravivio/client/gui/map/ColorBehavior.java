package no.dravivio.client.gui.map;

import com.loox.jloox.LxComponent;
import com.loox.jloox.LxElement;

import java.awt.Paint;

import no.dravivio.bs.BSLookup;
import no.dravivio.common.Logger;
import no.dravivio.mgt.funcfac.Function;
import no.dravivio.mgt.funcfac.FunctionException;
import no.dravivio.mgt.funcfac.FunctionFactoryMBean;

/**
 * Behavior that colors an object by its data source value, e.g. the alarm severity, through the
 * template's function.
 */
public class ColorBehavior extends Behavior {

    protected FunctionFactoryMBean ffm = (FunctionFactoryMBean) BSLookup.getFunctionFactoryMBean();

    protected Function func;

    public ColorBehavior() {
        super("Color", null);
    }

    public void setTemplate(String name) {
        super.setTemplate(name);
        try {
            func = ffm.getFunction(name);
        } catch (FunctionException e) {
            Logger.getLogger().error("No mapper function found for " + name, e);
        }
    }

    public void handleChange(DynamicMapEvent changeEvent) {
        try {
            LxComponent comp = changeEvent.getObject().getComponent();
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
