/*
 * Lays out a toolbar's children in one row from left to right, skipping the first child when the
 * container is a Toolbar. Toolbar components can share a common width, and one fill component can
 * stretch over whatever width the later components leave. Components that don't fit, after leaving
 * room for an optional arrow, are parked off-screen and kept in a hidden list. That list persists
 * between layouts and is what ToolbarPopupMenu reads to build its overflow menu. layoutContainer
 * records the parent so that setSameWidth can lay it out again.
 */
package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;

public class ToolbarLayout implements LayoutManager
{

	/**
	 * Floor for the preferred height, applied after the insets and tallest child are added.
	 */
	private static final int     MIN_HEIGHT     = 23;


	/**
	 * The toolbar
	 */
	private Container            parent;

	/**
	 * The hidden components
	 */
	private ArrayList            list;



	/**
	 * All buttons are the sam width
	 */
	private boolean              sameWidth      = true;

	/**
	 * Read on each layout; changing it does not trigger a new layout by itself.
	 */
	private boolean              isFillWidth;
	private boolean              isArrowVisible;
	/**
	 * When null and fill is on, layoutContainer picks the last child the next time it runs.
	 */
	private Component            fillComp;




	public ToolbarLayout()
	{
		parent = null;
		list = new ArrayList();
		isFillWidth = false;
		isArrowVisible = false;
		fillComp = null;
	}


	public void addLayoutComponent(String name, Component comp)
	{
	}


	public void removeLayoutComponent(Component comp)
	{
	}


	/**
	 * A child that already has a nonzero width contributes that width, so same-width and fill
	 * sizes from the last layout carry over. Example: with zero insets and unlaid 30x20 and 40x18
	 * buttons, the result is 70x20, and the height is then raised to 23.
	 */
	public Dimension preferredLayoutSize(Container parent)
	{
		Insets insets = parent.getInsets();
		Dimension size = new Dimension(insets.left + insets.right, insets.top + insets.bottom);

		int maxHeight = 0;
		Component[] comps = parent.getComponents();

		int start = (parent instanceof Toolbar) ? 1 : 0;
		for (int i = start; i < comps.length; i++)
		{
			if (comps[i].isVisible())
			{
				Dimension prefSize;
				if (comps[i].getWidth() == 0)
				{
					prefSize = comps[i].getPreferredSize();
				}
				else
				{
					prefSize = comps[i].getSize();
					prefSize.height = comps[i].getPreferredSize().height;
				}
				size.width += prefSize.width;
				if (maxHeight < prefSize.height) maxHeight = prefSize.height;
			}
		}

		size.height += maxHeight;
		if (size.height < MIN_HEIGHT) size.height = MIN_HEIGHT;

		return (size);
	}


	/**
	 * Uses the current size of child 1, the first child laid out in a Toolbar, and adds 16 when
	 * more children follow. With fewer than two children it returns 50x10.
	 */
	public Dimension minimumLayoutSize(Container parent)
	{
		Insets insets = parent.getInsets();
		int numChildren = parent.getComponentCount();

		if (numChildren > 1)
		{
			Component comp = parent.getComponent(1);
			Dimension prefSize = comp.getSize();

			Dimension size = new Dimension(prefSize.width + insets.left + insets.right + 1, prefSize.height + insets.top + insets.bottom);

			if (numChildren > 2)
			{
				size.width += 16;
			}

			return (size);
		}
		else
			return (new Dimension(50, 10));
	}


	/**
	 * For a dropdown only the main button's preferred size counts, so its arrow part does not
	 * widen every other button.
	 */
	private Dimension getLargestSize(Container parent)
	{
		int numChildren = parent.getComponentCount();
		Dimension size = new Dimension(0, 0);

		for (int i = 0; i < numChildren; i++)
		{
			Component comp = parent.getComponent(i);

			if (comp instanceof IToolbarComponent)
			{
				Dimension dim;
				if (comp instanceof AxxDropdownButton)
				{
					dim = ((AxxDropdownButton) comp).getMainButton().getPreferredSize();
				}
				else
				{
					dim = comp.getPreferredSize();
				}
				if (size.width < dim.width) size.width = dim.width;
				if (size.height < dim.height) size.height = dim.height;
			}
		}

		return (size);
	}


	/**
	 * Common size given to every dropdown button when same width is on.
	 */
	private Dimension getLargestDropdownSize(Container parent)
	{
		int numChildren = parent.getComponentCount();
		Dimension size = new Dimension(0, 0);

		for (int i = 0; i < numChildren; i++)
		{
			Component comp = parent.getComponent(i);
			if (comp instanceof AxxDropdownButton)
			{
				Dimension dim = comp.getPreferredSize();
				if (size.width < dim.width) size.width = dim.width;
				if (size.height < dim.height) size.height = dim.height;
			}
		}

		return (size);
	}


