/*
 * Keeps the editable map canvas: it extends the graph with a name, a MapModel, background and
 * foreground colours, a working set and an undo manager, and reports changes to these through its
 * own property-change listeners held in one EventListenerList. The same list holds
 * MapContainerListeners, which addContainerListener registers both there and with the superclass,
 * so they receive ordinary container events plus the grouped-components events fired by
 * transformToShape and by callers. Editing is switched on by setEditable(true), which sends each
 * undoable edit into the undo manager and marks the graph modified; clearUndoRedo resets both. The
 * commands align, alignText, setFont, referenceSelection and getSelectionCenter act on the current
 * selection.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.Lx;
import com.loox.jloox.LxAbstractGraph;
import com.loox.jloox.LxAbstractLink;
import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxComponent;
import com.loox.jloox.LxContainer;
import com.loox.jloox.LxContainerAdapter;
import com.loox.jloox.LxContainerEvent;
import com.loox.jloox.LxContainerListener;
import com.loox.jloox.LxCustomShape;
import com.loox.jloox.LxElement;
import com.loox.jloox.LxHandle;
import com.loox.jloox.LxReference;
import com.loox.jloox.LxText;
import com.loox.jloox.LxVectorial;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.AxxUndoManager;

/***************************************************************************************************************
 * The graph.
 ***************************************************************************************************************/
public class MapGraph extends LxAbstractGraph implements UndoableEditListener
{
  // *****************************************************************************
  // * Constants                                                                 *
  // *****************************************************************************

  public static final String        NAME                 = "name";                   // for property change

  public static final String        FILE_READ            = "file_read";

  public static final String        WORKING_SET_CHANGED  = "workingSetChanged";      // Working set
  public static final String        GROUP_CHANGED        = "groupChanged";           // Group reference

  /**
   * Property name fired by setModel with the old and the new model.
   */
  public static final String        MODEL_CHANGED        = "modelChanged";

  // *************** Constants for alignment *****************

  public static final int           ALIGN_LEFT           = 0;

  public static final int           ALIGN_TOP            = 1;

  public static final int           ALIGN_RIGHT          = 2;

  public static final int           ALIGN_BOTTOM         = 3;

  public static final int           ALIGN_H_MIDDLE       = 4;

  public static final int           ALIGN_V_MIDDLE       = 5;

  public static final int           HORIZONTALLY         = 0;

  public static final int           VERTICALLY           = 1;

  // **************** Transparent color ******************

  public static final Color         TRANSPARENT_COLOR    = new Color(0, 0, 0, 0);

  // *****************************************************************************
  // * Static variables, e.g. defaults and global variables in memory            *
  // *****************************************************************************

  private static final String []    ALIGNNAMES           = { "left", "top", "right", "bottom", "middle", "middle" }; // Align name(no trans.)

  /**
   * Default name, used at first and whenever setName receives null.
   */
  private static final String       UNTITLED             = "Untitled";

  // *****************************************************************************
  // * Initialize object representation and variables                            *
  // *****************************************************************************

  private String                    name                 = UNTITLED;                 // Graph name

  /**
   * Created with this graph passed in before the constructor body runs; replaced through setModel
   * and emptied by removeAll.
   */
  private MapModel                  model                = new MapModel(this);       // Object model

  /**
   * The background is pushed to views by setBackground, while the foreground is only stored; both
   * serve as the two colours of getGradientFill.
   */
  private Color                     background;
  private Color                     foreground;

  /**
   * Created lazily by getUndoManager. undoableEditHappened reads the field directly, so it must be
   * set by setEditable(true) or any getUndoManager call before edits arrive.
   */
  private AxxUndoManager            undoManager          = null;
  /**
   * Holds both PropertyChangeListeners and MapContainerListeners, each kept under its own class
   * key.
   */
  private EventListenerList         listenerList         = new EventListenerList();                          // Listener list

  /**
   * Null until setWorkingSet is called; getWorkingSet turns null into an empty array.
   */
  private LxComponent []            workingSet           = null;                                             // Current working set

