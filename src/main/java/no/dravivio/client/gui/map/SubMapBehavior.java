/*
 * Implements the single "Change map" operation of a behavior. A function fetched from the function
 * factory for the current template turns the event value into a submap address. The event's source
 * then loads that submap in a background thread at the triggering component's absolute bounds.
 * setTemplate must run before handleChange, since func is only assigned there.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractGroup;
import com.loox.jloox.LxComponent;
import com.loox.jloox.LxContainer;

import java.awt.geom.Rectangle2D;

import no.dravivio.bs.BSLookup;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.funcfac.Function;
import no.dravivio.mgt.funcfac.FunctionException;
import no.dravivio.mgt.funcfac.FunctionFactoryMBean;

/**
 * Behavior class to change the currently displayed map by loading
 * the submap addressed by the transformed value.
 */
public class SubMapBehavior extends Behavior {
    private static final String UNABLE_TO_LOAD_SUBMAP = "Unable to load submap: ";
    protected static final String CHANGE_MAP = "Change map";
    protected static final String[] ops = {CHANGE_MAP};
    protected String command;
    protected FunctionFactoryMBean ffm;
    protected Function func;

    public SubMapBehavior() {
        super(CHANGE_MAP, ops);
        ffm = (FunctionFactoryMBean) BSLookup.getFunctionFactoryMBean();
    }

    /**
     * A FunctionException from the factory is swallowed, leaving func as it was before the call.
     */
    public void setTemplate(String template) {
        super.setTemplate(template);
        try {
            func = ffm.getFunction(template);
        } catch (FunctionException ex) {
        }
    }

    /**
     * A Throwable value is logged and nothing else happens. Otherwise the transformed value is the
     * location: null is logged as an error, and a non-null value becomes an Address passed on with
     * the component's absolute bounds. Any exception along the way is logged with the address text
     * if known.
     */
    public void handleChange(DynamicMapEvent event) {
        Object value = event.getEvent().getValue();
        MOID moid = event.getEvent().getMoid();
        LxComponent comp = event.getObject().getComponent();
        Address address;
        // Text used in log messages until an address is known.
        String map = "<unmapped>";
        if (value instanceof Throwable) {
            Logger.getLogger().error(UNABLE_TO_LOAD_SUBMAP + map, (Throwable) value);
            return;
        }
        try {
            String location = (String) func.transform(value);
            address = null;
            if (location != null) {
                address = new Address(location);
                // Component coordinates are relative to its group; e.g. a component at (5,5) in a
                // group at (100,40) inside a group at (10,10) ends up at (115,55).
                double x = comp.getX();
                double y = comp.getY();
                LxContainer parent = comp.getParent();
                map = address.toString();
                // Convert to absolute coordinates through the enclosing groups
                while (parent instanceof LxAbstractGroup) {
                    LxAbstractGroup group = (LxAbstractGroup) parent;
                    x += group.getX();
                    y += group.getY();
                    parent = group.getParent();
                }
                event.getSource().loadSubmapinThread(
                        address, moid, comp,
                        new Rectangle2D.Double(x, y, comp.getWidth(), comp.getHeight())
                );
                return;
            }
            Logger.getLogger().error(UNABLE_TO_LOAD_SUBMAP + map);
        } catch (Throwable t) {
            Logger.getLogger().error(UNABLE_TO_LOAD_SUBMAP + map, t);
        }
    }
}