	protected void setFillWidth(boolean fill)
	{
		isFillWidth = fill;
	}


	protected boolean isFillWidth()
	{
		return (isFillWidth);
	}


	protected void setArrowVisible(boolean visible)
	{
		isArrowVisible = visible;
	}


	public void layoutContainer(Container parent)
	{
		int numChildren = parent.getComponentCount();
		Insets insets = parent.getInsets();
		int x = insets.left;
		int y = insets.top;

		boolean fill = isFillWidth();
		// Reserves 14 pixels at the right edge for the arrow when deciding whether a component
		// fits.
		int offset = isArrowVisible ? 14 : 0;
		Dimension parentSize = parent.getSize();

		Dimension maxSize = getLargestSize(parent);
		Dimension maxDropSize = getLargestDropdownSize(parent);

		if (fill && fillComp == null)
		{
			fillComp = parent.getComponent(numChildren - 1);
		}

		this.parent = parent;
		// Pads the width by 4 but keeps it at least the height plus 2. Example: a largest size of
		// 20x24 gives a width of max(24, 26) = 26.
		maxSize.width = Math.max(maxSize.width + 4, maxSize.height + 2);

		int start = (parent instanceof Toolbar) ? 1 : 0;
		for (int i = start; i < numChildren; i++)
		{
			Component comp = parent.getComponent(i);
			if (comp.isVisible())
			{
				y = insets.top;

				Dimension size = comp.getPreferredSize();

				if (comp instanceof AxxSeparator)
				{
					// Separators start at y=3 and span the parent's height minus the bottom inset
					// minus 5.
					y = 3;
					size.height = parentSize.height - insets.bottom - 5;
				}
				else
				{

					if (comp instanceof IToolbarComponent)
					{
						if (sameWidth)
						{
							// Makes a copy so that the fill adjustment below cannot change the
							// shared maxima used for later components.
							size = new Dimension((comp instanceof AxxDropdownButton) ? maxDropSize : maxSize);
						}
						else
						{
							size.height = maxSize.height;
						}
					}

					y = (parentSize.height - size.height) / 2;

					if (fill && comp == fillComp)
					{
						// Sums the visible later components as this loop will size them. Example:
						// parent width 400, right inset 0, x=100 and 60 following gives a fill
						// width of 400-0-100-60-5 = 235.
						int followingWidth = 0;
						for (int j = i + 1; j < numChildren; j++)
						{
							Component c = parent.getComponent(j);
							if (!c.isVisible()) continue;
							if (sameWidth && c instanceof IToolbarComponent && !(c instanceof AxxSeparator))
								followingWidth += (c instanceof AxxDropdownButton) ? maxDropSize.width : maxSize.width;
							else
								followingWidth += c.getPreferredSize().width;
						}

						size.width = parentSize.width - insets.right - x - followingWidth - 5;
					}
				}

				// x keeps advancing past hidden components, so every component after one that
				// overflows is judged against an even larger right edge.
				boolean hidden = list.contains(comp);
				int rightEdge = (x + size.width + insets.right + offset);
				if (rightEdge > parentSize.width)
				{
					// Checks the list first so a component stays in it only once across repeated
					// layouts.
					if (!hidden) list.add(comp);
					hidden = true;
				}
				else if (hidden)
				{
					list.remove(comp);
					hidden = false;
				}

				if (!hidden)
				{
					comp.setLocation(x, y);
				}
				else
				{
					// Moved away instead of made invisible, so it stays visible and is checked
					// again on the next layout, where it can come back if the toolbar grows.
					comp.setLocation(-100, -100);
				}
				comp.setSize(size);

				x += size.width;
			}
		}
	}


	/**
	 * Sets whether all toolbar components get the same width, and lays out again on change.
	 *
	 * @param enable boolean
	 */
	public void setSameWidth(boolean enable)
	{
		// Lays out again only on a real change and only after a first layout has recorded the
		// parent.
		if (sameWidth != enable)
		{
			sameWidth = enable;
			if (parent != null) layoutContainer(parent);
		}
	}


	public boolean isSameWidth()
	{
		return (sameWidth);
	}


	/**
	 * Returns the live list that layoutContainer updates, not a snapshot.
	 */
	ArrayList getHiddenComponents()
	{
		return (list);
	}


	/**
	 * Replaces the default choice of the last child; setting null lets the next fill layout choose
	 * the last child again.
	 */
	public void setFillComponent(Component comp)
	{
		fillComp = comp;
	}


}