  /**
   * Keeps MapLinkBundle in step with the links in this graph: a link is added to its bundle only
   * when the graph is not reading, but is always removed from it.
   */
  private LxContainerListener       containerListener    = new LxContainerAdapter()                          // Update model
                                                           {

                                                           public void componentAdded(LxContainerEvent e)
                                                             {
                                                             LxComponent comp = e.getComponent();

                                                             if( comp instanceof MapLink && !comp.getGraph().isReading() )
                                                               {
                                                               MapLinkBundle.add((MapLink)comp);            // Also update link bundle
                                                               }
                                                             }

                                                           public void componentRemoved(LxContainerEvent e)
                                                             {
                                                             LxComponent comp = e.getComponent();

                                                             if( comp instanceof MapLink )
                                                               {
                                                               MapLinkBundle.remove((MapLink)comp);         // Also update link bundle
                                                               }
                                                             }
                                                           };

    /**
     * Starts false, so this graph does not listen for undoable edits until setEditable(true).
     */
    private boolean editable = false;

  // *****************************************************************************
  // * Constructor                                                               *
  // *****************************************************************************

  public MapGraph()

    {
    setDefaultDoubleClickActionActive(false);
    setDefaultFont(DesktopWindow.getFont());

    // Only views present at this point receive the colour; setBackground does not reach views
    // added later.
    setBackground(Color.white);
    setForeground(Color.black);

    addContainerListener(containerListener);    // Update object hierarchy
    }

  // *****************************************************************************
  // * Public methods                                                            *
  // *****************************************************************************

  public void align(
    int                             type)

    {
    // Only unlocked selected objects move. The undo label comes from ALIGNNAMES indexed by type,
    // so type must lie between ALIGN_LEFT and ALIGN_V_MIDDLE; for example ALIGN_RIGHT gives the
    // label "align right". The startUndoEdit and finishUndoEdit pair brackets the alignment.
    LxComponent []              objects = getUnlockedSelectedObjects();         // All local objects

    startUndoEdit("align " + ALIGNNAMES[type]);                                      // No translation

    if( type == ALIGN_LEFT )
      Lx.alignComponents(objects, 0, 0.0, 1, 0.0, false);
    else if( type == ALIGN_TOP )
      Lx.alignComponents(objects, 1, 0.0, 0, 0.0, false);
    else if( type == ALIGN_RIGHT )
      Lx.alignComponents(objects, 0, 0.0, 2, 0.0, false);
    else if( type == ALIGN_BOTTOM )
      Lx.alignComponents(objects, 2, 0.0, 0, 0.0, false);

    finishUndoEdit();
    }

  // -----------------------------------------------------------------------------

  public void alignText(
    int                             type)

    {
    // Selected objects that are not ITextContainer are left unchanged; the type is passed on as it
    // is.
    Object []                   objects = getSelectedObjects();                 // All local objects

    for( int i=0; i < objects.length; i++ )
      {
      if( objects[i] instanceof ITextContainer )
        {
        ((ITextContainer)objects[i]).setAlignment(type);                            // Alignment
        }
      }
    }

  // -----------------------------------------------------------------------------

  public void setBackground(
    Color                           color)

    {
    background = color;                         // Set background for all views of this graph

    // Only views that exist now are updated; the stored value is what getBackground returns.
    int                           num = getViewCount();

    for( int i=0; i < num; i++ )
      getView(i).setBackground(color);
    }

  // -----------------------------------------------------------------------------

  public Color getBackground()

    {
    return background;
    }

  // -----------------------------------------------------------------------------

  public void setForeground(
    Color                           color)

    {
    // Only stored, nothing is repainted here; getGradientFill reads it as the gradient's start
    // colour.
    foreground = color;
    }

  // -----------------------------------------------------------------------------

  public Color getForeground()

    {
    return foreground;
    }

  // -----------------------------------------------------------------------------

  public Paint getGradientFill(
    LxElement                       element,
    boolean                         cyclic)

    {
    // The gradient runs diagonally across the element's bounds, from the top-left corner in the
    // foreground colour to the bottom-right corner in the background colour; an element at (10,
    // 20) of size 100 x 50 gets p2 = (110, 70). With cyclic true the colours repeat beyond the two
    // points.
    Point2D                         p1 = element.getLocation();                     // Top left
    Dimension2D                     dim = element.getSize();                        // Size
    Point2D                         p2 = new Point2D.Double(p1.getX() + dim.getWidth(), p1.getY() + dim.getHeight()); // Calc

    return new GradientPaint(p1, getForeground(), p2, getBackground(), cyclic);
    }

  // -----------------------------------------------------------------------------

  public LxCustomShape transformToShape(LxComponent element)

