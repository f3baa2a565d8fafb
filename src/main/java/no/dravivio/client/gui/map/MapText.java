/*
 * Map text element that is edited in place through a Swing JTextArea laid over the view.
 * startEditing scales the editor to the zoom and registers it in a static map, and a focus loss
 * looks the element up again to call stopEditing. stopEditing copies the text back and, in
 * auto-resize mode, the editor's size divided by zoom. Line color, line thickness and font changes
 * keep the border width in step with whether a border is visible.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractTextArea;
import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxContainer;
import com.loox.jloox.LxCreationEvent;
import com.loox.jloox.LxCreationListener;
import com.loox.jloox.LxElement;
import com.loox.jloox.LxMouseAdapter;
import com.loox.jloox.LxMouseEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

import javax.swing.JTextArea;
import javax.swing.border.LineBorder;

/**
 * A text class that can auto-resize while being edited (the class simply
 * adds 2 pixels to the width and 3 pixels to the height).
 */
public class MapText extends LxAbstractTextArea implements ITextContainer, IMapPrimitive {

    /**
     * A created element narrower than this is collapsed to size 0, and width 0 is what selects
     * auto-resize editing.
     */
    private static final double MINSIZE = 50;
    private static final int ADDHEIGHT = 3;
    /**
     * Used both as the editor's width padding and as the border width while a line is shown.
     */
    private static final int ADDWIDTH = 2;
    static final String CLASS_NAME = "Text";
    private JTextArea area = null;
    private boolean autoResize = false;
    private float prevLineThickness;
    private Color org;
    /**
     * Maps each editor JTextArea to its MapText, so the shared focus handling can find the
     * element. Entries are not removed here.
     */
    private static HashMap map = new HashMap();
    /**
     * A single shared listener, attached only to auto-resize editors, that resizes the editor to
     * its preferred size plus padding on every key event, so it grows while typing.
     */
    private static KeyListener keyListener = new KeyListener() {

        private Dimension calcSize(JTextArea area) {
            Dimension size = area.getPreferredSize();
            size.height += ADDHEIGHT;
            size.width += ADDWIDTH;
            return size;
        }

        public void keyPressed(KeyEvent e) {
            JTextArea area = (JTextArea) e.getSource();
            area.setSize(calcSize(area));
        }

        public void keyReleased(KeyEvent e) {
            JTextArea area = (JTextArea) e.getSource();
            area.setSize(calcSize(area));
        }

        public void keyTyped(KeyEvent e) {
            JTextArea area = (JTextArea) e.getSource();
            area.setSize(calcSize(area));
        }
    };
    private static LxCreationListener creationListener = new LxCreationListener() {

        public void elementCreated(LxCreationEvent e) {
            LxElement element = e.getElement();
            // The listener removes itself so that it handles just one element per
            // createInteractively call.
            e.getView().removeInteractiveCreationListener(this);
            if (element != null) {
                MapText text = (MapText) element;
                if (text.getWidth() < MINSIZE) {
                    text.setSize(0, 0);
                }
                text.setFont(element.getGraph().getDefaultFont());
                text.startEditing(e.getView());
            }
        }
    };

    public MapText() {
        super();
        init();
    }

    public MapText(LxContainer parent) {
        super(parent);
        init();
    }

    public MapText(LxContainer parent, Rectangle2D rect) {
        super(parent, rect);
        init();
    }

    public MapText(Rectangle2D rect) {
        super(rect);
        init();
    }

    private void init() {
        // Built-in double-click handling is turned off and replaced by the listener below, which
        // opens the in-place editor.
        setDefaultDoubleClickBehavior(false);
        // Starting value for the thickness restored when a visible line color returns.
        prevLineThickness = getLineThickness();
        setOffsetX(0);
        setOffsetY(0);
        setBorderHeight(0);
        setBorderWidth(0);
        addMouseListener(new LxMouseAdapter() {
            public void mouseDoubleClicked(LxMouseEvent e) {
                ((MapText) e.getLxComponent()).startEditing((LxAbstractView) e.getSource());
            }
        });
    }

    public void setLineColor(Color color) {
        super.setLineColor(color);
        // A fully transparent color hides the border by setting thickness 0; any other color
        // restores the last nonzero thickness. The color must not be null.
        if (color.getAlpha() == 0) {
            setLineThickness(0f);
        }
        else {
            setLineThickness(prevLineThickness);
        }
    }

    public void setLineThickness(float f) {
        // Nonzero values are remembered for setLineColor, and the border width follows: ADDWIDTH
        // with a line, 0 without.
        if (f != 0) {
            prevLineThickness = f;
            setBorderWidth(ADDWIDTH);
        }
        else {
            setBorderWidth(0);
        }
        super.setLineThickness(f);
    }

