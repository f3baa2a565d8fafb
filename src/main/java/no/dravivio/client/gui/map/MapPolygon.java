/*
 * Free-form map path shape on the JLoox general path base, with the same swap-and-restore paint
 * behaviour as the other map primitives. The default double-click behaviour is removed when the
 * shape is built.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractGeneralPath;
import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxContainer;

import java.awt.Paint;

public class MapPolygon extends LxAbstractGeneralPath implements IMapPrimitive {

    // Maintains previous paint object
    protected Paint org;
    
    public MapPolygon() {
        this(null);
    }

	public MapPolygon(LxContainer parent) {
        super(parent);
        removeDefaultDoubleClickBehavior();
    }

    public static void createInteractively(LxAbstractView view) {
        LxAbstractGeneralPath.createInteractively(MapPolygon.class, view);
    }

    public void restoreForeground() {
        setPaint(org);
    }

    public void setForeground(Paint p) {
        // org is replaced on every call, so two calls in a row without a restore lose the first
        // paint.
        org = getPaint();
        setPaint(p);
    }
}