    {
    // Returns null and changes nothing unless the element is vectorial and not a link. Otherwise
    // the element is replaced by an LxCustomShape built from it, and link ends found attached to
    // it are moved onto the shape's handle with the same index.
    LxCustomShape               shape = null;

    if( element instanceof LxVectorial && !(element instanceof LxAbstractLink) )
      {
      LxVectorial               vector = (LxVectorial)element;

      // When getLinks returns null, no handles are rewired and only the replacement below happens.
      LxAbstractLink []         links = getLinks(element);
      LxHandle []               handles1 = null;
      LxHandle []               handles2 = null;

      shape = new LxCustomShape(vector);                                          // Create shape

      if( links != null )
        {
        handles1 = new LxHandle[links.length];
        handles2 = new LxHandle[links.length];

        // Replacement handles are looked up through the old component's handle index, so the shape
        // must expose its handles in the same order as the vector it was built from.
        for( int i=0; i < links.length; i++ )                                     // Get handles
          {
          handles1[i] = links[i].getHandle1();
          handles2[i] = links[i].getHandle2();

          if( handles1[i].getComponent() == vector )                          // If moved from handle1
            handles1[i] = shape.getHandle(handles1[i].getComponent().getHandleIndex(handles1[i])); // Update handle
          else if( handles2[i].getComponent() == vector )                     // If reached to handle2
            handles2[i] = shape.getHandle(handles2[i].getComponent().getHandleIndex(handles2[i])); // Update handle
          }

        // All new handles are resolved in the pass above before any link is changed in this pass.
        for( int i=0; i < links.length; i++ )                                     // Set handles
          {
          links[i].setHandles(handles1[i], handles2[i]);                      // Update handle
          }
        }

      // Inserting at the vector's index before removing it keeps the shape at the same position in
      // the component list.
      add(shape, getComponentIndex(vector));                                      // Add to this position
      remove(vector);                                                             // Remove it from graph
      // Listeners hear of the vector's removal before the shape's addition.
      fireGroupedComponentsRemoved(new LxComponent[] {vector});
      fireGroupedComponentsAdded(new LxComponent[] {shape});
      }

    return shape;
    }

  // -----------------------------------------------------------------------------

  public void referenceSelection()

    {
    // The selection is cleared first so that afterwards only the new references are selected. Each
    // reference sits 20 units right of and below its source; an object at (100, 50) gets a
    // reference at (120, 70).
    LxComponent []            objects = getUnlockedSelectedObjects();

    unselectAll();

    for( int i=0; i < objects.length; i++ )
      {
      Point2D                 pos = objects[i].getLocation();                 // Get position
      LxReference             ref = new LxReference(this, objects[i]);             // Create reference

      ref.setLocation(pos.getX() + 20, pos.getY() + 20);                      // Offset a bit
      ref.setSelected(true);                                                  // Select it
      }
    }

  // -----------------------------------------------------------------------------

  public void setEditable(
    boolean                       editable)

    {
    // Either way, clearUndoRedo at the end discards the undo history and clears the modified flag.
    this.editable = editable;

    if( editable == true )
      {
      // Sets the field before undoableEditHappened can be called.
      undoManager = getUndoManager();
      addUndoableEditListener(this);
      }
    else                                                                        // If not editable
      {
      // Nothing stays selected once editing is off.
      unselectAll();                                                              // Unselect

      removeUndoableEditListener(this);
      }

    clearUndoRedo();
    }

  // -----------------------------------------------------------------------------

  public boolean isEditable()

    {
    return editable;
    }

  // -----------------------------------------------------------------------------

  public void undoableEditHappened(
    UndoableEditEvent               e)

    {
    // Each edit reported while editable goes into the undo manager and marks the graph as
    // modified.
    undoManager.addEdit(e.getEdit());

    setModified(true);
    }

  // -----------------------------------------------------------------------------

  public void clearUndoRedo()

    {
    // The undo manager is created on demand if none exists yet.
    getUndoManager().discardAllEdits();

    // After clearing, the graph counts as unmodified.
    setModified(false);
    }

  // -----------------------------------------------------------------------------

  public AxxUndoManager getUndoManager()

    {
    // Creates the manager on first use and keeps it; later calls return the same instance.
    if( undoManager == null )
      {
      undoManager = new AxxUndoManager(false);

      undoManager.setAllowJoin(false);
      }

    return undoManager;
    }