    public void setFont(java.awt.Font font) {
        // Border width is recomputed from the current thickness whenever the font changes.
        if (getLineThickness() == 0f) {
            setBorderWidth(0);
        }
        else {
            setBorderWidth(ADDWIDTH);
        }
        super.setFont(font);
    }

    public void startEditing(LxAbstractView view) {

        // Only edit the text while the view is in edit mode
        if (view.getEditMode() == 2) {
            AxxMap graph = (AxxMap) getGraph();
            Point2D.Double p = graph.getViewLocation(this);
            double x = p.getX();
            double y = p.getY();
            double zoom = graph.getView().getZoomFactor();
            // Position and size the text area
            if (getWidth() == 0) {
                area = new JTextArea(getText(), 1, 1);
                area
                        .setLocation((int) (x + 1.0 * zoom), (int) (y - getFont()
                                .getSize())
                                - (int) (2.0 * zoom));
                setLocation(x, y - 1d);
                area.addKeyListener(keyListener);
                autoResize = true;
            }
            else {
                // A fixed-size element gets a wrapping editor placed inside its bounds.
                area = new JTextArea(getText());
                area.setWrapStyleWord(true);
                area.setLineWrap(true);
                area.setLocation((int) (x + 1.0 * zoom), (int) (y + zoom));
                autoResize = false;
            }
            area.selectAll();
            area.setAutoscrolls(true);

            // Use styles to display the text area
            Font font = getFont();
            // Scales the font to the zoom. For example, a 12-point font at zoom 1.5 becomes 18
            // points.
            area.setFont(new Font(font.getName(), font.getStyle(), (int) (font
                    .getSize() * zoom)));

            if (autoResize) {
                area.setSize(4, area.getFont().getSize() + 3);
            }
            else {
                int inset = (int) zoom;
                // Fits the editor inside the element minus the zoom inset. For example, width 100,
                // height 40, zoom 2 gives 197 by 77 pixels.
                area.setSize((int) (getWidth() * zoom) - ((int) zoom) - 1,
                        (int) (getHeight() * zoom) - inset - 1);
            }
            map.put(area, this);

            // The black border shows the edit area only when the element draws no line. Otherwise
            // the border blends into the background.
            area.setBorder(new LineBorder(getLineThickness() == 0f ? Color.black
                    : area.getBackground()));

            // Add the text area to the view and listen for focus loss
            view.add(area);
            view.repaint(area.getBounds());
            area.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    ((MapText) map.get(e.getSource())).stopEditing();
                }
            });
            area.requestFocus();
        }
    }

    public void stopEditing() {
        // Calling this while not editing does nothing, so repeated focus losses are harmless.
        if (isEditing()) {
            // Only auto-resized text takes the editor's size. This is in screen pixels and is
            // divided by the zoom.
            if (autoResize) {
                // Take over the size of the auto-resized text area
                double zoom = ((AxxMap) getGraph()).getView().getZoomFactor();
                // Converts editor pixels back to model units. For example, a 120-by-30 editor at
                // zoom 2 becomes 60 by 15.
                setSize(area.getWidth() / zoom, area.getHeight() / zoom);
            }
            area.getParent().remove(area);
            // The text is read before area is cleared; clearing area is what makes isEditing
            // return false.
            setText(area.getText());
            area = null;
            autoResize = false;
            repaint();
        }
    }

    public boolean isEditing() {
        return area != null;
    }

    public void setAlignment(int align) {
        super.setAlignment(align);
        // To ensure that all applications listened to modification
        fireVisualChanged();
    }

    public void setPaint(Paint p) {
        super.setPaint(p);
        // To ensure that all applications listened to modification
        fireVisualChanged();
    }

    public void setTextColor(Color color) {
        super.setTextColor(color);
        // To ensure that all applications listened to modification
        fireVisualChanged();
    }

    /**
     * This only fires a visual change and does not call the inherited repaint.
     */
    public void repaint() {
        // To ensure that all applications listened to modification
        fireVisualChanged();
    }

    /**
     * Creates an instance of this class interactively.
     * 
     * @param view view in which to create the instance
     */
    public static void createInteractively(LxAbstractView view) {
        // Registered before creation starts so the new element is set up and opened for editing
        // once it is created.
        view.addInteractiveCreationListener(creationListener);
        LxAbstractTextArea.createInteractively(MapText.class, view, true);
    }

    public Object clone() {
        MapText o = (MapText) super.clone();
        // Gives the clone its own double-click listener and border setup, and resets its
        // remembered line thickness.
        o.init();
        return o;
    }

    public void restoreForeground() {
        setTextColor(org);
    }

    public void setForeground(Paint p) {
        if (org == null) {
            org = getTextColor();
        }
        // p must be a Color, or the cast throws. Only the text color from before the first call is
        // kept for restoreForeground.
        setTextColor((Color) p);
    }
}
