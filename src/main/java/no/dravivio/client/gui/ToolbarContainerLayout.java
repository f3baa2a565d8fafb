package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.JComponent;

/**
  * Controls the layout of Toolbars.
  */
public class ToolbarContainerLayout implements LayoutManager2  {
	private boolean repaint = true;
	private Container parent = null;
	private ArrayList rows = new ArrayList();
	private HashMap   constraints = new HashMap();
	private int       offset = 0; //holds the distance between pointer and component, set when the mouse is pressed.
	private boolean   optimize = false;
	
	private MouseMotionListener mouseMotionListener = new MouseMotionAdapter() {

		private Toolbar getToolbar(Component comp) {
			while( comp != null && !(comp instanceof Toolbar) )
			{
				comp = comp.getParent();
			}
			return (Toolbar)comp;
		}

		public void mouseDragged(MouseEvent e) {
			if((e.getModifiers()& e.BUTTON1_MASK) > 0)  
			{
				Component source = (Component)e.getSource();
				Toolbar toolbar = getToolbar(source);
				// Only a toolbar whose drag is in progress reacts, so just one toolbar is moved at
				// a time.
				if( toolbar.isDragInProgress() ) { //lock, so only one toolbar will be dragged per time.
					if(source instanceof Toolbar) {
						suggestPosition(toolbar, e.getX(), e.getY());
					} else {
						// Events from a child drag component are shifted by the child's x into
						// toolbar coordinates. y is passed unchanged.
						suggestPosition(toolbar, source.getX()+e.getX(), e.getY());
					}
				}
			}
		}
	};
	
