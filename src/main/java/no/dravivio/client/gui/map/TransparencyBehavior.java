/*
 * Maps the value carried by a map change event to a transparency level and applies it to the
 * event's object. The mapper function is looked up by template name in setTemplate, so that call
 * must come before handleChange; if it never succeeds, func stays null and handleChange only logs
 * an error.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxComponent;
import com.loox.jloox.LxElement;

import no.dravivio.bs.BSLookup;
import no.dravivio.common.Logger;
import no.dravivio.mgt.funcfac.Function;
import no.dravivio.mgt.funcfac.FunctionException;
import no.dravivio.mgt.funcfac.FunctionFactoryMBean;

/**
 * Behavior that controls the transparency of an object.
 *
 */
public class TransparencyBehavior extends Behavior {

    protected FunctionFactoryMBean ffm = (FunctionFactoryMBean) BSLookup.getFunctionFactoryMBean();

    protected Function func;

    public TransparencyBehavior() {
        super("Transparency", null);
    }

    public void setTemplate(String name) {
        super.setTemplate(name);
        try {
            // If the lookup throws, func keeps whatever it held before, which is null when no
            // earlier lookup succeeded.
            func = ffm.getFunction(name);
        } catch (FunctionException e) {
            Logger.getLogger().error("No mapper function found for " + name, e);
        }
    }

    public void handleChange(DynamicMapEvent changeEvent) {
        try {
            LxComponent comp = changeEvent.getObject().getComponent();
            Object value = changeEvent.getEvent().getValue();
            // The mapper must return a Double; any other type throws ClassCastException, which the
            // catch below logs.
            float trans = ((Double) func.transform(value)).floatValue();
            // Only LxElement and MapGroup can take a transparency here; any other component is
            // logged and left unchanged.
            if (comp instanceof LxElement) {
                ((LxElement) comp).setTransparency(trans);
            } else if (comp instanceof MapGroup) {
                ((MapGroup) comp).setTransparency(trans);
            } else {
                Logger.getLogger().error("Object does not support transparency");
            }
        } catch (Throwable t) {
            // Catching Throwable keeps any failure in this handler from reaching the caller.
            Logger.getLogger().error("Unable to set transparency of object", t);
        }
    }
}
