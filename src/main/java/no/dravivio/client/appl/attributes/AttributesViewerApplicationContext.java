package no.dravivio.client.appl.attributes;

import no.dravivio.client.appl.attributes.cmd.OpenAction;
import no.dravivio.client.appl.attributes.cmd.OpenLinkAction;
import no.dravivio.client.appl.attributes.cmd.OpenLinkInNewWindowAction;
import no.dravivio.client.appl.attributes.cmd.ViewChildrenAction;
import no.dravivio.client.appl.attributes.cmd.ViewSelectedAction;
import no.dravivio.client.gui.cmd.ContextSensitiveHelp;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;

/**
 * The AttributeViewerApplicationContext describes this application the a defines the
 * actions availible for this application.
 */
public class AttributesViewerApplicationContext extends CommonWindowApplicationContext
{
	/** Array containing the action elements for the application */
	public static final String[] ACTIONS = new String[] {
		"Close",
		"Add",
		"Delete",
		"Copy",
		"Paste",
		"Save",
		"Stop",
		"SelectAll",
		"InvertSelection",
		"ClearSelection",
		"CellSelection",
		"Refresh",
		"Favorites"
	};


	/**
	 * Constructor for the AttributesViewerApplicationContext.
	 */
	public AttributesViewerApplicationContext()
	{
		// The name and class passed here identify this application to the common window context.
		super("AttributesViewer", AttributesViewer.class);
	}


	/** {@inheritDoc} */
	public void initialize()
	{
		// Add all commands
		addActions(ACTIONS);
		// The viewer-specific commands are added after the shared ACTIONS, so the context holds
		// both the common and the attribute-viewer commands.
		add(new OpenAction());
		add(new OpenLinkAction());
		add(new OpenLinkInNewWindowAction());
		add(new ViewChildrenAction());
		add(new ViewSelectedAction());
		add(new ContextSensitiveHelp());

		// These five actions start disabled; this runs after every action has been added above, so
		// each named action already exists when it is switched off.
		setActionEnabled(new String[] {
			"Delete",
			"Copy",
			"Paste",
			"InvertSelection",
			"ClearSelection"
		}, false);
	}

}
