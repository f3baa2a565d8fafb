/*
 * Groups map components and passes style changes on to its children: the setters for font, line
 * dashes, line colour, line thickness, transparency and paint apply to children of matching types
 * and descend into nested MapGroups only when their propagate flag is set. Alignment, corner style
 * and foreground go down to children of the matching types without that check. Hit testing walks
 * nested groups to the innermost non-group component, which handleDoubleClick uses to start
 * editing a MapText. ungroup puts the children back into the parent graph inside one undo edit,
 * and rotate reports children changed during rotation as grouped-components events on the map.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractGraph;
import com.loox.jloox.LxAbstractGroup;
import com.loox.jloox.LxAbstractRectangle;
import com.loox.jloox.LxAbstractText;
import com.loox.jloox.LxAbstractTextArea;
import com.loox.jloox.LxComponent;
import com.loox.jloox.LxContainer;
import com.loox.jloox.LxElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * propagate starts true, so nested groups take passed-on styles until setPropagate(false) is
 * called on them.
 */
public class MapGroup extends LxAbstractGroup implements ITextContainer, IMapPrimitive
  {
  // *****************************************************************************
  // * Initialize variables                                                      *
  // *****************************************************************************

  private boolean                   propagate = true;
  private static final String       NAME = "Group";

  // *****************************************************************************
  // * Constructors                                                              *
  // *****************************************************************************

  public MapGroup()

    {
    init();
    }

  // -----------------------------------------------------------------------------

  public MapGroup(LxContainer parent)

    {
    super(parent);

    init();
    }

  // -----------------------------------------------------------------------------

  private void init()

    {
    // Both constructors end here, so each group is named "Group" and loses the default
    // double-click behaviour; handleDoubleClick below is this class's own handler.
    setName(NAME);
    removeDefaultDoubleClickBehavior();
    }

  // -----------------------------------------------------------------------------

  public void setFont(Font font)

    {
    // The first matching type wins, so a MapText is never handled by the later text branches;
    // other components are left alone.
    int                         num = getComponentCount();

    for( int i=0; i < num; i++ )
      {
      LxComponent              comp = getComponent(i);                 // Get one

      if( comp instanceof MapText )
        {
        ((MapText)comp).setFont(font);
        }
      else if( comp instanceof LxAbstractTextArea )
        {
        ((LxAbstractTextArea)comp).setFont(font);
        }
      else if( comp instanceof LxAbstractText )
        {
        ((LxAbstractText)comp).setFont(font);
        }
      else if( comp instanceof MapGroup )
        {
        if( ((MapGroup)comp).isPropagate() )
          {
          ((MapGroup)comp).setFont(font);
          }
        }
      }
    }

  // -----------------------------------------------------------------------------

  public void setAlignment(int align)

    {
    // Each ITextContainer child is reached, nested MapGroups included, whatever their propagate
    // flag.
    int                         num = getComponentCount();

    for( int i=0; i < num; i++ )
      {
      LxComponent              comp = getComponent(i);                 // Get one

      if( comp instanceof ITextContainer )
        {
        ((ITextContainer)comp).setAlignment(align);
        }
      }
    }

  // -----------------------------------------------------------------------------

  public void setLineDashes(int style)

    {
    // LxElement children take the style directly; the MapGroup branch descends only when that
    // group's propagate flag is true. setLineColor, setLineThickness, setTransparency and setPaint
    // below follow the same pattern.
    int                         num = getComponentCount();

    for( int i=0; i < num; i++ )
      {
      LxComponent              comp = getComponent(i);                 // Get one

      if( comp instanceof LxElement )
        ((LxElement)comp).setLineDashes(style);
      else if( comp instanceof MapGroup )
        {
        if( ((MapGroup)comp).isPropagate() )
          {
          ((MapGroup)comp).setLineDashes(style);
          }
        }
      }
    }

  // -----------------------------------------------------------------------------

  public void setLineColor(Color color)

    {
    int                         num = getComponentCount();

    for( int i=0; i < num; i++ )
      {
      LxComponent              comp = getComponent(i);                 // Get one

      if( comp instanceof LxElement )
        ((LxElement)comp).setLineColor(color);
      else if( comp instanceof MapGroup )
        {
        if( ((MapGroup)comp).isPropagate() )
          {
          ((MapGroup)comp).setLineColor(color);
          }
        }
      }
    }

  // -----------------------------------------------------------------------------

  public void setLineThickness(float weight)

    {
    int                         num = getComponentCount();

    for( int i=0; i < num; i++ )
      {
      LxComponent              comp = getComponent(i);                 // Get one

      if( comp instanceof LxElement )
        ((LxElement)comp).setLineThickness(weight);
      else if( comp instanceof MapGroup )
        {
        if( ((MapGroup)comp).isPropagate() )
          {
          ((MapGroup)comp).setLineThickness(weight);
          }
        }
      }
    }

  // -----------------------------------------------------------------------------

  /**
   * Set transparency level for all elements within this group.
   *
   * @param level   Transparency level.
   */
  public void setTransparency(float level)

    {
    int                         num = getComponentCount();

    for( int i=0; i < num; i++ )
      {
      LxComponent              comp = getComponent(i);                 // Get one

      if( comp instanceof LxElement )
        ((LxElement)comp).setTransparency(level);
      else if( comp instanceof MapGroup )
        {
        if( ((MapGroup)comp).isPropagate() )
          {
          ((MapGroup)comp).setTransparency(level);
          }
        }
      }
    }

  // -----------------------------------------------------------------------------

  public void setPaint(Paint p)

    {
    int                         num = getComponentCount();

    for( int i=0; i < num; i++ )
      {
      LxComponent              comp = getComponent(i);                 // Get one

      if( comp instanceof LxElement )
        ((LxElement)comp).setPaint(p);
      else if( comp instanceof MapGroup )
        {
        if( ((MapGroup)comp).isPropagate() )
          {
          ((MapGroup)comp).setPaint(p);
          }
        }
      }
    }

  // -----------------------------------------------------------------------------

  public boolean isPropagate()

    {
    return propagate;
    }

  // -----------------------------------------------------------------------------

  public void setPropagate(boolean propagate)

    {
    this.propagate = propagate;
    }

  // -----------------------------------------------------------------------------

  /**
   * Return the innermost component at given coordinate.
   */
  public LxComponent getComponentAt(int x, int y)

    {
    return getComponentAt(this, x, y);
    }

  // -----------------------------------------------------------------------------

  /**
   * Get innermost component for the given coordinate.  Groups are never returned, we drill down
   * to the bottom.
   */
  private LxComponent getComponentAt(LxAbstractGroup group, int x, int y)

    {
    // x and y arrive in the parent's coordinates; subtracting the group's position makes them
    // local, and the compound assignment truncates to int. A group at (100, 100) turns (130, 120)
    // into (30, 20).
    LxComponent []              comps = group.getComponents();
    LxComponent                 comp = null;

    // Translate coordinates to local coordinates
    x -= group.getX();
    y -= group.getY();

    // Children are tried from last to first, so the last matching child in the array wins, and
    // bounds are inclusive on all sides. A group that contains the point but yields no leaf lets
    // the search go on with earlier siblings; null means nothing was hit.
    for( int i=comps.length-1; i >= 0; i-- )
      {
      comp = comps[i];

      double                        cX = comp.getX();
      double                        cY = comp.getY();

      if( x >= cX && y >= cY && x <= cX + comp.getWidth() && y <= cY + comp.getHeight() )
        {
        if( comp instanceof LxAbstractGroup )
          {
          if( (comp = getComponentAt((LxAbstractGroup)comp, x, y)) != null )
            {
            return comp;
            }
          }
        else
          {
          return comp;
          }
        }
      }

    return null;
    }

  // -----------------------------------------------------------------------------

  public boolean handleDoubleClick(MouseEvent e)

    {
    // The graph must be an AxxMap. Returns true only when the innermost component under the click
    // is a MapText, whose editing then starts in the map's view.
    AxxMap                map = (AxxMap )getGraph();                     // Get map
    LxComponent              comp = getComponentAt(e.getX(), e.getY());       // Get component

    if( comp instanceof MapText )                                           // If text
      {
      ((MapText)comp).startEditing(map.getView());
      return true;
      }

    return false;
    }

  // -----------------------------------------------------------------------------

  @Override
  public void ungroup()

    {
    // The group must sit directly in a graph. Its children and its index are captured before
    // super.ungroup so they can be placed again afterwards.
    LxAbstractGraph                     parent = (LxAbstractGraph)getParent();          // Get parent
    LxComponent []                comps = getComponents();                      // Get components
    int                          index = parent.getComponentIndex(this);             // Get index

    parent.startUndoEdit("Ungroup");                                                    // No translation
    super.ungroup();                                                            // Ungroup

    // isUnGrouping is true while the children are removed and added again below.
    isUnGrouping = true;

    for( int i=0; i < comps.length; i++ )                                       // For all
      parent.remove(comps[i]);

    // Adding each child at the same index in reverse order keeps the original order: children A,
    // B, C at index 4 go in as C, then B, then A, ending as A, B, C from index 4 on. Each child
    // added back is selected.
    for( int i=comps.length-1; i >= 0; i-- )                                    // Re-add in reverse order
      {
      parent.add(comps[i], index);                                              // Add below
      comps[i].setSelected(true);                                               // Select it
      }

    isUnGrouping = false;
    parent.finishUndoEdit();                                                            // Finish
    }

  // -----------------------------------------------------------------------------

  /**
   * Set corner style for all rectangles within this group.  Recurse down and find
   * all elements.
   */
  public void setCornerStyle(double style)

    {
    // Nested MapGroups are always descended into; propagate is not checked here.
    LxComponent []                comps = getComponents();

    for( int i=0; i < comps.length; i++ )
      {
      // Only rectangles that are MapRectangle take the corner style; any other LxAbstractRectangle
      // is skipped.
      if( comps[i] instanceof MapRectangle )                                      // If it's a rectangle
        ((MapRectangle)comps[i]).setCornerStyle(style);                       // Set corner style
      else if( comps[i] instanceof MapGroup )                               // If it's a group
        ((MapGroup)comps[i]).setCornerStyle(style);                           // Set for it
      }
    }

  // -----------------------------------------------------------------------------

  @Override
  public void rotate(double angle, double cx, double cy)

    {
    // Children are snapshotted before makeGroupRotatable so its changes can be detected: a former
    // child no longer in any graph counts as removed, and a current child not found in the
    // snapshot by identity counts as added. The map is told of each non-empty list before
    // super.rotate runs.
    AxxMap                        map = (AxxMap)getGraph();
    ArrayList                   removed = new ArrayList();
    ArrayList                   added = new ArrayList();
    LxComponent []                comps = getComponents();                      // Get components

    LxAbstractGraph.makeGroupRotatable(this);

    for( int i=0; i < comps.length; i++ )
      {
      if( comps[i].getGraph() == null )                                       // If removed
        removed.add(comps[i]);
      }

    LxComponent []                adds = getComponents();

    for( int i=0; i < adds.length; i++ )
      {
      boolean                   found = false;

      for( int j=0; j < comps.length && !found; j++ )
        if( adds[i] == comps[j] )
          found = true;

      if( !found )
        added.add(adds[i]);
      }

    if( removed.size() > 0 )
      {
      map.fireGroupedComponentsRemoved((LxComponent [])removed.toArray(new LxComponent[0]));
      }

    if( added.size() > 0 )
      {
      map.fireGroupedComponentsAdded((LxComponent [])added.toArray(new LxComponent[0]));
      }

    super.rotate(angle, cx, cy);
    }

  // -----------------------------------------------------------------------------

  public void setForeground(Paint p)

    {
    // Only IMapPrimitive children are reached, nested MapGroups included regardless of propagate;
    // restoreForeground below does the same.
    for( LxComponent comp: getComponents() )
      {
      if( comp instanceof IMapPrimitive )
        ((IMapPrimitive)comp).setForeground(p);
      }
    }

  // -----------------------------------------------------------------------------

  public void restoreForeground()

    {
    for( LxComponent comp: getComponents() )
      {
      if( comp instanceof IMapPrimitive )
        ((IMapPrimitive)comp).restoreForeground();
      }
    }
  }
