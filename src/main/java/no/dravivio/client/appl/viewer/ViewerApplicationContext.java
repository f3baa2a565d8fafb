/*
 * Defines the action set of the Viewer frame. The default constructor binds it to the id "Viewer"
 * and the Viewer class, and initialize registers the open, back, forward and duplicate-view
 * actions.
 */
package no.dravivio.client.appl.viewer;

import no.dravivio.client.appl.viewer.cmd.DuplicateView;
import no.dravivio.client.appl.viewer.cmd.OpenAction;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;
import no.dravivio.client.gui.template.cmd.BackAction;
import no.dravivio.client.gui.template.cmd.ForwardAction;

/**
 * Application context of the Viewer application.
 *
 */
public class ViewerApplicationContext extends CommonWindowApplicationContext
{
  /********************************************************************************/
	public static final String[] ACTIONS = new String[]{"Favorites"};

  /********************************************************************************/
  public ViewerApplicationContext()
  {
    super("Viewer", Viewer.class);
  }
        
  /********************************************************************************/
  public ViewerApplicationContext(String id, Class cls)
  {
    super(id, cls);
  }

  /********************************************************************************/
  public void initialize()
  {
    add(new OpenAction());

  	// Navigation actions used by the viewer
  	add(new BackAction());
  	// Viewer looks up the back and forward actions by class in its context and copies them into
  	// each viewer window's context.
  	add(new ForwardAction());
  	
  	add(new DuplicateView());
  }

}