  // -----------------------------------------------------------------------------

  public void setFont(
    Font                            font)

    {
    // ITextContainer is checked before LxText, so an object that is both is handled as a text
    // container; other selected objects are skipped.
    Object []                   objects = getSelectedObjects();                 // All local objects

    for( int i=0; i < objects.length; i++ )
      {
      if( objects[i] instanceof ITextContainer )
        {
        ((ITextContainer)objects[i]).setFont(font);                               // Font
        }
      else if( objects[i] instanceof LxText )
        {
        ((LxText)objects[i]).setFont(font);                               // Font
        }
      }

    // The default font is replaced even when nothing is selected.
    setDefaultFont(font);
    }

  // -----------------------------------------------------------------------------

  public void setWorkingSet(
    LxComponent []                comps)

    {
    // firePropertyChange here does not compare values, so listeners are notified even when the
    // same array is set again.
    LxComponent []              old = workingSet;                               // Old value

    workingSet = comps;

    firePropertyChange(WORKING_SET_CHANGED, old, workingSet);
    }

  // -----------------------------------------------------------------------------

  public LxComponent [] getWorkingSet()

    {
    // Never returns null: callers get an empty array before the first setWorkingSet or after null
    // was set.
    return workingSet != null ? workingSet : new LxComponent [0];
    }

  // -----------------------------------------------------------------------------

  public void fireGroupedComponentsRemoved(
    LxComponent []                  comps)

    {
    // Only listeners added through addContainerListener that implement MapContainerListener are
    // reached; fireGroupedComponentsAdded below works the same way.
    MapContainerListener []               list =
      listenerList.getListeners(MapContainerListener.class);

    for( int i=0; i < list.length; i++ )
      list[i].groupedComponentsRemoved(comps);
    }

  // -----------------------------------------------------------------------------

  public void fireGroupedComponentsAdded(
    LxComponent []                  comps)

    {
    MapContainerListener []               list =
      listenerList.getListeners(MapContainerListener.class);

    for( int i=0; i < list.length; i++ )
      list[i].groupedComponentsAdded(comps);
    }

  // -----------------------------------------------------------------------------

  @Override
  public void addContainerListener(
    LxContainerListener                     listener)

    {
    // MapContainerListeners are kept in both lists: here for the grouped-components events and in
    // the superclass for ordinary container events.
    if( listener instanceof MapContainerListener )
      listenerList.add(MapContainerListener.class, (MapContainerListener)listener);

    super.addContainerListener(listener);
    }

  // -----------------------------------------------------------------------------

  @Override
  public void removeContainerListener(
    LxContainerListener                     listener)

    {
    // Removal mirrors addContainerListener so the two lists stay in step.
    if( listener instanceof MapContainerListener )
      listenerList.remove(MapContainerListener.class, (MapContainerListener)listener);

    super.removeContainerListener(listener);
    }

  // *****************************************************************************
  // * Support for property changes                                                 *
  // * Just make property change support for our new thingies                     *
  // *****************************************************************************

  public void setName(
    String                        name)

    {
    // Null becomes "Untitled", so getName never returns null.
    if( name == null )
      name = UNTITLED;

    String                      old  = this.name;                               // Old value

    this.name = name;

    // Fired even when the name does not change.
    firePropertyChange(NAME, old, name);
    }

  // -----------------------------------------------------------------------------

  public String getName()

    {
    return name;
    }

  // -----------------------------------------------------------------------------

  public void addPropertyChangeListener(
    PropertyChangeListener        listener)

    {
    // Property-change listeners live in the same EventListenerList as the MapContainerListeners,
    // under their own class key.
    listenerList.add(PropertyChangeListener.class, listener);
    }

  // -----------------------------------------------------------------------------

  public void removePropertyChangeListener(
    PropertyChangeListener        listener)

    {
    listenerList.remove(PropertyChangeListener.class, listener);
    }

  // -----------------------------------------------------------------------------

  protected void firePropertyChange(
    String                          propertyName,
    Object                          oldValue,
    Object                          newValue)

    {
    // Each call builds one event with this graph as source and delivers it to all registered
    // listeners; unlike PropertyChangeSupport, nothing skips equal old and new values.
    Object []                   listeners = listenerList.getListeners(PropertyChangeListener.class);
    PropertyChangeEvent         e = new PropertyChangeEvent(this, propertyName, oldValue, newValue);

    for( int i=0; i < listeners.length; i++ )
      ((PropertyChangeListener)listeners[i]).propertyChange(e);
    }

