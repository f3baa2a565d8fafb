/*
 * Circular layout that runs again whenever its bounds, centre, width or height change, so the
 * components it holds follow each resize or move. It paints no body of its own, only an ellipse
 * outline sized to its bounds. createInteractively lets the user drag out a circle, and that
 * circle's rectangle becomes the layout area for the selected objects.
 */
package no.dravivio.client.gui.map.layout;

import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxCircle;
import com.loox.jloox.LxComponent;
import com.loox.jloox.LxContainer;
import com.loox.jloox.layout.LxCircularLayout;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class CircularLayout extends LxCircularLayout {

    public CircularLayout() {
        this(null, null);
    }

    public CircularLayout(LxContainer container) {
        this(container, null);
    }

    public CircularLayout(LxContainer container, Rectangle2D bounds) {
        super(container, bounds);
        // Propagate and ghost are set for every instance, since the other three constructors all
        // delegate here.
        setPropagate(true);
        setGhost(true);
    }

    public CircularLayout(Rectangle2D bounds) {
        this(null, bounds);
    }

    public void paintElement(Graphics2D g) {

    }

    public void postpaint(Graphics2D g)  {
        int w = (int) getWidth();
        int h = (int) getHeight();
        // The ellipse is centred on the origin, so w=100 and h=60 give a box from (-50,-30) to
        // (50,30); the 360-degree extent closes the curve.
        g.drawArc(0-w/2, 0-h/2, w, h, 360 , 360);
    }
    public void setBounds(double x, double y, double w, double h) {
        super.setBounds(x,y,w,h);
        run();
    }

    public void setCenter(Point2D point) {
        super.setCenter(point);
        run();
    }

    public void setCenter(double x, double y) {
        super.setCenter(x, y);
        run();
    }

    public void setBounds(Rectangle2D rect) {
        super.setBounds(rect);
        run();
    }

    public void setWidth(double w) {
        super.setWidth(w);
        run();
    }

    public void setHeight(double h) {
        super.setHeight(h);
        run();
    }

    public static void createInteractively(LxAbstractView view) {

        LxComponent[] objects = view.getGraph().getUnlockedSelectedObjects();
        // With no unlocked selected objects, no listener is added and no circle creation starts.
        if (objects.length > 0) {
            view.addInteractiveCreationListener(new LayoutListener(objects));
            // The circle drawn here only marks out an area; LayoutListener removes it and keeps
            // its bounds.
            LxCircle.createInteractively(view);
        }
    }
}
