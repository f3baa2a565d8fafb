package no.dravivio.client.gui.wfwizard;

import java.awt.Component;

import javax.swing.Icon;

import no.dravivio.common.IPlugin;

/**
 * Page of a wizard activity, found as a plugin by the activity id.
 * @see ActivityPage
 */
public interface IActivityPage extends IPlugin {

    public String getId();

    public String getName();

    public String getTitle();

    public String getDescription();

    public Icon getIcon();

    public Icon getSmallIcon();

    /**
     * The visual representation of the page.
     */
    public Component getComponent();

    /**
     * Called before the page is shown. pageWillBecomeInvisible is the matching call before it is
     * hidden.
     */
    public void pageWillBecomeVisible();

    public void pageWillBecomeInvisible();

    /**
     * Reloads the contents of the page.
     */
    public void refresh();

    /**
     * A page not cached is built again the next time it is shown.
     */
    public boolean isCached();

    public void setCached(boolean cached);
}
