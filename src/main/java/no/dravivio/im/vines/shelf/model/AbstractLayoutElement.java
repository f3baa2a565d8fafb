/*
 * Keeps the id, description, grid position, size and drawing flag of a layout element. The
 * constructor sets them once into final fields, and the getters only read them back.
 */
package no.dravivio.im.vines.shelf.model;

import java.io.Serializable;

/**
 * A rack, shelf or slot of the graphical layout of a network element: its id, description, grid
 * position and size, and whether it is drawn.
 */
public abstract class AbstractLayoutElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String description;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final boolean doRender;

    /**
     * Each boxed argument is unboxed here, so x, y, width, height and doRender must not be null: a
     * null one throws NullPointerException.
     */
    public AbstractLayoutElement(String id, String description, Integer x, Integer y, Integer width,
                                 Integer height, Boolean doRender) {
        this.id = id;
        this.description = description;
        this.x = x.intValue();
        this.y = y.intValue();
        this.width = width.intValue();
        this.height = height.intValue();
        this.doRender = doRender.booleanValue();
    }

    public String getId() {
        return id;
    }

    /**
     * Shows the id with the description in brackets; for example, id "S1" and description "Slot 1"
     * give "S1 (Slot 1)".
     */
    public String toString() {
        return id + " (" + description + ")";
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean doRender() {
        return doRender;
    }
}