	private MouseListener mouseListener = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			Component source = (Component)e.getSource();
			// A press on a drag component inside the toolbar adds that component's x, so offset is
			// always measured from the toolbar's left edge.
			offset = e.getX()+(source instanceof Toolbar ? 0 : source.getX());
		}
	};

	public ToolbarContainerLayout(ToolbarContainer parent) {
		this.parent = parent;
	}

	public void addLayoutComponent(Component comp, Object constraint) {
		ToolbarConstraints c = (ToolbarConstraints)constraint;
		constraints.put(comp, c);
		ArrayList row;
		// A row of -1 means a new row at the bottom. The constraint is updated to that row's real
		// index.
		if( c.row == -1 )
		{
			row = addRow(c.row);
			c.row = rows.size()-1;
		}
		else if( c.row >= rows.size() )
		{
			row = addRow(c.row);
		}
		else
		{
			row = (ArrayList)rows.get(c.row);
		}
		// An x of 0 is replaced by the left inset so the toolbar sorts at the row start.
		if( c.x == 0 )
		{
			c.x = parent.getInsets().left;
		}
		row.add( getInsertPos(row, c.x), comp );

		comp.addMouseMotionListener(mouseMotionListener);
		comp.addMouseListener(mouseListener);
		if( comp instanceof Toolbar ) //adds dragListeners to some additional components
		{
			ArrayList drag = ((Toolbar)comp).getDragComponents();
			if( drag != null )
			{
				int num = drag.size();
				for( int i = 0; i < num; i++ )
				{
					((Component)drag.get(i)).addMouseMotionListener(mouseMotionListener);
					((Component)drag.get(i)).addMouseListener(mouseListener);
				}
			}
		}		
		// Row indices are resynced on the next layoutContainer call.
		optimize = true;
	}
	
	public void addLayoutComponent(String name, Component comp) {
		System.out.println("Be good");
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
		comp.removeMouseMotionListener(mouseMotionListener);
		comp.removeMouseListener(mouseListener);
		getRow(comp).remove(comp);
	  removeEmptyRows();
	}
	
	public Dimension preferredLayoutSize(Container parent) {
		int num = parent.getComponentCount();
		Insets insets = parent.getInsets();
		Dimension size = new Dimension(insets.left+insets.right, insets.top+insets.bottom);
		for(int i=1;i<num;i++)
		{
			Component comp = parent.getComponent(i);
			if(comp.isVisible())
				size.width += comp.getPreferredSize().width;
		}
		int numRows = rows.size();
		for( int i = 0; i < numRows; i++ )
		{
			size.height += getRowHeight(i);
		}

		return size;
	}
	
	public Dimension minimumLayoutSize(Container parent) {
		int numChildren = parent.getComponentCount();
		int maxHeight = 0;
		for(int i=1;i<numChildren;i++)
		{
			Component comp = parent.getComponent(i);
			if( comp.isVisible() )
			{
				int height = parent.getComponent(i).getPreferredSize().height;
				if(maxHeight < height)
					maxHeight = height;
			}
		}
		return new Dimension(0, maxHeight);
	}

	private int getRowHeight( int rowId ) {
		ArrayList row = (ArrayList)rows.get(rowId);
		int numChildren = row.size();
		int maxHeight = 0;
		for(int i=0;i<numChildren;i++)
		{
			Component comp = (Component)row.get(i);
			if( comp.isVisible() )
			{
				int height = comp.getPreferredSize().height;
				if(maxHeight < height)
					maxHeight = height;
			}
		}
		return maxHeight;		
	}

	/**
	 * Renumbers every constraint's row field so it matches the toolbar's current list index after
	 * rows were added or dropped.
	 */
	private void optimize() {
		removeEmptyRows();
		int numRows = rows.size();
		for( int i = 0; i < numRows; i++ )
		{
			ArrayList row = (ArrayList)rows.get(i);
			int num = row.size();
			for( int j = 0; j < num; j++ )
			{
				// Every row member is cast to Toolbar, so only Toolbar components may be added to
				// this layout.
				getToolbarConstraints((Toolbar)row.get(j)).row = i;
			}
		}
		optimize = false;
	}

	/**
	 * Skipped entirely while repaint is false. setRepaint(true) then lays the container out at
	 * once.
	 */
	public void layoutContainer(Container parent) {
		if( repaint == false ) {
			return;
		}
		if( optimize == true )
		{
			optimize();
		}
		Dimension size = parent.getSize();
		Insets insets = parent.getInsets();
		int y = insets.top;
		// The usable width includes one extra pixel, so the rightmost toolbar ends one pixel past
		// the inner width.
		int maxWidth = size.width-insets.left-insets.right+1;
		int num = rows.size();
		for(int i=0;i<num;i++)
		{
			ArrayList row = (ArrayList)rows.get(i);
			if( isRowHidden(row) == false )
			{
				int height = getRowHeight(i);
				layoutRow(row, y, insets.left, maxWidth, height);
				y += height;
			}
		}
	}
	
	/**
	 * Lays the row out right to left. Each visible toolbar spans from its own x to the x of the
	 * next visible toolbar, and the rightmost one runs to endX. For example, with x values 0, 120
	 * and 300 and endX 500, the widths are 120, 180 and 200.
	 */
	private void layoutRow(ArrayList row, int y, int left, int endX, int height) {
		ToolbarConstraints c = null;
		int lastEndX = endX;
		int num = row.size();
		Toolbar last = null;
		for(int i=num-1; i>=0;i--)
		{
			Toolbar toolbar = (Toolbar)row.get(i);
			c = getToolbarConstraints(toolbar);
			if( c.hidden == false && toolbar.isVisible() == true )
			{
				last = toolbar;
			}
			else
			{
				continue;
			}
			int x;
			// The first toolbar in the list is always pinned to the left inset, whatever its
			// stored x says.
			if( i == 0 )
				x = left;
			else
				x = c.x;
				
			c.x = x;
			toolbar.setLocation(x, y);
			lastEndX = endX;
			toolbar.setSize(endX-x, height);
			endX=x;
		}
		// Once the loop ends, last holds the leftmost visible toolbar and lastEndX holds its right
		// edge. That toolbar is stretched to the left inset so hidden toolbars before it leave no
		// gap.
		if( last != null )
		{ //If one or more elements are hidden, the last one must stretch out.
			// Here c belongs to the toolbar at index 0, which may be hidden, and not necessarily
			// to last.
			c.x = left;
			last.setLocation(left, y);
			last.setSize(lastEndX-left, height);
		}
		
	}

	/**
	 * True only when every toolbar in the row is marked hidden, so layoutContainer skips only
	 * rows with no toolbar left to show.
	 */
	private boolean isRowHidden(ArrayList row) {
		int num = row.size();
		boolean hidden = true;
		for( int i = 0; i < num && hidden == true; i++ )
		{
			hidden = ((ToolbarConstraints)constraints.get(row.get(i))).hidden;
		}
		return hidden;
	}
	
	public void setRepaint(boolean repaint) {
		this.repaint = repaint;
		if( this.repaint == true && parent != null ) {
			layoutContainer(parent);
		}
	}

	public ArrayList getRow(Component comp) {
		int numRows = rows.size();
		ArrayList row;
		for(int i=0;i<numRows;i++)
		{
			row = (ArrayList)rows.get(i);
			if(row.indexOf(comp) != -1)
			{
				return row;
			}
		}
		return null;
	}
	
	/**
	 * Indexes by rowId rather than i, because each remove shifts the following rows down by one.
	 * The loop still runs once per original row.
	 */
	private void removeEmptyRows() {
		int numRows = rows.size();
		int rowId = 0;
		for(int i=0;i<numRows;i++)
		{
			ArrayList row = (ArrayList)rows.get(rowId);
			if( row.size() == 0 )
			{
				rows.remove(rowId);
			} else {
				rowId++;
			}
		}
	}
	
	/**
	 * Returns the index at which a toolbar starting at x keeps the row ordered by x. An x of zero
	 * or less, or an empty row, gives 0. An x at or past the last toolbar's x gives num.
	 */
	private int getInsertPos(ArrayList row, int x) {
		int num = row.size();
		if( x <= 0 || num == 0 )
		{
			return 0;
		}
		for(int i=0;i<num-1;i++)
		{
			ToolbarConstraints c1 = getToolbarConstraints((Toolbar)row.get(i));
			ToolbarConstraints c2 = getToolbarConstraints((Toolbar)row.get(i+1));
			if( x >= c1.x && x < c2.x )
			{
				return i+1;
			}
		}
		//Check the edges.
		ToolbarConstraints c1 = getToolbarConstraints((Toolbar)row.get(0));
		return x < c1.x ? 0 : num;
	}

	private void moveToolbarUp( Toolbar toolbar, int x )
	{
		ArrayList row = getRow( toolbar );
		int rowId = rows.indexOf(row);
		int pos = 0;
		ToolbarConstraints c = getToolbarConstraints(toolbar);
		if( rowId > 0 )
		{
			pos = getInsertPos( (ArrayList)rows.get(rowId-1), x);
		}
		if( rowId == 0 )
		{ //Currently in the top row. We need to create a new row with this toolbar inside it.
			if( row.size() > 1 )
			{ //If there is only one toolbar, that is the case already...
			  //If num is two or greater, run this code.
				ArrayList newRow = new ArrayList();
				row.remove(toolbar);
				newRow.add(toolbar);
				rows.add(pos, newRow);
				c.row = pos;
			}
			c.x = 0;
		}
		else
		{
			row.remove(toolbar);
			c.row = rowId-1;
			row = (ArrayList)rows.get(c.row);
			row.add(pos, toolbar);
			c.x = x;
			validateLayout(row);
		}
		//Declair layout as "dirty" and optimize
		optimize();
		((JComponent)parent).revalidate();
	}
	
	/**
	 * For every toolbar except the last, if its span is below its minimum width, the shortfall is
	 * taken first from the toolbars to its right. Any remainder is then taken from those to its
	 * left.
	 */
	private void validateLayout(ArrayList row) {
		int num = row.size();
		ToolbarConstraints[] cons = new ToolbarConstraints[num];
		for(int i=0;i<num;i++)
		{
			cons[i] = getToolbarConstraints((Toolbar)row.get(i));
		}
		for(int i=0;i<num-1;i++)
		{
			Toolbar toolbar = (Toolbar)row.get(i);
			int width = getWidth(toolbar);
			int min = toolbar.getMinimumSize().width;
			if(width < min)
			{
				int steal = min-width;
				steal = reduceRight(row, i+1, steal);
				if(steal > 0)
				{
					reduceLeft(row, i, steal);
				}
			}
		}
	}
	
	private void moveToolbarDown( Toolbar toolbar, int x )
	{
		ArrayList row = getRow( toolbar );
		int rowId = rows.indexOf(row);
		int numRows = rows.size();
		int pos = 0;
		ToolbarConstraints c = getToolbarConstraints(toolbar);
		if( rowId < numRows-1 )
		{
			pos = getInsertPos( (ArrayList)rows.get(rowId+1), x);
		}
		if( rowId == numRows-1 )
		{ //Currently in the bottom row. We need to create a new row with this toolbar inside it.
			if( row.size() > 1 )
			{ //If there is only one toolbar, that is the case already...
			  //If num is two or greater, run this code.
				ArrayList newRow = new ArrayList();
				row.remove(toolbar);
				newRow.add(toolbar);
				rows.add(numRows, newRow);
				c.row = numRows;
			}
			// Only the local x is cleared here. It is written into the constraint below, after
			// optimize.
			x = 0;
		}
		else
		{
			row.remove(toolbar);
			c.row = rowId+1;
			row = (ArrayList)rows.get(c.row);
			row.add(pos, toolbar);
			// The toolbar is placed in the row below at the position matching x, and row now
			// refers to that row for validateLayout.
			pos = row.indexOf(toolbar);
		}
		//Declair layout as "dirty" and optimize
		optimize();
		c.x = x;
		validateLayout(row);
		((JComponent)parent).revalidate(); //Have to do this, because the width of the toolbar might not be correct.				
	}
				
	/*
	 *Reduces the width of toolbars from index pos and to index 0, until steal is
	 *equals to 0 or no toolbars has width-steal greater or equals to their minimum width.
	 *Returns the remaing size it was not possible to take. If no pixels where possible to take, steal is returned.
	 *If some pixels got stolen, zero is returned.
	 */
	private int reduceLeft(ArrayList row, int pos, int steal) {
		if(pos > 0)
		{
			ToolbarConstraints[] cons = new ToolbarConstraints[pos+1];
			for(int i=0;i<=pos;i++)
			{
				cons[i] = getToolbarConstraints((Toolbar)row.get(i));
			}
			for(int i=pos-1;i>=0 && steal > 0;i--)
			{
				Toolbar toolbar = (Toolbar)row.get(i);
				int min = toolbar.getMinimumSize().width;
				int width = toolbar.getSize().width;
				cons[i+1].x -= steal;
				if( width-steal >= min )
					return 0;
				steal -= width-min;
			}
			for(int i=1;i<=pos;i++)
			{
				cons[i].x += steal;
			}
		}
		return steal;		
	}
	
	/*
	 *Reduces the width of toolbars from index pos and to the last index, until steal is
	 *equals to 0 or no toolbars has width-steal greater or equals to their minimum width.
	 *Returns the remaing size it was not possible to take. If no pixels where possible to take, steal is returned.
	 *If some pixels got stolen, zero is returned.
	 */
	private int reduceRight(ArrayList row, int pos, int steal) {
		if(pos > 0)
		{
			int num = row.size();
			// The array is sized num+1 but filled only from pos. Lower slots stay null and are
			// never read.
			ToolbarConstraints[] cons = new ToolbarConstraints[num+1];
			for(int i=pos;i<num;i++)
			{
				cons[i] = getToolbarConstraints((Toolbar)row.get(i));
			}
			for(int i=pos;i<num && steal > 0;i++)
			{
				Toolbar toolbar = (Toolbar)row.get(i);
				int min = toolbar.getMinimumSize().width;
				int width = toolbar.getSize().width;
				cons[i].x += steal;
				if( width-steal >= min )
					return 0;
				steal -= width-min;
			}
			for(int i=pos;i<num;i++)
			{
				cons[i].x -= steal;
			}
		}
		return steal;		
	}

	/**
	 * Span up to the next toolbar's x, or up to the parent's right edge for the last toolbar in
	 * the row.
	 */
	private int getWidth(Toolbar toolbar) {
		ArrayList row = getRow(toolbar);
		int num = row.size();
		int pos = row.indexOf( toolbar );
		ToolbarConstraints c1 = getToolbarConstraints(toolbar);
		if( pos < num-1 )
		{
			ToolbarConstraints c2 = getToolbarConstraints((Toolbar)row.get(pos+1));
			return c2.x-c1.x;
		}
		else
		{
			return parent.getSize().width-c1.x;
		}
	}
	
	/*
	 *Moves a toolbar horizontally in a row, pushing the other toolbars.
	 */
	private void moveToolbarHorizontally( Toolbar toolbar, int x )
	{
		ArrayList row = getRow( toolbar );
		if( row.size() > 1 )
		{
			ToolbarConstraints c = getToolbarConstraints(toolbar);
			int pos = row.indexOf(toolbar);
			if(x < c.x)
			{
				reduceLeft(row, pos, c.x-x);
			}
			else if(x > c.x)
			{
				reduceRight(row, pos, x-c.x);
			}
			((JComponent)parent).revalidate();
		}
	}
		
	/*
	 *Whenever a suggestion about moving a toolbar is made, and the y position is outside the borders of the toolbar
	 *the toolbar is basically moved to the row above in which it can be moved. Since this is a suggestion, a test must be made
	 *on whether a row above it or a row below it.
	 *The x parameter is not necessary a pixel on the specified component. If the drag was initiazted from the drag-handle or on the
	 *label of a component which is initially made invisible, the x position will be outside the x position of its parent.
	 */
	private void suggestPosition(Toolbar toolbar, int x, int y)
	{
		// Converts the pointer position into a new left edge for the toolbar. It adds the pointer
		// x to the toolbar's x and subtracts the grab offset recorded on press.
		int pos = toolbar.getX()+x-offset;
		Dimension size = toolbar.getSize();
		if( y < 0 ) //y position is above border. Move toolbar up.
		{
			moveToolbarUp( toolbar, pos );
		}
		else if( y > size.height )
		{
			moveToolbarDown( toolbar, pos );
		}
		else if( y > 0 && y <= size.height )
		{
			moveToolbarHorizontally( toolbar, pos );
		}
	}
	
	/*
	 *Handles the dragging of the drag-handle. If y position of the pointer if below half the height of the current row,
	 *the last tollbar in the above row moves to that next row.
	 */
	void dragHandle(int y) {
		int height = parent.getHeight();
		// Splits a row only while there are fewer rows than components. The last row holding more
		// than one toolbar loses its final toolbar to a new row inserted beneath it.
		if( rows.size() < parent.getComponentCount() && y > height + height/(rows.size()+1) ) //toolbar is below half of current row
		{
			int i;
			ArrayList row = null;
			for(i=rows.size()-1;i>=0;i--)
			{
				ArrayList candidate = (ArrayList)rows.get(i);
				if( candidate.size() > 1 )
				{
					row = candidate;
					break;
				}
			}
			Toolbar toolbar;
			if( row != null )
			{
				toolbar = (Toolbar)row.get(row.size()-1);
				row.remove(toolbar);
				rows.add(i+1, row = new ArrayList());
				row.add(toolbar);
				optimize();
				((JComponent)parent).revalidate();
			}
		}
		else if( rows.size() > 1 ) //toolbar is somewhere in the middle of current row
		{
			Toolbar toolbar;
			int last = rows.size()-1;
			toolbar = (Toolbar)((ArrayList)rows.get(last)).get(0);
			// If the pointer is above two thirds of the bottom row's first toolbar, every toolbar
			// in that row is moved up, last first, so the list indices stay valid.
			if( y < toolbar.getY() + (toolbar.getHeight()/3)*2 )
			{
				ArrayList row = (ArrayList)rows.get(last);
				int num = row.size()-1;
				for(int i=num;i>=0;i--)
				{
					toolbar = (Toolbar)row.get(i);
					moveToolbarUp(toolbar, getToolbarConstraints(toolbar).x);
				}
			}
		}
	}
	
	/**
	 * Also refreshes the visible flag from the component each time it is read. Callers rely on the
	 * component already being registered, since an unknown component has no entry here.
	 */
	ToolbarConstraints getToolbarConstraints(Component toolbar) {
		ToolbarConstraints c = (ToolbarConstraints)constraints.get(toolbar);
		c.visible = toolbar.isVisible();
		return c;
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.0f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.0f;
	}

	public void invalidateLayout(Container target) {
	}
	
	public Dimension maximumLayoutSize(Container container) {
		return preferredLayoutSize(container);
	}

	void setToolbarConstraints(Toolbar toolbar, ToolbarConstraints c) {
		ArrayList row = null;
		getRow(toolbar).remove(toolbar);
		if( c.row < rows.size() )
		{
			row = (ArrayList)rows.get(c.row);
		}
		else
		{
			optimize = true;
			row = addRow(c.row);
		}
		row.add(getInsertPos(row, c.x), toolbar);
		constraints.put(toolbar, c);
		toolbar.setVisible(c.visible);
	}
	
	/**
	 * With a non-negative num, this appends num new rows and returns the last one. When num is 0
	 * and rows is empty, it appends one row.
	 */
	private ArrayList addRow(int num) {
		ArrayList row = null;
		if(num == -1)
		{
			rows.add( row = new ArrayList() );
		}
		else if(num == 0 && rows.size() == 0 )
		{
			rows.add( row = new ArrayList() );
		}
		else
		{
			for(int i=0;i<num;i++)
			{
				rows.add( row = new ArrayList() );
			}
		}
		return row;		
	}
		
	private Toolbar getPrevToolbar(Toolbar toolbar) {
		ToolbarConstraints c = toolbar.getConstraints();
		ArrayList row = (ArrayList)rows.get(c.row);
		int pos = row.indexOf(toolbar);
		Toolbar prev = null;
		if( pos > 0 )
		{
			prev = (Toolbar)row.get(--pos);
			// Skips invisible toolbars. If all earlier ones are invisible, the one at index 0 is
			// still returned.
			while( prev.isVisible() == false && pos > 0)
			{
				prev = (Toolbar)row.get(--pos);
			}
		}
		return prev;
	}
	
	private void rearrangeRow(ArrayList row) {
		Collections.sort(row, new Comparator() {
	    public int compare(Object a, Object b) {
	      ToolbarConstraints c1 = ((Toolbar)a).getConstraints();
	      ToolbarConstraints c2 = ((Toolbar)b).getConstraints();
	      if( c1.x < c2.x ) {
					return -1;
				} else if( c1.x > c2.x ) {
					return 1;
				}
				return 0;
			}
		});		
	}
	
	/**
	 * Slides the toolbar so its left edge lands one pixel past the preferred right edge of the
	 * previous visible toolbar.
	 */
	public void autoPositionToolbar(Toolbar toolbar) {
		ToolbarConstraints c = toolbar.getConstraints();
		Toolbar prev = getPrevToolbar(toolbar);
		if( prev != null )
		{
			ToolbarConstraints pc = prev.getConstraints();
			int x2 = pc.x+prev.getPreferredSize().width;
			slideToolbar(toolbar, x2-c.x+1);
		}
	}
	
	/**
	 * The fractions sum to 1.0. They are applied from the largest down, so the slide starts fast
	 * and slows toward its end.
	 */
	private static final float[] ANIMATION_STEPS = {.01f, .02f, .03f, .05f, .07f, .1f, .29f, .43f};
	
	/*
	 * Slide toolbar 'pixels' pixels to the right.
	 */
	public void slideToolbar(Toolbar toolbar, int pixels) {
		Animation anim = new Animation(toolbar, pixels);
		anim.start();
	}
	
	private class Animation extends Thread {
		private Toolbar toolbar;
		private int pixels;
		
		public Animation(Toolbar toolbar, int pixels) {
			this.toolbar = toolbar;
			this.pixels = pixels;
		}
		/**
		 * Runs on its own thread and calls layoutContainer and repaint every 20 ms for the eight
		 * steps.
		 */
		public void run() {
			ToolbarConstraints c = toolbar.getConstraints();
			int orgPos = c.x;
			try
			{
				for(int i=ANIMATION_STEPS.length-1;i>=0;i--)
				{
					c.x += (int)(pixels * ANIMATION_STEPS[i]);
					layoutContainer(parent);
					parent.validate();
					parent.repaint();				
					sleep(20);
				}
			}
			catch(InterruptedException ee)
			{
			}
			// The final position is set directly because the int casts in the loop lose fractions.
			// For example, 50 pixels yields steps of 21, 14, 5, 3, 2, 1, 1 and 0, which total 47
			// rather than 50.
			c.x = orgPos + pixels;
			layoutContainer(parent);
			parent.validate();
			parent.repaint();
			// Sorting by x restores list order after the slide may have carried the toolbar past a
			// neighbour.
			rearrangeRow(getRow(toolbar));
		}
	}
}