  // *****************************************************************************
  // * Public methods for this class                                             *
  // *****************************************************************************

  public MapModel getModel()

    {
    return model;
    }

  // -----------------------------------------------------------------------------

  public void setModel(
    MapModel                      model)

    {
    // Listeners receive MODEL_CHANGED with the previous and the new model.
    MapModel                    oldModel = this.model;

    this.model = model;

    firePropertyChange(MODEL_CHANGED, oldModel, model);
    }

  // -----------------------------------------------------------------------------

  @Override
  public void removeAll()

    {
    // Both the object model and the graph's components are emptied, the model first.
    model.removeAll();

    super.removeAll();
    }

  // -----------------------------------------------------------------------------

  public boolean isUniqueName(
    LxComponent                     comp,
    String                          name)

    {
    // name must not be null. A name is taken if any MapObject in the model has it, except the
    // object the model maps to comp, or if any component in the tree other than comp has it.
    MapModel                    model = getModel();
    Iterator                    iter = model.values().iterator();
    MapObject                   object;
    boolean                     unique = true;

    while( iter.hasNext() )
      {
      object = (MapObject)iter.next();

      // model.get(comp) yields the object for comp itself, so keeping a component's current name
      // is not a clash.
      if( name.equals(object.getName()) && object != model.get(comp) )
        return false;
      }

    LxComponent []                comps = getComponents();

    // The update clause computes each component's result and the condition stops at the first
    // false; a graph with no components leaves unique true.
    for( int i=0; i < comps.length && unique; unique = _isUniqueName(comps[i], comp, name), i++ )
      ;

    return unique;
    }

  // -----------------------------------------------------------------------------

  private boolean _isUniqueName(
    LxComponent                     comp,
    LxComponent                     skip,
    String                          name)

    {
    // For a container only its descendants' names are compared, each child container being
    // searched recursively; a leaf compares its own name. A child equal to skip is neither
    // compared nor searched.
    boolean                     unique = true;

    if( comp instanceof LxContainer )
      {
      LxComponent []              comps = ((LxContainer)comp).getComponents();

      for( int i=0; i < comps.length && unique; i++ )
        {
        if( comps[i] != skip )
          {
          // getName must not return null for any component searched here.
          unique = !(comps[i].getName().equals(name));

          if( unique && comps[i] instanceof LxContainer )
            unique = _isUniqueName(comps[i], skip, name);
          }
        }
      }
    else
      {
      if( comp != skip )
        unique = !(comp.getName().equals(name));
      }

    return unique;
    }

  // *************** Drawing handles ***********

  private LxComponent                    _highlight_comp = null;
  /**
   * Highlight position in view pixels: the summed offsets of the highlighted component's
   * ancestors, already multiplied by the zoom factor.
   */
  double                          _highlight_x,
                                  _highlight_y;
  double                          offsetX;
  double                          offsetY;

  // -----------------------------------------------------------------------------

  public void drawHandles(
    LxComponent                    comp)

    {
    // Paints the selection of a component nested inside groups on the first view, shifted by its
    // ancestors' offsets. A non-null comp first repaints and forgets any earlier highlight through
    // drawHandles(null); a null comp repaints the stored highlight once more and forgets it.
    LxAbstractView                     view = getView(0);

    if( comp != null )                                                            // If draw
      {
      if( _highlight_comp != null )                                               // Remove old
        drawHandles(null);                                                        // Remove old

      LxContainer              container = comp.getParent();                   // Up
      LxComponent             component;
      boolean                 found = false;
      double                  x = 0,                                          // Total location
                              y = 0;
      double                  zoom = view.getZoomFactor();                    // Zoom

      // comp must lie inside this graph, as the loop climbs parents until it reaches this graph.
      // found becomes true only if comp has at least one ancestor below the graph, so a direct
      // child of the graph is not highlighted.
      while( container != this )
        {
        found = true;                                                           // Found within graph
        component = (LxComponent)container;

        x += component.getX();
        y += component.getY();

        container = component.getParent();                          				// One more level
        }

      if( found )
        {
        // Offsets are in graph units and are scaled to view pixels; a component inside a group at
        // (10, 5) inside a group at (30, 40), at zoom 2, is painted at (80, 90).
        x *= zoom;                                                              // Zoom
        y *= zoom;

        _highlight_comp = comp;
        _highlight_x = x;
        _highlight_y = y;
        }
      }

    if( _highlight_comp == null )
      return;

    // Painting goes straight to the view's current Graphics object, and the translation is undone
    // afterwards.
    Graphics2D                    g2 = (Graphics2D)view.getGraphics();

    g2.translate(_highlight_x, _highlight_y);
    view.paintSelection(_highlight_comp, g2);                                           // Paint again
    g2.translate(-_highlight_x, -_highlight_y);

    if( comp == null )                                                            // If remove
      _highlight_comp = null;
    }

