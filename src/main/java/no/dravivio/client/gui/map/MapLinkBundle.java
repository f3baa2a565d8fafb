/*
 * Provides static helpers that put map links into a JLoox link bundle layout and take them out
 * again. createIfNecessary gets or creates the bundle for a link and sets its offset and spacing.
 * add then widens the spacing for electrical links, names the bundle, runs the layout and locks
 * the link in place. remove runs the layout again, or removes the bundle from its graph once it
 * has no links left.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractLink;
import com.loox.jloox.layout.LxLinkBundle;

public class MapLinkBundle extends LxLinkBundle
{
	private static final String NAME = "LinkBundle";
	private static final double NORMAL_SPACING = 10.0;
	private static final double RADIO_SPACING = 10.0;
	private static final double ELECTRICAL_SPACING = 15.0;

	public static LxLinkBundle add( MapLink link)
	{
		LxLinkBundle bundle = createIfNecessary(link);

		if ( bundle != null )
		{
			double spacing = bundle.getSpacing();
			int type = link.getType();

			// Spacing is only ever raised. For example, an electrical link in a bundle spaced at
			// 10 raises it to 15. The radio threshold equals the normal spacing, so after
			// createIfNecessary it changes nothing.
			if ( type == MapLink.RADIO && spacing < RADIO_SPACING )
				bundle.setSpacing(RADIO_SPACING);
			else if ( type == MapLink.ELECTRICAL && spacing < ELECTRICAL_SPACING )
				bundle.setSpacing(ELECTRICAL_SPACING);

			if ( !NAME.equals(bundle.getName()) )
				bundle.setName(NAME);

			bundle.run();
			// Once bundled, the link cannot be dragged by the user.
			link.setUserMovable(false);
		}
		return bundle;
	}

	public static void remove( MapLink link)
	{
		LxLinkBundle bundle = getLayoutFromLink(link);

		if ( bundle != null )
		{
			bundle.remove(link);

			// An empty bundle is removed from the graph; otherwise the remaining links are laid
			// out again.
			if ( bundle.getComponentCount() == 0 )
				bundle.getGraph().remove(bundle);
			else
				bundle.run();
		}
	}

	public static LxLinkBundle createIfNecessary( LxAbstractLink link)
	{
		LxLinkBundle bundle = LxLinkBundle.createIfNecessary(link);
		if ( bundle != null )
		{
			// Each call sets these values on the bundle it returns, whether new or existing:
			// offset 15 (NORMAL_SPACING + 5) and spacing 10.
			bundle.setOffset(NORMAL_SPACING + 5);
			bundle.setSpacing(NORMAL_SPACING);
		}
		return bundle;
	}
}