  // -----------------------------------------------------------------------------

  public boolean isInGraph(
    LxComponent    comp)

    {
    // True when this graph is any ancestor of comp, false when the parent chain ends without it.
    // Any Throwable, such as from a null comp or a parent that is not an LxComponent, also gives
    // false.
    try
      {
      LxContainer        parent;

      while( (parent = comp.getParent()) != null )
        {
        if( parent instanceof LxAbstractGraph && parent == this )
          return true;

        comp = (LxComponent)parent;
        }

      return false;
      }
    catch( Throwable t )
      {
      return false;
      }
    }

  // --------------------

  public static LxCustomShape transformToShape(AxxMap map, LxComponent element)

    {
    // Same replacement as the instance transformToShape, but applied to the given map: links,
    // insertion, removal and grouped-components events all go through map instead of this graph.
    LxCustomShape               shape = null;

    if( element instanceof LxVectorial && !(element instanceof LxAbstractLink) )
      {
      LxVectorial               vector = (LxVectorial)element;

      LxAbstractLink []         links = map.getLinks(element);
      LxHandle []               handles1 = null;
      LxHandle []               handles2 = null;

      shape = new LxCustomShape(vector);                                          // Create shape

      if( links != null )
        {
        handles1 = new LxHandle[links.length];
        handles2 = new LxHandle[links.length];

        for( int i=0; i < links.length; i++ )                                     // Get handles
          {
          handles1[i] = links[i].getHandle1();
          handles2[i] = links[i].getHandle2();

          if( handles1[i].getComponent() == vector )                          // If moved from handle1
            handles1[i] = shape.getHandle(handles1[i].getComponent().getHandleIndex(handles1[i])); // Update handle
          else if( handles2[i].getComponent() == vector )                     // If reached to handle2
            handles2[i] = shape.getHandle(handles2[i].getComponent().getHandleIndex(handles2[i])); // Update handle
          }

        for( int i=0; i < links.length; i++ )                                     // Set handles
          {
          links[i].setHandles(handles1[i], handles2[i]);                      // Update handle
          }
        }

      map.add(shape, map.getComponentIndex(vector));                                      // Add to this position
      map.remove(vector);                                                             // Remove it from graph
      map.fireGroupedComponentsRemoved(new LxComponent[] {vector});
      map.fireGroupedComponentsAdded(new LxComponent[] {shape});
      }

    return shape;
    }

  // -----------------------------------------------------------------------------

  public Point2D.Double getSelectionCenter()

    {
    // Returns the centre of the bounding box of all selected objects, each of which must be an
    // LxComponent. Two objects at (0, 0) and (20, 30), each 10 x 10, give the box 0..30 by 0..40
    // and the centre (15, 20). With nothing selected, x2 - x1 overflows to negative infinity and
    // both coordinates come out as negative infinity.
    double                        x1 = Double.MAX_VALUE,                          // Surrounding rectangle
                                  x2 = -Double.MAX_VALUE,
                                  y1 = Double.MAX_VALUE,
                                  y2 = -Double.MAX_VALUE;
    Object []                   comps = getSelectedObjects();

    for( int i=0; i < comps.length; i++ )
      {
      LxComponent                comp = (LxComponent)comps[i];
      double                        x = comp.getX(),
                                    y = comp.getY();

      x1 = Math.min(x1, x);
      y1 = Math.min(y1, y);

      x2 = Math.max(x2, x + comp.getWidth());
      y2 = Math.max(y2, y + comp.getHeight());
      }

    double                        cx = x1 + (x2 - x1) / 2;
    double                        cy = y1 + (y2 - y1) / 2;

    return new Point2D.Double(cx, cy);
    }

  // -----------------------------------------------------------------------------
  }
